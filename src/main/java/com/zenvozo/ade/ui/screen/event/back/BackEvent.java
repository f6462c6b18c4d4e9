package com.zenvozo.ade.ui.screen.event.back;

import java.util.EventObject;

/**
 * The back key was pressed on the source screen.
 */
public class BackEvent extends EventObject {

    /**
     * The source is what took the key press; for the edit text, it is the view itself.
     */
    public BackEvent(Object source) {
        super(source);
    }
}
