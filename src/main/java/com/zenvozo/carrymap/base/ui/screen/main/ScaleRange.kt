package com.zenvozo.carrymap.base.ui.screen.main

/**
 * The scales a layer is drawn between; 0 leaves that end open.
 */
data class ScaleRange(val minScale: Double, val maxScale: Double)
