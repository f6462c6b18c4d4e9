package com.zenvozo.carrymap.base.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.zenvozo.carrymap.base.R

/**
 * Simple view that draws a thin angular arrow from center to top
 */
@Suppress("unused")
class ArrowView(context: Context) : View(context) {
    private var _maxLines = 3
    private var _spaceCount = _maxLines - 1
    private var _markerWidth = 0

    private var _arrowViewWidth = 0
    private var _arrowViewHeight = 0
    private var _spaceHeight = 0
    private var _minLineHeight = 0
    private var _spaceFromCenterHeight = 0

    private var _arrowPaint: Paint? = null
    init {
        context.resources?.let { res ->
            _markerWidth = res.getDimensionPixelSize(R.dimen.compass_view_marker_size)
            _arrowViewWidth = res.getDimensionPixelSize(R.dimen.compass_view_arrow_width)
            _arrowViewHeight = res.getDimensionPixelSize(R.dimen.compass_view_arrow_length)
            _spaceHeight = res.getDimensionPixelSize(R.dimen.compass_view_arrow_space)
            _minLineHeight = res.getDimensionPixelSize(R.dimen.compass_view_min_arrow_line_height)
            _spaceFromCenterHeight =
                res.getDimensionPixelSize(R.dimen.compass_view_padding_arrow_from_center)

            _arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                strokeWidth = _markerWidth.toFloat()
                color = ResourcesCompat.getColor(
                    res,
                    R.color.color_compass_arrow,
                    null
                )
            }
        }
    }

    /**
     * Get arrow view height.
     */
    val arrowViewHeight get() = _arrowViewHeight

    /**
     * Get arrow view width.
     */
    val arrowViewWidth get() = _arrowViewWidth

    /**
     * Сhanging the color of the arrow to a color close to the background.
     * <br></br>Used depending on the composition of the marker.
     *
     * @param hidden if true - the arrow is made transparent, otherwise it is present.
     */
    fun setHidden(hidden: Boolean) {
        // The color is left unchanged and the view is not redrawn when no resources are available.
        var myResources: Resources? = null
        if (context != null) {
            myResources = context.resources
        }
        if (myResources != null) {
            val colorId: Int = if (hidden) R.color.bg_fully_transparent
            else R.color.color_compass_arrow
            _arrowPaint?.color = ResourcesCompat.getColor(
                myResources,
                colorId,
                null
            )
            invalidate()
        }
    }
    /**
     * Set arrow view height
     *
     * @param height Integer - arrow height
     * @return Current ArrowView
     */
    fun setArrowViewHeight(height: Int): ArrowView {
        _arrowViewHeight = height
        return this
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val path = Path()
        val lineSpaceCount: Int
        val arrowWidth = _arrowViewWidth
        val baseHeight = _arrowViewHeight
        // The top sixth of the height is the triangular head; the rest holds the lines, the spaces
        // between them and the gap from the center.
        val clearArrowHeight = baseHeight - baseHeight / 6

        lineSpaceCount = _spaceCount
        // Example: height 60, space 4, center gap 6 gives 50 - 2*4 - 6 = 36 px shared among the
        // lines.
        val spaceHeight = clearArrowHeight - lineSpaceCount * _spaceHeight - _spaceFromCenterHeight

        val w2 = arrowWidth.toFloat() / 2
        val x0 = w2
        var y = (baseHeight / 6).toFloat()

        val centerX0 = arrowWidth.toFloat() / 2
        val y0 = 0f
        path.moveTo(centerX0, y0) // сдвигаем указатель к вершине стрелки
        path.lineTo(centerX0 - x0, y) // линия к левому нижнему краю
        path.lineTo(centerX0 + x0, y) // линия к правому нижнему краю
        path.lineTo(centerX0, y0) // линия к вершине стрелки (построение треугольника)

        val sizes = getLineHeights(_maxLines, _minLineHeight, spaceHeight)
        // половина ширины линий: четверть ширины стрелки
        val w4 = (arrowWidth / 2) / 2f

        for (lineHeight in sizes) {
            val lineHeightF = lineHeight.toFloat()
            val yN = y + lineHeightF
            val x0L = centerX0 - w4
            val x0R = centerX0 + w4

            path.moveTo(x0L, y) // сдвигаем указатель к левому верхнему краю
            path.lineTo(x0L, yN) // линия к левому нижнему краю
            path.lineTo(x0R, yN) // линия к правому нижнему краю
            path.lineTo(x0R, y) // линия к правому верхнему краю
            path.lineTo(x0L, y) // линия к левому верхнему краю

            // Each line starts one fixed space below the previous one, beginning right under the
            // triangle.
            y = yN + _spaceHeight // сдвигаем к следующей линии
        }

        _arrowPaint?.let {
            canvas.drawPath(path, it)
        }
    }

    // ---------------------------------------------------------------------------
    // Приватные методы
    // ---------------------------------------------------------------------------
    private fun getLineHeights(maxCount: Int, minLineHeight: Int, spaceHeight: Int): List<Int> {
        val maxLines = maxCount
        val minLineHeightPx = minLineHeight
        var lineCount: Int
        var parts: Int
        val sizes = ArrayList<Int>()

        if (maxLines < 1) {
            return sizes
        } else if (maxLines == 1) {
            sizes.add(spaceHeight)
            return sizes
        }

        lineCount = maxLines
        parts = countParts(lineCount)
        // Lines are dropped until the shortest line reaches minLineHeight or only one line is
        // left; the last line is kept even when it is shorter than the minimum.
        while (lineCount > 1 && spaceHeight / parts < minLineHeightPx) {
            lineCount -= 1
            parts = countParts(lineCount)
        }
        // Heights fall from lineCount parts to one part, so the longest line is nearest the head.
        // Example: 36 px and 3 lines give 6 parts of 6 px each, so heights are 18, 12 and 6.
        for (i in lineCount downTo 1) {
            sizes.add(spaceHeight / parts * i)
        }
        return sizes
    }

    /**
     * Returns the triangular number 1 + 2 + ... + count, for example 6 for 3, and 0 when count is
     * below 1.
     */
    private fun countParts(count: Int): Int {
        var lineCount = count
        var parts = 0
        var level = 1
        if (lineCount < 1) {
            return parts
        }
        while (true) {
            parts += level
            if (level == lineCount) {
                return parts
            }
            level += 1
        }
    }
}
