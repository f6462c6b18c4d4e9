/*
 * A relative layout that passes each enabled state it is given on to the views it directly holds.
 */
package com.zenvozo.ade.ui.view.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A relative layout whose enabled state passes on to the views in it.
 */
public class RelativeLayout extends android.widget.RelativeLayout {

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children are set, and only at the time of the call; views added later keep
        // their own state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
