package com.zenvozo.carrymap.base.ui.screen.graphic_note.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Area over the map in which a drag moves something: it keeps a position, adds each drag's move
 * to it and hands the new position to the draw block. Taps still reach the children; a move past
 * the touch slop becomes a drag.
 */
class PannableViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var drawBlock: ((Float, Float) -> Unit)? = null
    private var positionX = 0f
    private var positionY = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var isDragging = false
    /**
     * Pixels, scaled for the screen, that a finger may travel before the gesture counts as a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setDrawBlock(block: (Float, Float) -> Unit) {
        drawBlock = block
    }

    /** Sets the position that the next drag starts from. */
    fun setXY(x: Float, y: Float) {
        positionX = x
        positionY = y
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Measured from the down point, not from the last move, so a slow drift still
                // becomes a drag once its total passes the slop.
                if (abs(event.x - lastTouchX) > touchSlop || abs(event.y - lastTouchY) > touchSlop) {
                    isDragging = true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragging = false
        }
        // True takes the rest of the gesture away from the child, and the moves go to onTouchEvent
        // from then on.
        return isDragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Adds only the change since the last event to the kept position. For example,
                // position 10, last touch 50 and a move to 58 give 18. The first move after
                // interception measures from the down point, so the slop already travelled is
                // kept.
                positionX += event.x - lastTouchX
                positionY += event.y - lastTouchY
                lastTouchX = event.x
                lastTouchY = event.y
                drawBlock?.invoke(positionX, positionY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragging = false
        }
        // Always consumes, so the area keeps the whole gesture once it has it.
        return true
    }
}
