/*
 * Draws the background of a callout as a single path: a box with rounded corners and a downward
 * arrow centred on its lower edge, filled and then outlined. The constructor fixes the sizes and
 * sets up the fill and stroke paints. Each draw builds the path again from the current bounds, so
 * the shape follows any bounds change. Alpha and colour filter go to both paints.
 */
package com.zenvozo.carrymap.sdk.map.manager.callout.info;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The background of an info callout: a box with rounded corners and an arrow in the middle of its
 * lower edge pointing down at the marked point, filled and outlined.
 */
public class BalloonDrawable extends Drawable {

    private final int arrowWidth;
    private final int arrowHeight;
    private final int strokeWidth;
    private final int cornerDiameter;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * All sizes in pixels.
     */
    public BalloonDrawable(int arrowWidth, int arrowHeight, int backgroundColor, int strokeColor, int strokeWidth,
                           int cornerDiameter) {
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.strokeWidth = strokeWidth;
        this.cornerDiameter = cornerDiameter;

        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The box is shrunk by half the stroke width so the outline, which is centred on the path,
        // stays inside the bounds.
        RectF box = new RectF(bounds);
        // The outline stays inside the bounds; the arrow takes the strip below the box.
        box.inset(strokeWidth / 2f, strokeWidth / 2f);
        box.bottom -= arrowHeight;
        // Bounds too small for the stroke and arrow draw nothing; e.g. height 20, stroke 4 and
        // arrow 16 leave a box height of 20 - 4 - 16 = 0.
        if (box.width() <= 0 || box.height() <= 0) {
            return;
        }
        // The corner is limited by the box's shorter side so opposite arcs cannot cross; e.g.
        // cornerDiameter 40 in a 100 x 30 box gives 30.
        float diameter = Math.min(cornerDiameter, Math.min(box.width(), box.height()));
        float centerX = box.centerX();
        // The arrow base ends where the bottom corner arcs begin; e.g. box width 100 and diameter
        // 20 allow at most 40, so an arrowWidth of 100 gives a half width of 40.
        float halfArrow = Math.min(arrowWidth / 2f, box.width() / 2f - diameter / 2f);

        Path path = new Path();
        RectF corner = new RectF(0, 0, diameter, diameter);
        corner.offsetTo(box.left, box.top);
        // The path runs clockwise from the top-left arc, and each arcTo joins the previous point
        // with a straight line. The tip of the arrow lands at the bounds' bottom less half the
        // stroke.
        path.arcTo(corner, 180, 90);
        corner.offsetTo(box.right - diameter, box.top);
        path.arcTo(corner, 270, 90);
        corner.offsetTo(box.right - diameter, box.bottom - diameter);
        path.arcTo(corner, 0, 90);
        path.lineTo(centerX + halfArrow, box.bottom);
        path.lineTo(centerX, box.bottom + arrowHeight);
        path.lineTo(centerX - halfArrow, box.bottom);
        corner.offsetTo(box.left, box.bottom - diameter);
        path.arcTo(corner, 90, 90);
        path.close();

        canvas.drawPath(path, backgroundPaint);
        // A paint with a stroke width of 0 draws a hairline, so a width of 0 skips the outline
        // entirely.
        if (strokeWidth > 0) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the arcs and the area beside the arrow stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
