/*
 * Builds an oval drawable filled with the colour and sized from a dimension resource, then uses it
 * as the action's image with no title. Performing the action casts the handler to its Handler and
 * passes the colour on.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.action;

import android.graphics.drawable.GradientDrawable;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

/**
 * A colour to pick, shown as a round swatch; performing it reports its colour.
 */
public class ColorAction extends Action {

    private final int color;

    public ColorAction(int color) {
        super(createSwatch(color), (String) null);
        this.color = color;
    }

    private static GradientDrawable createSwatch(int color) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        // Width and height take the same dimension, so the oval is a circle.
        int size = ADE.getDimensionPixelSize(R.dimen.symbol_dialog_action_size);
        swatch.setSize(size, size);
        return swatch;
    }

    public int getColor() {
        return color;
    }

    public interface Handler extends ActionHandler {
        void onColorSelected(int color);
    }

    /**
     * The handler must implement Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void onPerform(ActionHandler handler, Object parameter) {
        ((Handler) handler).onColorSelected(color);
    }
}
