/*
 * Paints a callout background as a rounded rectangle that is rebuilt inside the current bounds on
 * every draw. It fills the shape with the background paint, then outlines it with an anti-aliased
 * stroke, and both paints use the same alpha.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

class RectangleSideDrawable(
    backgroundColor: Int,
    strokeColor: Int,
    alpha: Int,
    private val strokeWidth: Float,
    private val cornerDiameter: Float
) : CalloutDrawable() {

    private val backgroundPaint = Paint()
    private val strokePaint = Paint()

    init {
        backgroundPaint.color = backgroundColor
        backgroundPaint.alpha = alpha
        backgroundPaint.style = Paint.Style.FILL

        strokePaint.setShadowLayer(0f, 0f, 0f, 0)
        strokePaint.isAntiAlias = true
        strokePaint.color = strokeColor
        strokePaint.alpha = alpha
        strokePaint.strokeWidth = strokeWidth
        strokePaint.style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        val bounds = getBounds()
        val boundsF = RectF(bounds)
        // Insetting by the whole stroke width keeps the outline inside the bounds: bounds 0..100
        // with width 4 put the path at 4..96 and the stroke at 2..98.
        boundsF.inset(strokeWidth, strokeWidth)

        val cd = cornerDiameter
        // A square one corner across, moved to each corner in turn; each arcTo adds that quarter
        // arc plus a straight side from the previous arc.
        val clip = RectF(0f, 0f, cd, cd)

        val top = boundsF.top
        val bottom = boundsF.bottom

        // Rounded rectangle traced clockwise from the top-right corner
        val path = Path()
        clip.offsetTo(boundsF.right - cd, top)
        path.arcTo(clip, -90f, 90f)
        clip.offsetTo(boundsF.right - cd, bottom - cd)
        path.arcTo(clip, 0f, 90f)
        clip.offsetTo(boundsF.left, bottom - cd)
        path.arcTo(clip, 90f, 90f)
        clip.offsetTo(boundsF.left, top)
        path.arcTo(clip, 180f, 90f)
        path.close()

        // The fill goes first so the outline is painted on top of it.
        canvas.drawPath(path, backgroundPaint)
        canvas.drawPath(path, strokePaint)
    }
}
