/*
 * Ellipse vertex and its distance from the rect centre, kept by tryDrawEllipse as the label spot.
 */
package com.zenvozo.carrymap.base.ui.view

import android.graphics.PointF

internal data class Nearest(val p: PointF, val dist: Float)
