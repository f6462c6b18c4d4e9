/*
 * An edit field that shows a QR icon at its right end while focused and given a QR callback, and
 * runs that callback when a press lands on the icon; handleFocus must be called on focus changes,
 * and onTouchEvent hit-tests the first non-null compound drawable, which here is the right one.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.zenvozo.carrymap.base.core.SimpleIconName

class FeatureInfoEditText @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatEditText(context, attr, defStyle) {

    /**
     * While null, handleFocus never shows the icon.
     */
    var qrBlock: (() -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                // A press on the vertically centred drawable at the right edge triggers the QR action
                compoundDrawables.firstOrNull { it != null }?.let { d ->
                    if (event.x >= width - d.bounds.width()
                        && event.y <= height / 2 + d.bounds.height() / 2
                        && event.y >= height / 2 - d.bounds.height() / 2
                    ) {
                        qrBlock?.invoke()
                    }
                }
            }
        }
        // The press still reaches the base class, so focus and cursor placement happen even after
        // the callback fires.
        return super.onTouchEvent(event)
    }

    fun handleFocus(hasFocus: Boolean) {
        if (hasFocus && qrBlock != null) {
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                SimpleIconName.img_identify_info_qr_code.cell(),
                null
            )
        } else {
            // With no drawables set, onTouchEvent finds nothing to hit-test.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Returning false turns off spelling suggestions for this field.
     */
    override fun isSuggestionsEnabled(): Boolean {
        return false
    }
}
