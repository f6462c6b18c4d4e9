package com.zenvozo.carrymap.base.ui.screen.graphic_note.interactor

import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geometry.Geometry

/**
 * Stores graphic notes and tells the program when drawing one starts and ends.
 */
interface IGraphicNoteInteractor {

    /**
     * Sent when drawing a note of this kind starts; the activity may be null.
     */
    fun graphicNoteInteractorPostDidStartCreateNotification(activity: Activity?, type: GraphicNote)

    /**
     * The presenter sends this once after each start notice, on cancel and on save alike, with
     * didCreate false when nothing was stored.
     */
    fun graphicNoteInteractorPostDidFinishCreateNotification(activity: Activity?, type: GraphicNote, didCreate: Boolean)

    /**
     * Saves the note into the graphic notes GeoPackage of the directory; completion hears on the
     * main thread whether it was stored.
     */
    fun graphicNoteInteractorSave(
        dir: String,
        type: GraphicNote,
        geometry: Geometry,
        symbol: Symbol,
        completion: ((Boolean) -> Unit)?
    )
}
