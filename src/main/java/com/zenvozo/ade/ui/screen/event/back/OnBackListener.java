package com.zenvozo.ade.ui.screen.event.back;

/**
 * A listener returning false lets the key go on to the usual handling.
 */
public interface OnBackListener {

    /**
     * @return true when the back press was handled and must go no further
     */
    boolean onBackPressed(BackEvent backEvent);
}
