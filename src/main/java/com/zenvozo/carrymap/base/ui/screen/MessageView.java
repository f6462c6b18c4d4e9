package com.zenvozo.carrymap.base.ui.screen;

import com.zenvozo.ade.core.message.Message;

/**
 * A screen part that a presenter shows messages on.
 */
public interface MessageView {

    /**
     * Presenters call it to report results or errors to the user.
     */
    void showMessage(Message message);
}
