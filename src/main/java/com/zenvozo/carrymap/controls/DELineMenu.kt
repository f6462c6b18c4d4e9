package com.zenvozo.carrymap.controls

import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable

/**
 * A line of items that unfolds from a view (to its left, right, top or bottom) in a popup. A tap
 * on an item closes the menu and hands the item's value to completion; closing in any way calls
 * dismiss. While the menu is open, an image view it is pinned to shows the alternative image.
 *
 * The row layout frg_line_menu_item has the content RelativeLayout as its root, with the image
 * and the caption inside it.
 */
class DELineMenu<TSerializable : Serializable,
        TApplication : com.zenvozo.ade.core.Application,
        TActivity : android.app.Activity>(
    items: List<Item<TSerializable>>,
    private val alternativeImage: Drawable?
) {

    enum class Direction {
        LEFT, RIGHT, TOP, BOTTOM;

        val isHorizontal: Boolean
            get() = this == LEFT || this == RIGHT
    }

    class Item<TSerializable : Serializable>(
        val imageSource: DEImageSource,
        val caption: String,
        val value: TSerializable
    )

    /**
     * Sizes of the menu: minSize is the size of one item across and along the line, sideInset the
     * space around the image across the line, lineInset the space between items and margin the
     * space between the pinned view and the line.
     */
    class UIData<TSerializable : Serializable>(val items: List<Item<TSerializable>>) {

        var direction = Direction.RIGHT
        var sideInset = 0
        var lineInset = 0
        var margin = 0
        var fadesScrollBar = true
        var minSize = Point(0, 0)

        /**
         * The thickness of the line: an item's height in a horizontal line, its width in a
         * vertical one.
         */
        private val thickness: Int
            get() = if (direction.isHorizontal) minSize.y else minSize.x

        private val imageSize: Int
            get() = (thickness - 2 * sideInset).coerceAtLeast(0)

        /**
         * The caption beside the image in a horizontal line, under it in a vertical one.
         */
        val textLayoutParams: RelativeLayout.LayoutParams
            get() = if (direction.isHorizontal) {
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(RelativeLayout.END_OF, R.id.frg_line_menu_item_img)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    marginEnd = sideInset
                }
            } else {
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.BELOW, R.id.frg_line_menu_item_img)
                    bottomMargin = sideInset
                }
            }

        /**
         * The first and the last item get a whole lineInset at the outer edge, the others half of
         * it on each side, so that the space between any two items is one lineInset.
         */
        fun getContentLayoutParams(position: Int, count: Int): RecyclerView.LayoutParams {
            val params = if (direction.isHorizontal) {
                RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, minSize.y)
            } else {
                RecyclerView.LayoutParams(minSize.x, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val half = lineInset / 2
            val before = if (position == 0) lineInset else half
            val after = if (position == count - 1) lineInset else lineInset - half
            if (direction.isHorizontal) {
                params.leftMargin = before
                params.rightMargin = after
            } else {
                params.topMargin = before
                params.bottomMargin = after
            }
            return params
        }

        fun imageLayoutParams(item: Item<TSerializable>): RelativeLayout.LayoutParams {
            val params = RelativeLayout.LayoutParams(imageSize, imageSize)
            params.setMargins(sideInset, sideInset, sideInset, sideInset)
            if (direction.isHorizontal) {
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                // An item without a caption is as long as it is thick.
                if (item.caption.isEmpty()) {
                    params.width = (minSize.x - 2 * sideInset).coerceAtLeast(imageSize)
                }
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                if (item.caption.isEmpty()) {
                    params.height = (minSize.y - 2 * sideInset).coerceAtLeast(imageSize)
                }
            }
            return params
        }
    }

    val data = UIData(items)

    var completion: ((TSerializable) -> Unit)? = null

    var dismiss: (() -> Unit)? = null

    private var popup: PopupWindow? = null

    val isShowing: Boolean
        get() = popup?.isShowing == true

    fun show(viewToPin: View, activity: TActivity) {
        if (isShowing || activity.isFinishing) return

        val direction = data.direction
        val adapter = DELineMenuAdapter(data.items)
        adapter.data.direction = direction
        adapter.data.sideInset = data.sideInset
        adapter.data.lineInset = data.lineInset
        adapter.data.margin = data.margin
        adapter.data.fadesScrollBar = data.fadesScrollBar
        adapter.data.minSize = data.minSize
        adapter.click = { item ->
            this.close()
            this.completion?.invoke(item.value)
        }

        val recyclerView = RecyclerView(activity)
        // Lines that open to the left or upwards are laid out backwards, so that the first item
        // is always the one next to the pinned view.
        recyclerView.layoutManager = LinearLayoutManager(
            activity,
            if (direction.isHorizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL,
            direction == Direction.LEFT || direction == Direction.TOP
        )
        recyclerView.isScrollbarFadingEnabled = data.fadesScrollBar
        recyclerView.adapter = adapter

        // The line may take the room between the pinned view and the edge of the window.
        val location = IntArray(2)
        viewToPin.getLocationInWindow(location)
        val root = activity.window.decorView
        val margin = data.margin
        val room = when (direction) {
            Direction.RIGHT -> root.width - location[0] - viewToPin.width - margin
            Direction.LEFT -> location[0] - margin
            Direction.BOTTOM -> root.height - location[1] - viewToPin.height - margin
            Direction.TOP -> location[1] - margin
        }.coerceAtLeast(0)

        recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(
                if (direction.isHorizontal) room else root.width, View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(
                if (direction.isHorizontal) root.height else room, View.MeasureSpec.AT_MOST
            )
        )
        val width = if (direction.isHorizontal) {
            recyclerView.measuredWidth.coerceIn(minOf(data.minSize.x, room), room)
        } else {
            maxOf(recyclerView.measuredWidth, data.minSize.x)
        }
        val height = if (direction.isHorizontal) {
            maxOf(recyclerView.measuredHeight, data.minSize.y)
        } else {
            recyclerView.measuredHeight.coerceIn(minOf(data.minSize.y, room), room)
        }

        val window = PopupWindow(recyclerView, width, height, true)
        window.setBackgroundDrawable(ColorDrawable(0))
        window.isOutsideTouchable = true

        val pinnedImage = viewToPin as? ImageView
        val defaultImage = pinnedImage?.drawable
        if (pinnedImage != null && alternativeImage != null) {
            pinnedImage.setImageDrawable(alternativeImage)
        }
        window.setOnDismissListener {
            if (pinnedImage != null && alternativeImage != null) {
                pinnedImage.setImageDrawable(defaultImage)
            }
            this.popup = null
            this.dismiss?.invoke()
        }

        // The line is centred across the pinned view.
        val x = when (direction) {
            Direction.RIGHT -> location[0] + viewToPin.width + margin
            Direction.LEFT -> location[0] - margin - width
            else -> location[0] + (viewToPin.width - width) / 2
        }
        val y = when (direction) {
            Direction.BOTTOM -> location[1] + viewToPin.height + margin
            Direction.TOP -> location[1] - margin - height
            else -> location[1] + (viewToPin.height - height) / 2
        }
        this.popup = window
        window.showAtLocation(viewToPin, android.view.Gravity.NO_GRAVITY, x, y)
    }

    /**
     * Closes the menu without a choice; dismiss is still called.
     */
    fun close() {
        popup?.dismiss()
    }
}
