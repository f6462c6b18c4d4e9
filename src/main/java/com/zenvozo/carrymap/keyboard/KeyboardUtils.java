/*
 * Opens and closes the soft keyboard of an activity through InputMethodManager. show() is deferred
 * through the given handler and acts on whichever view holds focus when it runs. hide() acts at
 * once and falls back to the window's decor view when nothing has focus, because hiding needs only
 * a window token.
 */
package com.zenvozo.carrymap.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard of an activity's focused view.
 */
public class KeyboardUtils {

    private final Activity activity;
    private final Handler handler;

    public KeyboardUtils(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    private InputMethodManager manager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Posted, so the view that takes focus now has it when the keyboard opens.
     */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view = activity.getCurrentFocus();
                InputMethodManager manager = manager();
                // With no focused view or no manager, nothing happens.
                if (view != null && manager != null) {
                    manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public void hide() {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view shares the window's token, so hiding still works when no view is
            // focused.
            view = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        }
        InputMethodManager manager = manager();
        if (view != null && manager != null) {
            // Flags of 0 hide the keyboard whether it was opened implicitly or explicitly.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
