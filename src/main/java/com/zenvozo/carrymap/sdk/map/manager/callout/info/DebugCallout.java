/*
 * Builds the callout's view in code as a single TextView, not from a layout. The view is styled
 * when it is created, and once it exists the text is taken from the description string in the
 * callout's arguments.
 */
package com.zenvozo.carrymap.sdk.map.manager.callout.info;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvozo.carrymap.sdk.map.manager.callout.Callout;

/**
 * A plain callout for the location debug mode: the description of its bundle in small fixed-width
 * text on a dark box. It takes no taps.
 */
public class DebugCallout extends Callout {

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        // Six density-independent pixels, converted with the display density; e.g. 18 px at a
        // density of 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextColor(Color.WHITE);
        // An alpha of 192 out of 255 makes the black about three quarters opaque.
        textView.setBackgroundColor(Color.argb(192, 0, 0, 0));
        textView.setClickable(false);
        return textView;
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments, or a missing key, give empty text.
        Bundle bundle = getArguments();
        ((TextView) view).setText(bundle == null ? "" : bundle.getString(InfoCallout.KEY_BUNDLE_DESCRIPTION, ""));
    }
}
