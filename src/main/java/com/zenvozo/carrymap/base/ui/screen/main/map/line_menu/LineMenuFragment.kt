/*
 * A collapsible strip of icon buttons on the map screen. Tapping the toggle button animates
 * parentLayout for 500 ms from its closed size out to the full display width or height. The strip
 * is refilled with one ImageView per item on every open. setOpened owns the open and close state:
 * _isAnimating blocks re-entry, animate resizes parentLayout while map touches are off, and onOpen
 * and onClose switch the sibling menus on or off through IDependantControl. Choosing an item first
 * closes the strip and only then broadcasts an Intent with ACTION, carrying the item's data under
 * ACTION_MENU_ITEM.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.ui.screen.Fragment
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.R
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import java.io.Serializable

@Layout(layoutName = "frg_add_feature")
abstract class LineMenuFragment : Fragment<MainActivity>(),
    IDependantControl {
    companion object {
        /**
         * Broadcast action sent after a menu item is chosen; the chosen Item.data travels as a
         * Serializable extra under ACTION_MENU_ITEM.
         */
        const val ACTION = "LineMenuFragment.ACTION"
        const val ACTION_MENU_ITEM = "LineMenuFragment.ACTION_MENU_ITEM"
    }

    // Enum
    enum class Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Read again on each open, because setupViews runs every time the menu opens, so subclasses
     * may return a different list each time.
     */
    abstract val items: List<Item>
    abstract val defaultButtonImageRID: Int
    abstract val activeButtonImageRID: Int
    /**
     * Picks the animated dimension: HORIZONTAL animates width up to parentWidth, VERTICAL animates
     * height up to parentHeight.
     */
    abstract val orientation: Orientation

    // Variables
    private var _button: ImageButton? = null
    private var _menuLayout: View? = null
    /**
     * Set to the target state as soon as an animation starts, not when it ends.
     */
    private var _isOpened: Boolean = false
    /**
     * True from the start of setOpened until the animation's completion; any setOpened call in
     * between is dropped.
     */
    private var _isAnimating: Boolean = false
    /**
     * The view that gets resized; it must be assigned from outside, and if it stays null the
     * animation still runs and its completion still fires.
     */
    var parentLayout: View? = null

    // region IDependantControl
    override fun dependantControlSetEnabled(enabled: Boolean) { _button?.isClickable = enabled }
    // endregion

    // region Properties
    val minSize: Pair<Int, Int>
        get() = Pair(
            ADE.getDimensionPixelSize(R.dimen.search_closed_width),
            ADE.getDimensionPixelSize(R.dimen.map_view_button_h)
        )

    /**
     * Falls back to 0 when no activity is attached.
     */
    val parentWidth
            get() = getCastActivity()?.windowManager?.defaultDisplay?.width ?: 0

    val parentHeight
        get() = getCastActivity()?.windowManager?.defaultDisplay?.height ?: 0

    /**
     * Fragments that are null or not IDependantControl are dropped; the list can include this
     * fragment itself.
     */
    val lineMenuDependantControls: List<IDependantControl>
        get() = listOfNotNull(
            getCastActivity().addFeatureFragment as? IDependantControl,
            getCastActivity().trackFragment as? IDependantControl,
            getCastActivity().graphicNoteMenuFragment as? IDependantControl,
            getCastActivity().searchFragment as? IDependantControl,
            getCastActivity().showActionsFragment as? IDependantControl,
        )
    // endregion

    open fun isClickEnabled() = true
    fun setButtonImage(rid: Int) { _button?.setImageResource(rid) }
    fun setButtonImage(drawable: Drawable) { _button?.setImageDrawable(drawable) }

    // region Listeners
    override fun onFindViews() {
        super.onFindViews()
        // If the view is missing or not an ImageButton, _button stays null and every button call
        // does nothing.
        _button = findViewById(R.id.frg_add_feature_button) as? ImageButton
        _menuLayout = findViewById(R.id.frg_add_feature_menu_layout)
        _button?.setImageResource(defaultButtonImageRID)
        _menuLayout?.visibility = View.GONE
    }

    override fun onSetListeners() {
        super.onSetListeners()
        _button?.setOnClickListener { onButtonClick() }
    }

    /**
     * Toggles with no completion.
     */
    open fun onButtonClick() { setOpened(!_isOpened, null) }

    open fun onClose() {
        lineMenuDependantControls.forEach {
            it.dependantControlSetEnabled(true)
        }
    }

    open fun onOpen() {
        lineMenuDependantControls.forEach {
            it.dependantControlSetEnabled(false)
        }
        // This fragment may be in the list just disabled, so it re-enables its own button to stay
        // tappable for closing.
        dependantControlSetEnabled(true)
    }
    // endregion

    class Item(val menuImage: Drawable, val data: Serializable)

    // region Internal logic
    private fun setupViews() {
        val container = findViewById(R.id.frg_add_feature_menu_linear_layout) as LinearLayout
        /**
         * Clearing first keeps repeated opens from stacking duplicate icons.
         */
        container.removeAllViews()
        items.forEach { item ->
            container.addView(ImageView(context).apply {
                setImageDrawable(item.menuImage)
                // VERTICAL swaps the two dimensions used by HORIZONTAL.
                layoutParams = when (orientation) {
                    Orientation.HORIZONTAL ->
                        ViewGroup.LayoutParams(
                            ADE.getDimensionPixelSize(R.dimen.search_closed_height),
                            ADE.getDimensionPixelSize(R.dimen.add_feature_menu_item_h)
                        )
                    Orientation.VERTICAL ->
                        ViewGroup.LayoutParams(
                            ADE.getDimensionPixelSize(R.dimen.add_feature_menu_item_h),
                            ADE.getDimensionPixelSize(R.dimen.search_closed_height)
                        )
                }
                setOnClickListener {
                    // The broadcast runs only from the close completion, so it is lost if the
                    // close is dropped mid-animation or clicks are disabled.
                    setOpened(false) {
                        val intent = Intent(ACTION)
                            .putExtra(ACTION_MENU_ITEM, item.data)
                        getCastActivity().sendBroadcast(intent)
                    }
                }
            })
        }
    }

    private fun setOpened(opened: Boolean, completion: (() -> Unit)?) {
        if (_isAnimating) return
        // Disabled clicks reset the state to closed without touching views or animating;
        // completion is not invoked.
        if (!isClickEnabled()) {
            _isAnimating = false
            _isOpened = false
            return
        }

        _isAnimating = true
        _isOpened = opened
        val openSize: Int
        // Both orientations collapse to the minSize width, search_closed_width.
        val closeSize = minSize.first
        when (orientation) {
            Orientation.HORIZONTAL -> openSize = parentWidth
            Orientation.VERTICAL -> openSize = parentHeight
        }

        // Example: opening HORIZONTAL on a 1080 px wide display grows the width from
        // search_closed_width to 1080, with height already MATCH_PARENT.
        if (opened) {
            setupViews()
            // Tapping outside the menu closes it
            parentLayout?.setOnClickListener { setOpened(false, null) }
            _button?.setImageResource(activeButtonImageRID)
            _menuLayout?.visibility = View.VISIBLE
            parentLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            parentLayout?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Reassigning layoutParams makes the view lay out again; changing their fields alone
            // does not.
            parentLayout?.layoutParams = parentLayout?.layoutParams

            animate(closeSize, openSize) {
                _isAnimating = false
                onOpen()
                completion?.invoke()
            }
        } else {
            // Views stay visible and full-size while shrinking; cleanup waits for the animation
            // end.
            animate(openSize, closeSize) {
                parentLayout?.setOnClickListener(null)
                // Setting a click listener leaves the view clickable, so clickable and focusable
                // are cleared explicitly.
                parentLayout?.isClickable = false
                parentLayout?.isFocusable = false
                _button?.setImageResource(defaultButtonImageRID)
                _menuLayout?.visibility = View.GONE
                parentLayout?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                parentLayout?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                parentLayout?.layoutParams = parentLayout?.layoutParams

                _isAnimating = false
                onClose()
                completion?.invoke()
            }
        }
    }

    /**
     * Despite the parameter names, VERTICAL animates height.
     */
    private fun animate(startWidth: Int, endWidth: Int, completion: () -> Unit) {
        // Map touches are blocked while animating and restored afterwards
        val wasTouchEnabled = getCastActivity().mapListener.mapView.isEnableTouches()
        getCastActivity().mapListener.mapView.setEnableTouches(false)

        val animator = ValueAnimator.ofInt(startWidth, endWidth).apply {
            addUpdateListener {
                val layoutParams = parentLayout?.layoutParams
                 when (orientation) {
                     // ofInt makes animatedValue an Int.
                     Orientation.HORIZONTAL -> layoutParams?.width = it.animatedValue as Int
                     Orientation.VERTICAL -> layoutParams?.height = it.animatedValue as Int
                 }
                 parentLayout?.layoutParams = layoutParams
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                // Both end overloads restore touches and run completion, so the state is finished
                // whichever one the framework calls.
                override fun onAnimationEnd(animation: Animator) {
                    getCastActivity().mapListener.mapView.setEnableTouches(wasTouchEnabled)
                    completion.invoke()
                }

                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    getCastActivity().mapListener.mapView.setEnableTouches(wasTouchEnabled)
                    completion.invoke()
                }

                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {}

                // A cancelled ValueAnimator still reports end afterwards, so cleanup happens
                // there.
                override fun onAnimationCancel(animation: Animator) {}
            })

            duration = 500
        }
        animator.start()
    }
    // endregion
}
