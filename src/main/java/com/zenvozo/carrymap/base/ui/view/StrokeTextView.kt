package com.zenvozo.carrymap.base.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Label drawn with a light outline round its letters, so it stays readable over any map.
 */
class StrokeTextView(context: Context) : AppCompatTextView(context) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeWidth = STROKE_DIP * resources.displayMetrics.density
        color = Color.WHITE
    }

    init {
        gravity = Gravity.CENTER
        maxLines = 1
    }

    /** Size in pixels, as the compass reads it from its dimensions. */
    override fun setTextSize(size: Float) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    override fun onDraw(canvas: Canvas) {
        val layout = layout
        if (layout != null && layout.lineCount > 0) {
            strokePaint.textSize = paint.textSize
            strokePaint.typeface = paint.typeface
            val text = text.toString()
            val x = totalPaddingLeft + layout.getLineLeft(0)
            val y = (totalPaddingTop + layout.getLineBaseline(0)).toFloat()
            canvas.drawText(text, x, y, strokePaint)
        }
        super.onDraw(canvas)
    }

    private companion object {
        const val STROKE_DIP = 2f
    }
}
