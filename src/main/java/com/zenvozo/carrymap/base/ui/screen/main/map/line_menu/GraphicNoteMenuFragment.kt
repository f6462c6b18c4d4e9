package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.R

@Layout(layoutName = "frg_add_graphic_note")
class GraphicNoteMenuFragment : LineMenuFragment() {
    override fun getItems(): List<Item> {
        return listOf(
            GraphicNoteMenuItem.Freehand(),
            GraphicNoteMenuItem.Text(),
            GraphicNoteMenuItem.Arrow()
        ).map { Item(it.menuImageRID, it) }
    }

    override fun getDefaultButtonImageRID(): Int = R.drawable.img_graphic_notes_button
    override fun getActiveButtonImageRID(): Int = R.drawable.img_graphic_notes_button_active
    override fun getOrientation(): Orientation = Orientation.HORIZONTAL

    /**
     * Disabled while the graphic note editor is shown.
     */
    override val isClickEnabled: Boolean
        get() = !castActivity.graphicNoteFragment.state.isPresented
}
