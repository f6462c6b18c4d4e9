package com.zenvozo.carrymap.base.ui.screen.graphic_note.view

import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.map.MapState
import com.zenvozo.carrymap.sdk.map.renderer.ArrowRendererStyle

/**
 * The graphic note panel over the map: it opens and closes, and drives the map's painting of a
 * freehand line, an arrow or a text box.
 */
interface IGraphicNoteView {

    /**
     * A finished text note: its text, the map polygon of its box (already turned by the
     * rotation) and the rotation in degrees clockwise.
     */
    class TextResult(val text: String, val geometry: Geometry, val rotation: Float)

    /**
     * May be null; callers check it before use.
     */
    val graphicNoteViewActivity: MainActivity?

    val graphicNoteViewState: GraphicNote.State

    val graphicNoteViewMapState: MapState?

    fun graphicNoteViewPresent(type: GraphicNote)

    fun graphicNoteViewDismiss()

    /**
     * The width is in millimetres, not pixels.
     */
    fun graphicNoteViewStartFreehandPaint(color: Int, widthInMM: Double)

    fun graphicNoteViewStartArrowPaint()

    fun graphicNoteViewStartTextPaint(color: Int)

    /**
     * May return null. The caller then has no geometry to save.
     */
    fun graphicNoteViewEndFreehandPaint(): Geometry?

    fun graphicNoteViewEndArrowPaint(): Geometry?

    fun graphicNoteViewEndTextPaint(): TextResult?

    fun graphicNoteViewSetFreehandPaintStyle(color: Int, widthInMM: Double)

    /**
     * The arrow takes a whole style rather than a colour and width.
     */
    fun graphicNoteViewSetArrowPaintStyle(style: ArrowRendererStyle)

    fun graphicNoteViewSetTextPaintStyle(color: Int)
}
