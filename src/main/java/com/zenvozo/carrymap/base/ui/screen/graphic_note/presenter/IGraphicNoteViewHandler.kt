package com.zenvozo.carrymap.base.ui.screen.graphic_note.presenter

/**
 * What the graphic note panel reports: it has opened, a colour was chosen, save or cancel was
 * tapped.
 */
interface IGraphicNoteViewHandler {

    /**
     * Called once the panel has opened, before any colour choice or tap is reported.
     */
    fun graphicNoteViewDidLoad()

    /**
     * The colour comes as a plain int, the same form the view's paint style setters take.
     */
    fun graphicNoteViewColorDidSelect(color: Int)

    fun graphicNoteViewSaveDidTap()

    fun graphicNoteViewCancelDidTap()
}
