/*
 * Each call to getImage renders a new preview bitmap from the style, weight, join and cap held and
 * from the last width set. Performing the action passes the style to the handler, which must
 * implement Handler.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;
import com.zenvozo.carrymap.sdk.display.LineSymbolEx;
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol;

/**
 * A dash style to pick for a line symbol, drawn as a line across the width it is shown in, with
 * the line's join and cap.
 */
public class LineGridAction extends Action {

    private final SimpleLineSymbol.Style style;
    private final int weight;
    private final LineSymbolEx.JoinType joinType;
    private final LineSymbolEx.CapType capType;
    /**
     * Stays 0 until setWidth is called; getImage then draws a line only as long as it is thick.
     */
    private int width;

    /**
     * @param weight thickness of the drawn line in pixels
     */
    public LineGridAction(SimpleLineSymbol.Style style, int weight, LineSymbolEx.JoinType joinType,
                          LineSymbolEx.CapType capType) {
        super((Drawable) null, (String) null);
        this.style = style;
        this.weight = weight;
        this.joinType = joinType;
        this.capType = capType;
    }

    /** Width in pixels the line is drawn across. */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public Drawable getImage() {
        // A weight of zero or less is drawn as one pixel, and the bitmap is never narrower than it
        // is tall: with width unset (0) and weight 4, the bitmap is 4 by 4.
        int side = Math.max(weight, 1);
        int length = Math.max(width, side);
        Bitmap bitmap = Bitmap.createBitmap(length, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(side);
        paint.setColor(ADE.getColor(R.color.color_action_icon));
        // Any join other than MITER or BEVEL, ROUND included, becomes a round join; any cap other
        // than ROUND becomes BUTT.
        paint.setStrokeJoin(joinType == LineSymbolEx.JoinType.MITER ? Paint.Join.MITER
                : joinType == LineSymbolEx.JoinType.BEVEL ? Paint.Join.BEVEL : Paint.Join.ROUND);
        paint.setStrokeCap(capType == LineSymbolEx.CapType.ROUND ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        // Dash lengths scale with thickness: weight 4 gives dashes of 12 and gaps of 8 pixels, and
        // dots of 4 with gaps of 8. Any other style stays solid.
        if (style == SimpleLineSymbol.Style.DASH) {
            paint.setPathEffect(new DashPathEffect(new float[]{side * 3f, side * 2f}, 0));
        } else if (style == SimpleLineSymbol.Style.DOT) {
            paint.setPathEffect(new DashPathEffect(new float[]{side, side * 2f}, 0));
        }
        // The line runs along the middle of the bitmap. Round caps reach half the thickness past
        // each end, so the ends are pulled in by that much to keep the caps inside.
        float y = side / 2f;
        float inset = capType == LineSymbolEx.CapType.ROUND ? side / 2f : 0;
        canvas.drawLine(inset, y, length - inset, y, paint);
        return new BitmapDrawable(ADE.getResources(), bitmap);
    }

    public interface Handler extends ActionHandler {
        void onChooseLineStyle(SimpleLineSymbol.Style style);
    }

    @Override
    protected void onPerform(ActionHandler handler, Object parameter) {
        ((Handler) handler).onChooseLineStyle(style);
    }
}
