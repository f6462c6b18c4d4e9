/*
 * Horizontal line menu offering freehand, text and arrow graphic notes, with clicks disabled while
 * the graphic note fragment is presented.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.R

@Layout(layoutName = "frg_add_graphic_note")
class GraphicNoteMenuFragment : LineMenuFragment() {
    /**
     * Each read of items builds new menu item instances rather than reusing a stored list.
     */
    override val items: List<Item> get() {
        return listOf(
            GraphicNoteMenuItem.Freehand(),
            GraphicNoteMenuItem.Text(),
            GraphicNoteMenuItem.Arrow()
        ).map { Item(it.menuImage.line_menu(), it) }
    }

    override val defaultButtonImageRID: Int get() = R.drawable.img_graphic_notes_button
    override val activeButtonImageRID: Int get() = R.drawable.img_graphic_notes_button_active
    override val orientation: Orientation get() = Orientation.HORIZONTAL

    override fun isClickEnabled(): Boolean =
        !castActivity.graphicNoteFragment.state.isPresented
}
