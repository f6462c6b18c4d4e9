package com.zenvozo.carrymap.base.ui.view

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Image that turns smoothly to the angle it is given. Its engine turns the image itself; the
 * arrow engine only counts an angle for a pointer drawn over it. The listener hears every step of
 * both.
 */
class SmoothRotatableView(context: Context) : AppCompatImageView(context) {

    interface IListener {
        fun onSmoothRotate(angle: Float)

        fun onSmoothRotateArrow(angle: Float)
    }

    /**
     * Moves an angle a part of the way to its target on each frame, along the shorter way round.
     */
    inner class Engine(private val turnsView: Boolean) {

        /** The angle shown now, in degrees. */
        var currentAngle = 0f
            private set

        private var target = 0f
        private var isRunning = false
        private var isNotified = false

        private val step = object : Runnable {
            override fun run() {
                val diff = shortestDiff(currentAngle, target)
                if (abs(diff) <= DONE_DEGREES) {
                    currentAngle = target
                    isRunning = false
                } else {
                    currentAngle = normalize(currentAngle + diff * STEP_PART)
                    postOnAnimation(this)
                }
                notifyAngle()
            }
        }

        /** Turns to the angle, in steps when animated, at once otherwise. */
        fun rotationUpdate(angle: Float, animated: Boolean) {
            target = normalize(angle)
            if (!animated) {
                removeCallbacks(step)
                isRunning = false
                currentAngle = target
                notifyAngle()
            } else if (abs(shortestDiff(currentAngle, target)) > DONE_DEGREES) {
                if (!isRunning) {
                    isRunning = true
                    postOnAnimation(step)
                }
            } else if (!isNotified) {
                notifyAngle()
            }
        }

        /** Tells the listener the current angle again, so that it redraws. */
        fun callInvalidate() {
            notifyAngle()
        }

        private fun notifyAngle() {
            isNotified = true
            if (turnsView) {
                rotation = currentAngle
                listener?.get()?.onSmoothRotate(currentAngle)
            } else {
                listener?.get()?.onSmoothRotateArrow(currentAngle)
            }
        }
    }

    private var listener: WeakReference<IListener>? = null

    val engine = Engine(true)
    val arrowEngine = Engine(false)

    fun setListener(listener: WeakReference<IListener>?) {
        this.listener = listener
    }

    private companion object {
        /** Part of the remaining turn made on each frame. */
        const val STEP_PART = 0.2f

        /** A turn this close to the target ends the animation. */
        const val DONE_DEGREES = 0.1f

        fun normalize(angle: Float): Float {
            var a = angle % 360f
            if (a > 180f) a -= 360f
            if (a < -180f) a += 360f
            return a
        }

        fun shortestDiff(from: Float, to: Float): Float = normalize(to - from)
    }
}
