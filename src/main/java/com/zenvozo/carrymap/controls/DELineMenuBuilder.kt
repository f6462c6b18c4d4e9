/*
 * Gathers DELineMenu settings with defaults and then creates, configures and shows the menu in one
 * call. The caller fills items and sets options, then calls show. show builds the menu from the
 * items and an optional alternative image, copies each setting onto the menu and its data, and
 * pins it to a view. Reassigning a builder property after show does not change the returned menu.
 */
package com.zenvozo.carrymap.controls

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.ui.screen.Activity

import java.io.Serializable

class DELineMenuBuilder
<TSerializable : Serializable,
        TApplication : com.zenvozo.ade.core.Application,
        TActivity : Activity> {


    var completion: ((TSerializable) -> Unit)? = null

    var dismiss: (() -> Unit)? = null

    var margin = 0
    var direction = DELineMenu.Direction.RIGHT
    val items = arrayListOf<DELineMenu.Item<TSerializable>>()
    // 7 dp is converted to pixels and truncated by toInt.
    var sideInset = ADE.dipToPixel(7f).toInt()
    var lineInset = ADE.dipToPixel(7f).toInt()
    var fadesScrollBar = true
    val minSize: Point


    constructor(minWidth: Int, minHeight: Int) {

        this.minSize = Point(minWidth, minHeight)

    }

    fun show(
        viewToPin: View,
        activity: TActivity,
        alternativeImage: Drawable?
    ): DELineMenu<TSerializable, TApplication, TActivity> {

        val menu = DELineMenu<TSerializable, TApplication, TActivity>(
            this.items,
            alternativeImage
        )

        menu.completion = this.completion

        menu.dismiss = this.dismiss

        menu.data.direction = this.direction

        menu.data.sideInset = this.sideInset

        menu.data.lineInset = this.lineInset

        menu.data.margin = this.margin

        menu.data.fadesScrollBar = this.fadesScrollBar

        menu.data.minSize = this.minSize

        // This runs only after every setting is copied, so the menu is shown with its final
        // configuration.
        menu.show(viewToPin, activity)

        return menu

    }

}
