package com.zenvozo.carrymap.base.ui;

/**
 * A screen part that shows the progress of long work, optionally with a cancel button.
 */
public interface IProgressView {

    /**
     * Called when the user cancels the progress.
     */
    interface Callback {

        /**
         * Runs when the user presses the cancel button of a progress shown as cancelable.
         */
        void onNegativeClicked();
    }

    /**
     * Shows the progress with the message in place of the one shown before; the callback, when
     * given with isCancelable, hears the cancel button.
     */
    void showProgress(String message, boolean isCancelable, Callback callback);

    /**
     * Removes the progress that showProgress put up.
     */
    void hideProgress();
}
