package com.zenvozo.ade.ui.dialog.listener;

import com.zenvozo.ade.ui.dialog.Dialog;

/**
 * Result and data are already set on the dialog when this is called.
 */
public interface ResultListener {

    /**
     * Called when the dialog has a result (a button, a choice or a cancel).
     *
     * @return true to close the dialog, false to keep it open
     */
    boolean onResult(Dialog dialog);
}
