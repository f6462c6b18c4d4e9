/*
 * A text box on the map that can be rotated. After inflation it finds its edit field and its
 * rotate handle. Each text change hands the block the box's current x and y in its parent. A drag
 * on the handle sets the view's rotation so that the box follows the finger's angle around the box
 * centre. startAngle is shared between the down and move events, so a move only gives a sensible
 * turn after an ACTION_DOWN.
 */
package com.zenvozo.carrymap.base.ui.screen.graphic_note.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.zenvozo.carrymap.base.R
import kotlin.math.atan2

/**
 * The box of a text note on the map: its text field, and a handle that turns the box about its
 * centre. After each change of the text the block hears the box's position.
 */
class GraphicNoteTextParent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var editText: EditText? = null
        private set

    /**
     * Gets this view's x and y, which are its left and top in the parent plus any translation.
     */
    private var afterChangeTextBlock: ((Float, Float) -> Unit)? = null
    /**
     * The finger's angle minus the rotation at touch-down. Keeping this offset makes the box turn
     * by the change in the finger's angle instead of jumping so the handle points at the finger.
     */
    private var startAngle = 0f

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children exist only once inflation has finished, so editText stays null until here.
        editText = findViewById(R.id.graphic_note_edit_text)
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                afterChangeTextBlock?.invoke(x, y)
            }
        })
        findViewById<View>(R.id.graphic_note_text_rotate)?.setOnTouchListener(RotateTouchListener())
    }

    fun setAfterChangeTextBlock(block: (Float, Float) -> Unit) {
        afterChangeTextBlock = block
    }

    /** Empties the text. */
    fun clear() {
        editText?.setText("")
    }

    fun clearRotation() {
        // Drops any turn made with the handle; text and position stay as they are.
        rotation = 0f
    }

    /** Angle in degrees of the screen point as seen from the box's centre. */
    private fun angleTo(rawX: Float, rawY: Float): Float {
        val location = IntArray(2)
        val parentView = parent as? View
        parentView?.getLocationOnScreen(location)
        // The screen centre is the parent's screen origin plus this view's x and y plus half its
        // size. For example, a parent at (0, 100) with x 50, y 20, width 200 and height 60 gives a
        // centre of (150, 150).
        val centerX = location[0] + x + width / 2f
        val centerY = location[1] + y + height / 2f
        // Screen y grows downward, so atan2 gives degrees clockwise from the right, in the range
        // -180 to 180. A point right of the centre is 0 and a point below it is 90.
        return Math.toDegrees(atan2((rawY - centerY).toDouble(), (rawX - centerX).toDouble())).toFloat()
    }

    private inner class RotateTouchListener : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Keeps the ancestors from taking over this gesture, for example as a drag,
                    // while the handle is turned.
                    v.parent?.requestDisallowInterceptTouchEvent(true)
                    // Finger at 90 degrees with the box already at 30 gives a startAngle of 60. If
                    // the finger then moves to 120, the move sets the rotation to 60.
                    startAngle = angleTo(event.rawX, event.rawY) - rotation
                }
                MotionEvent.ACTION_MOVE -> rotation = angleTo(event.rawX, event.rawY) - startAngle
            }
            // Consumes every event, including the down, so that the handle keeps receiving the
            // move events.
            return true
        }
    }
}
