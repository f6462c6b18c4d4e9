package com.zenvozo.carrymap.base.ui.view

import android.graphics.PointF

/**
 * Screen outline to draw, in parts that are each drawn as one connected line.
 */
data class DrawPath(val parts: List<Part>) {

    data class Part(val points: List<PointF>)
}
