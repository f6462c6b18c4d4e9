package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

/**
 * Follows the height of the soft keyboard over a layout of the activity while an activity is set.
 * A subclass picks the layout, reacts to the layout passes and starts or stops the following in
 * [update].
 */
abstract class KeyboardHeightProvider<TActivity : Activity> : ViewTreeObserver.OnGlobalLayoutListener {

    private var activityReference: WeakReference<TActivity>? = null

    fun getActivityReference(): WeakReference<TActivity>? = activityReference

    fun getActivity(): TActivity? = activityReference?.get()

    /**
     * Stops following the keyboard over the previous activity, then follows it over the new one;
     * null only stops.
     */
    fun setActivity(value: TActivity?) {
        // The observer is unbound while the old activity is still set, since the layout may belong
        // to it.
        if (activityReference?.get() != null) {
            update(getLayout()?.viewTreeObserver, false)
        }
        // Held weakly, so the provider does not keep the activity alive.
        activityReference = value?.let { WeakReference(it) }
        if (value != null) {
            // The subclass gets the activity before binding, so getLayout can already find the
            // layout.
            onSetActivity(value)
            update(getLayout()?.viewTreeObserver, true)
        }
    }

    protected abstract fun onSetActivity(value: TActivity)

    /** The layout whose visible frame tells the keyboard height. */
    protected abstract fun getLayout(): View?

    /** The keyboard opened with this height on a screen of this height. */
    protected abstract fun onKeyboardOpen(keyboardHeight: Int, screenHeight: Int)

    /** bind starts following the layout passes of the observer, false stops it. */
    protected abstract fun update(viewTreeObserver: ViewTreeObserver?, bind: Boolean)
}
