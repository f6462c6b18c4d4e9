package com.zenvozo.ade.ui.screen.event.dispatch;

public interface OnDispatchListener {

    /**
     * Sees every touch of the screen before its views do; the touch goes on to the views anyway.
     */
    boolean onDispatch(DispatchEvent dispatchEvent);
}
