package com.zenvozo.ade.ui.dialog;

import android.app.AlertDialog;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.screen.Activity;

/**
 * A message with buttons. One button is the positive one (result -1); with two, the first is
 * negative (-2) and the second positive; with three, the middle one is neutral (-3).
 */
public class InfoDialog extends Dialog {

    private Message message;

    public InfoDialog(Activity activity) {
        this(activity, true);
    }

    public InfoDialog(Activity activity, boolean cancelable) {
        super(activity, cancelable);
    }

    public void show(Message message) {
        show(message, getString(android.R.string.ok));
    }

    /**
     * With no button texts the dialog has no buttons; texts after the third are ignored.
     */
    public void show(Message message, String... buttons) {
        this.message = message;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (buttons.length == 1) {
            builder.setPositiveButton(buttons[0], null);
        } else if (buttons.length == 2) {
            builder.setNegativeButton(buttons[0], null);
            builder.setPositiveButton(buttons[1], null);
        } else if (buttons.length >= 3) {
            builder.setNegativeButton(buttons[0], null);
            builder.setNeutralButton(buttons[1], null);
            builder.setPositiveButton(buttons[2], null);
        }
        AlertDialog alertDialog = builder.create();
        // An empty title or description is left off the dialog.
        setMessage(message, alertDialog);
        show(alertDialog);
    }

    /**
     * Replaces the text of the dialog on screen; the next show uses its own message.
     */
    public void setMessage(Message message) {
        this.message = message;
        // Before the first show there is no dialog, so only the kept message changes.
        setMessage(message, getAlertDialog());
    }

    public Message getMessage() {
        return message;
    }
}
