package com.zenvozo.carrymap.base.core.manager.explorer;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.Task;

/**
 * Screen that runs explorer tasks: it owns their dispose helper and shows a progress dialog while
 * one of them works; cancelling the dialog cancels the task.
 */
public interface ProgressFragment {

    /**
     * Helper the running tasks are handed to, so they are disposed together with the screen.
     */
    DisposeHelper getDisposeHelper();

    /**
     * Shows the message in a progress dialog; the task, when given, is cancelled from the dialog.
     */
    void showProgress(String message, Task<?, ?, ?> task);

    /**
     * Shows the message in a progress dialog that cancels nothing.
     */
    default void showProgress(String message) {
        showProgress(message, null);
    }

    void hideProgressDialog();
}
