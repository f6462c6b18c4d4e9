package com.zenvozo.ade.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zenvozo.ade.core.dispose.IDisposable;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Activity;

/**
 * Base of the framework dialogs over an AlertDialog. A button click or a cancel becomes a result
 * (the DialogInterface.BUTTON_* value, -1 for the positive button) with optional data; the
 * ResultListener decides whether the dialog closes.
 */
public abstract class Dialog implements View.OnClickListener, IDisposable {

    private final Activity activity;
    private final boolean cancelable;
    private AlertDialog alertDialog;
    private ResultListener resultListener;
    private int result;
    private Object data;

    protected Dialog(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
        // Handed to the dispose helper that the screen disposes in onDestroy. Without a screen
        // nothing registers the dialog.
        if (activity != null) {
            activity.getActivityDisposeHelper().register(this);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    protected boolean isCancelable() {
        return cancelable;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public String getString(int id) {
        return activity.getString(id);
    }

    /**
     * Puts the message's title and description on the dialog; empty texts are left out.
     */
    protected void setMessage(Message message, AlertDialog dialog) {
        if (message == null || dialog == null) {
            return;
        }
        if (!TextUtils.isEmpty(message.getTitle())) {
            dialog.setTitle(message.getTitle());
        }
        if (!TextUtils.isEmpty(message.getDescription())) {
            dialog.setMessage(message.getDescription());
        }
    }

    /**
     * Shows the dialog in place of the one shown before. Its buttons report their results here,
     * so that the listener decides about closing.
     */
    protected void show(AlertDialog dialog) {
        // A finishing or destroyed screen can no longer host a window, so nothing is shown.
        if (isDispose()) {
            return;
        }
        // Only one AlertDialog is kept; the one showing is closed before its reference is
        // replaced.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Clears the last outcome so getResult reads 0 until a button or a cancel sets it.
        result = 0;
        data = null;
        alertDialog = dialog;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Any cancel (back, an outside touch, or cancel()) reports the negative result, -2, just
        // like the negative button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish(DialogInterface.BUTTON_NEGATIVE, null);
            }
        });
        // AlertDialog creates its buttons only when shown, so they are looked up afterwards.
        dialog.show();
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) {
                // onClick reads this tag back as the result.
                button.setTag(which);
                // Replacing the built-in click handler keeps AlertDialog from closing by itself,
                // so the ResultListener can keep it open.
                button.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // A view without an Integer tag gives result 0.
        finish(tag instanceof Integer ? (Integer) tag : 0, null);
    }

    /**
     * Ends the dialog with the result and data; it closes unless the listener returns false.
     */
    protected void finish(int result, Object data) {
        this.result = result;
        this.data = data;
        // With no listener, every result closes the dialog.
        boolean close = resultListener == null || resultListener.onResult(this);
        if (close) {
            // dismiss, not cancel, so closing after a result does not run the cancel listener and
            // report a second result.
            dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null && alertDialog.isShowing()) {
            // Runs the cancel listener, so this reports -2 and asks the ResultListener whether to
            // close.
            alertDialog.cancel();
        }
    }

    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public boolean isShow() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public boolean isShowing() {
        return isShow();
    }

    public int getResult() {
        return result;
    }

    public Object getData() {
        return data;
    }

    public ResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void dispose() {
        // Afterwards cancel, dismiss and isShow do nothing until a new show.
        dismiss();
        alertDialog = null;
    }

    /**
     * True once the screen of the dialog is finishing or gone; such a dialog shows nothing.
     */
    @Override
    public boolean isDispose() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
