/*
 * Builds its view anew on each show: a horizontal row with a ProgressBar and a TextView for the
 * message description, while the title, if any, goes on the dialog. The base show then wires a
 * cancel to result -2. setMessage later changes only the text in that row.
 */
package com.zenvozo.ade.ui.dialog;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.screen.Activity;

/**
 * An endless progress with its message; cancelling it (when allowed) reports result -2.
 */
public class ProgressDialog extends Dialog {

    /**
     * Null before the first show, so setMessage does nothing until then. Each show replaces it
     * with the new row's text view.
     */
    private TextView messageView;

    public ProgressDialog(Activity activity) {
        this(activity, true);
    }

    public ProgressDialog(Activity activity, boolean cancelable) {
        super(activity, cancelable);
    }

    public void show(Message message) {
        show(message, isCancelable());
    }

    public void show(Message message, boolean cancelable) {
        int padding = getActivity().getDimensionPixelSize(R.dimen.dialog_padding);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(getActivity());
        layout.addView(progressBar);
        messageView = new TextView(getActivity());
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(layout).create();
        // Unlike the base setMessage, an empty but non-null title is still set here.
        if (message != null && message.getTitle() != null) {
            alertDialog.setTitle(message.getTitle());
        }
        messageView.setText(message == null ? null : message.getDescription());
        show(alertDialog);
        // Runs after the base show, which set both cancel flags from the constructor's value. This
        // replaces that value with the argument and always turns off cancelling by a touch
        // outside.
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void setMessage(Message message) {
        if (messageView != null && message != null) {
            messageView.setText(message.getDescription());
        }
    }
}
