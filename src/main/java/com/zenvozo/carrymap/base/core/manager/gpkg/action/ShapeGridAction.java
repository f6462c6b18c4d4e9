/*
 * Draws the marker shape once, at construction, into a square bitmap in the action-icon colour,
 * and keeps the style to report when performed. The handler must implement Handler.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;

/**
 * A marker shape to pick for a point symbol, drawn in the size given in pixels.
 */
public class ShapeGridAction extends Action {

    private final SimpleMarkerSymbol.Style style;

    public ShapeGridAction(SimpleMarkerSymbol.Style style, int size) {
        super(draw(style, size), (String) null);
        this.style = style;
    }

    public interface Handler extends ActionHandler {
        void onChooseShapeStyle(SimpleMarkerSymbol.Style style);
    }

    @Override
    protected void onPerform(ActionHandler handler, Object parameter) {
        ((Handler) handler).onChooseShapeStyle(style);
    }

    private static Drawable draw(SimpleMarkerSymbol.Style style, int size) {
        // A size of zero or less still gives a one-pixel bitmap.
        int side = Math.max(size, 1);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ADE.getColor(R.color.color_action_icon));
        // Each shape fills the square: the circle and polygons are inscribed in it, and the square
        // covers it.
        float center = side / 2f;
        float radius = side / 2f;
        // CIRCLE, and any style without a case of its own, falls through to the circle.
        switch (style) {
            case SQUARE:
                canvas.drawRect(0, 0, side, side, paint);
                break;
            case TRIANGLE:
                canvas.drawPath(polygon(center, radius, 3, 0), paint);
                break;
            case HEXAGON:
                canvas.drawPath(polygon(center, radius, 6, 0), paint);
                break;
            case STAR:
                canvas.drawPath(star(center, radius), paint);
                break;
            // A four-corner polygon with its first corner at the top is a square turned 45
            // degrees.
            case DIAMOND:
                canvas.drawPath(polygon(center, radius, 4, 0), paint);
                break;
            default:
                canvas.drawCircle(center, center, radius, paint);
                break;
        }
        return new BitmapDrawable(ADE.getResources(), bitmap);
    }

    /** A regular polygon with its first corner at the top. */
    private static Path polygon(float center, float radius, int corners, double rotation) {
        Path path = new Path();
        for (int i = 0; i < corners; i++) {
            // Angles start at minus pi/2, which points straight up because y grows downward on a
            // canvas, and step by a full turn divided by the corners: 3 corners step 120 degrees
            // and give a triangle with its apex up.
            double angle = rotation - Math.PI / 2 + 2 * Math.PI * i / corners;
            float x = (float) (center + radius * Math.cos(angle));
            float y = (float) (center + radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Closing joins the last corner back to the first, so the fill covers the whole shape.
        path.close();
        return path;
    }

    /** A five-pointed star with its first point at the top. */
    private static Path star(float center, float radius) {
        Path path = new Path();
        // The ten points alternate between the full radius and 0.4 of it, each pi/5 (36 degrees)
        // apart. Even points are the tips and odd points the inner corners.
        for (int i = 0; i < 10; i++) {
            double angle = -Math.PI / 2 + Math.PI * i / 5;
            float r = i % 2 == 0 ? radius : radius * 0.4f;
            float x = (float) (center + r * Math.cos(angle));
            float y = (float) (center + r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
