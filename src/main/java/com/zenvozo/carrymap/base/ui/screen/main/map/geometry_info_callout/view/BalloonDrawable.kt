/*
 * Draws a callout background: a rounded rectangle with a triangular arrow rising from its top
 * edge. The outline is one closed Path that draw rebuilds from the current bounds on every call,
 * fills with the background paint and then outlines with the stroke paint. Both paints are set up
 * once in init from the constructor values.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.abs

class BalloonDrawable(
        private val arrowWidth: Float,
        private val arrowHeight: Float,
        private val closeButtonWidth: Float,
        backgroundColor: Int,
        strokeColor: Int,
        alpha: Int,
        private val strokeWidth: Float,
        private val cornerDiameter: Float) :
        CalloutDrawable() {

    private val backgroundPaint: Paint
    private val strokePaint: Paint

    init {
        backgroundPaint = Paint()
        backgroundPaint.color = backgroundColor
        backgroundPaint.alpha = alpha
        backgroundPaint.style = Paint.Style.FILL
        // Stroke Paint
        strokePaint = Paint()
        // A shadow radius of 0 clears any shadow layer on the stroke paint.
        strokePaint.setShadowLayer(0f, 0f, 0f, 0)
        strokePaint.isAntiAlias = true
        strokePaint.color = strokeColor
        strokePaint.alpha = alpha
        strokePaint.strokeWidth = this.strokeWidth
        strokePaint.style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        val rectSize = bounds
        val centerHorizontal = (abs(rectSize.right - rectSize.left + closeButtonWidth) / 2.0).toFloat()
        // Example: bounds 200 wide and closeButtonWidth 30 put the apex at (200 + 30) / 2 = 115;
        // with arrowWidth 20 the base runs from 107 to 127, so the apex sits 8 px from its left
        // end and 12 px from its right.
        val dx = (centerHorizontal - arrowWidth / 2.5).toFloat()
        val mainRect = RectF(rectSize)
        // Insetting by the full stroke width keeps the centred stroke inside the bounds.
        mainRect.inset(strokeWidth, strokeWidth)
        val cornerRect = RectF(0f, 0f, cornerDiameter, cornerDiameter)
        val mainRectTop = mainRect.top + arrowHeight
        val mainRectBottom = mainRect.bottom
        val path = Path()
        cornerRect.offsetTo(mainRect.left, mainRectTop)
        // The path runs clockwise: the top-left arc goes from the left edge to the top edge, the
        // line crosses to the arrow, then come the right and bottom corners, and close joins back
        // to the start.
        path.arcTo(cornerRect, -180f, 90f)
        path.lineTo(dx, mainRectTop)
        path.lineTo(centerHorizontal, mainRect.top)
        path.lineTo(arrowWidth + dx, mainRectTop)
        cornerRect.offsetTo(mainRect.right - cornerDiameter, mainRectTop)
        path.arcTo(cornerRect, -90f, 90f)
        cornerRect.offsetTo(mainRect.right - cornerDiameter, mainRectBottom - cornerDiameter)
        path.arcTo(cornerRect, 0f, 90f)
        cornerRect.offsetTo(mainRect.left, mainRect.bottom - cornerDiameter)
        path.arcTo(cornerRect, 90f, 90f)
        path.close()
        canvas.drawPath(path, backgroundPaint)
        canvas.drawPath(path, strokePaint)
    }
}
