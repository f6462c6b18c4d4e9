package com.zenvozo.carrymap.base.ui;

import com.zenvozo.ade.core.message.Message;

/**
 * A screen part that a presenter reports messages to.
 */
public interface IView {

    /**
     * Answer of the user to a question dialog.
     */
    interface DialogCallback {

        /**
         * Called when the user confirms the question.
         */
        void onPositiveButtonClicked();

        /**
         * Called when the user declines it.
         */
        void onNegativeButtonClicked();
    }

    /**
     * Shows the message to the user.
     */
    void showInfo(Message message);
}
