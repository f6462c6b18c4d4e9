package com.zenvozo.carrymap.base.core.manager.project.listener;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.core.manager.project.ProjectSource;

/**
 * Hears how saving a project goes. onSaving comes on the caller's thread; exactly one of onFailed
 * and onSaved follows on the main thread.
 */
public interface SaveListener {

    void onSaving(ProjectSource source);

    /**
     * Carries what to tell the user. onSaved does not follow it.
     */
    void onFailed(Message message);

    void onSaved(ProjectSource source);
}
