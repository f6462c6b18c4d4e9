/*
 * Drives the graphic note panel through its view and interactor, which are set before the view
 * calls in. Each handler gets the view from a weak reference and does nothing once the view is
 * gone. Loading posts the start notice and starts painting for the note's kind, and picking a
 * colour stores it in the panel state and restyles the painting. Cancel and save both end the
 * painting and dismiss the panel. Cancel posts a failed finish, while save picks a folder and
 * stores the note through the interactor, then posts the finish with the save's outcome.
 */
package com.zenvozo.carrymap.base.ui.screen.graphic_note.presenter

import android.graphics.Color
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer
import com.zenvozo.carrymap.base.ui.screen.graphic_note.interactor.IGraphicNoteInteractor
import com.zenvozo.carrymap.base.ui.screen.graphic_note.view.IGraphicNoteView
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.sdk.display.LineSymbolEx
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.display.TextSymbol
import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.io.File
import java.lang.ref.WeakReference

/**
 * Draws a graphic note of the panel's kind and colour on the map and saves it: a freehand line
 * with a line symbol, an arrow as a filled polygon with a white outline, a text as its box with a
 * text symbol.
 */
class GraphicNotePresenter : IGraphicNoteViewHandler {

    /**
     * A weak reference, so the presenter does not keep the panel alive after it closes.
     */
    private var view: WeakReference<IGraphicNoteView>? = null
    private var interactor: IGraphicNoteInteractor? = null

    fun setView(view: WeakReference<IGraphicNoteView>) {
        this.view = view
    }

    fun setInteractor(interactor: IGraphicNoteInteractor) {
        this.interactor = interactor
    }

    override fun graphicNoteViewDidLoad() {
        val view = view?.get() ?: return
        val state = view.graphicNoteViewState
        // The start notice is posted before painting begins, for the note kind held in the panel
        // state.
        interactor?.graphicNoteInteractorPostDidStartCreateNotification(view.graphicNoteViewActivity, state.type)
        when (state.type) {
            GraphicNote.FREEHAND -> view.graphicNoteViewStartFreehandPaint(state.color, state.type.drawSize)
            GraphicNote.ARROW -> {
                view.graphicNoteViewStartArrowPaint()
                view.graphicNoteViewSetArrowPaintStyle(state.arrowStyle)
            }
            GraphicNote.TEXT -> view.graphicNoteViewStartTextPaint(state.color)
        }
    }

    override fun graphicNoteViewColorDidSelect(color: Int) {
        val view = view?.get() ?: return
        val state = view.graphicNoteViewState
        // The colour is stored in the state because endPaint builds the saved symbol from
        // state.color.
        state.color = color
        when (state.type) {
            GraphicNote.FREEHAND -> view.graphicNoteViewSetFreehandPaintStyle(color, state.type.drawSize)
            GraphicNote.ARROW -> view.graphicNoteViewSetArrowPaintStyle(state.arrowStyle)
            GraphicNote.TEXT -> view.graphicNoteViewSetTextPaintStyle(color)
        }
    }

    override fun graphicNoteViewCancelDidTap() {
        val view = view?.get() ?: return
        val state = view.graphicNoteViewState
        // The drawn geometry is thrown away; only ending the painting matters here.
        endPaint(view, state)
        view.graphicNoteViewDismiss()
        interactor?.graphicNoteInteractorPostDidFinishCreateNotification(view.graphicNoteViewActivity, state.type, false)
    }

    override fun graphicNoteViewSaveDidTap() {
        val view = view?.get() ?: return
        val state = view.graphicNoteViewState
        val type = state.type
        val activity = view.graphicNoteViewActivity
        val note = endPaint(view, state)
        view.graphicNoteViewDismiss()
        val dir = directory(activity)
        // The property is copied to a local value so that the null check and the completion both
        // use the same interactor.
        val interactor = interactor
        // If any part is missing, nothing is saved and a failed finish is posted; with no
        // interactor, no notice is posted at all.
        if (note == null || dir == null || interactor == null) {
            interactor?.graphicNoteInteractorPostDidFinishCreateNotification(activity, type, false)
            return
        }
        // The finish notice carries whether the interactor stored the note.
        interactor.graphicNoteInteractorSave(dir, type, note.first, note.second) { didCreate ->
            interactor.graphicNoteInteractorPostDidFinishCreateNotification(activity, type, didCreate)
        }
    }

    /**
     * Ends the painting of the note's kind; the drawn geometry with the symbol to store it with,
     * or null when nothing was drawn.
     */
    private fun endPaint(view: IGraphicNoteView, state: GraphicNote.State): Pair<Geometry, Symbol>? =
        when (state.type) {
            // A freehand line needs at least 2 points and an arrow at least 3, so a single tap
            // gives null and nothing is saved.
            GraphicNote.FREEHAND -> view.graphicNoteViewEndFreehandPaint()
                ?.takeIf { it.pointCount > 1 }
                ?.let { it to lineSymbol(state.color) }
            GraphicNote.ARROW -> view.graphicNoteViewEndArrowPaint()
                ?.takeIf { it.pointCount > 2 }
                ?.let { it to arrowSymbol(state.color) }
            GraphicNote.TEXT -> {
                val result = view.graphicNoteViewEndTextPaint()
                // The keyboard is hidden whether or not any text was typed.
                view.graphicNoteViewActivity?.keyboardUtils?.hide()
                // Blank text such as "  " gives null, so the note is not saved.
                result?.takeIf { it.text.isNotBlank() }?.let { it.geometry to textSymbol(it.text, state.color) }
            }
        }

    private fun lineSymbol(color: Int): Symbol =
        SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, color, GraphicNote.FREEHAND.drawSize, LineSymbolEx.JoinType.ROUND)

    private fun arrowSymbol(color: Int): Symbol {
        val symbol = SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, color)
        symbol.outlineSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.WHITE, ARROW_OUTLINE_MM, LineSymbolEx.JoinType.ROUND)
        return symbol
    }

    private fun textSymbol(text: String, color: Int): Symbol {
        val symbol = TextSymbol()
        symbol.text = text
        // The panel's font size is in pixels; the symbol takes millimetres.
        symbol.size = GraphicNote.TEXT.drawSize * MM_PER_INCH / ADE.getResources().displayMetrics.densityDpi
        val fontDef = symbol.fontDef
        fontDef.color = color
        symbol.fontDef = fontDef
        return symbol
    }

    /**
     * Folder of the graphic notes file: that of the notes layer on the map, else the open
     * project's folder, else the library folder that a new notes layer uses.
     */
    private fun directory(activity: MainActivity?): String? {
        // The first layer on the map that is a GraphicNoteLayer is used, and its file's parent
        // folder is taken.
        val layer = activity?.mapListener?.mapView?.layers?.firstOrNull { it is GraphicNoteLayer } as? GraphicNoteLayer
        layer?.file?.parent?.let { return it }
        // The project pointer is read as a file path, and its parent folder is used when that path
        // has one.
        activity?.projectPointer?.let { pointer -> File(pointer).parent?.let { return it } }
        return LocalManager.localPath
    }

    private companion object {
        /**
         * Outline width of an arrow, in millimetres, drawn in white around its fill colour.
         */
        const val ARROW_OUTLINE_MM = 0.5
        const val MM_PER_INCH = 25.4
    }
}
