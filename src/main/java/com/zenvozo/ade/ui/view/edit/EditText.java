package com.zenvozo.ade.ui.view.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenvozo.ade.ui.screen.event.back.BackEvent;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;

/**
 * An edit text that reports the back key pressed while it has the keyboard (the press the
 * keyboard would otherwise take to close itself).
 */
public class EditText extends AppCompatEditText {

    /**
     * Null means back goes the usual way, and setting null removes the listener.
     */
    private OnBackListener backListener;

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * The listener sees the release of the back key; when it handles the press, the keyboard
     * does not get it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release is reported, so one press reaches the listener once. The down event
        // always passes on unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null
                && backListener.onBackPressed(new BackEvent(this))) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
