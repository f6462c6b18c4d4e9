package com.zenvozo.carrymap.base.ui.view

import android.graphics.PointF

/**
 * Surface that the circular ruler is drawn on, in screen pixels.
 */
interface ICircularRulerRenderer {

    fun drawLine(from: PointF, to: PointF)

    /** Writes a ring's label at the point. */
    fun drawText(text: String, point: PointF)

    /** Marks the centre of the rings. */
    fun drawCenter(point: PointF)
}
