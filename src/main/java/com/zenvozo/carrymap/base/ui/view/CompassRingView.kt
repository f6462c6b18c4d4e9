package com.zenvozo.carrymap.base.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.zenvozo.carrymap.base.R
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * The dial of the compass: a ring with a mark every few degrees, longer marks at the four
 * directions and a cross at the centre. The ring leaves room outside it for the direction labels.
 */
class CompassRingView(context: Context) : View(context) {

    /** Length of the ordinary marks outside the ring. */
    val markerLength: Float = resources.getDimension(R.dimen.compass_view_marker_length)

    private val directionsMarkerLength = resources.getDimension(R.dimen.compass_view_directions_marker_length)
    private val labelRoom = resources.getDimension(R.dimen.compass_view_text_margin) +
            LABEL_DIP * resources.displayMetrics.density
    private val crossLength = resources.getDimension(R.dimen.compass_view_cross_length)
    private val degreesInterval = resources.getInteger(R.integer.compass_view_degrees_interval).coerceAtLeast(1)

    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.compass_view_marker_size)
        color = ResourcesCompat.getColor(resources, R.color.color_compass_marker, null)
    }
    private val directionPaint = Paint(markerPaint).apply {
        strokeWidth = resources.getDimension(R.dimen.compass_view_directions_marker_size)
    }
    private val northPaint = Paint(directionPaint).apply {
        color = ResourcesCompat.getColor(resources, R.color.color_compass_north, null)
    }

    /** Radius of the ring in pixels, for the size the view has now. */
    val radius: Int
        get() = (min(width, height) / 2f - markerLength - directionsMarkerLength - labelRoom)
            .toInt().coerceAtLeast(0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = radius.toFloat()
        if (r <= 0f) {
            return
        }
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, r, markerPaint)
        var degrees = 0
        while (degrees < 360) {
            val isDirection = degrees % 90 == 0
            val length = if (isDirection) markerLength + directionsMarkerLength else markerLength
            val paint = when {
                degrees == 0 -> northPaint
                isDirection -> directionPaint
                else -> markerPaint
            }
            // Zero degrees points up, so the angle is turned back by a quarter.
            val radians = Math.toRadians(degrees - 90.0)
            val c = cos(radians).toFloat()
            val s = sin(radians).toFloat()
            canvas.drawLine(cx + r * c, cy + r * s, cx + (r + length) * c, cy + (r + length) * s, paint)
            degrees += degreesInterval
        }
        val half = crossLength / 2
        canvas.drawLine(cx - half, cy, cx + half, cy, markerPaint)
        canvas.drawLine(cx, cy - half, cx, cy + half, markerPaint)
    }

    private companion object {
        /** Side of a direction label, as the compass lays its labels out. */
        const val LABEL_DIP = 30f
    }
}
