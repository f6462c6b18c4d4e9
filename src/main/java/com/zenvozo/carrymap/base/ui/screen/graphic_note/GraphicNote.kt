/*
 * Defines the three kinds of graphic note (freehand, arrow and text) and, for each kind, derives
 * its draw size, stored dataset name, geometry type and tinted legend bitmap. Builder connects a
 * new presenter to a view, which it holds weakly, and to a fresh interactor. State is a
 * serializable holder of the presented flag, the chosen kind and the chosen color, and it
 * recomputes an arrow renderer style from them on every read. The companion exposes the color
 * palette from SymbologyUtils, color actions built from that palette, and the GeoPackage file
 * name.
 */
package com.zenvozo.carrymap.base.ui.screen.graphic_note

import android.graphics.Bitmap
import android.graphics.Color

import androidx.core.graphics.drawable.toBitmap

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.IconStyle
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils
import com.zenvozo.carrymap.base.core.manager.gpkg.action.ColorAction
import com.zenvozo.carrymap.base.ui.screen.graphic_note.interactor.GraphicNoteInteractor
import com.zenvozo.carrymap.base.ui.screen.graphic_note.presenter.GraphicNotePresenter
import com.zenvozo.carrymap.base.ui.screen.graphic_note.presenter.IGraphicNoteViewHandler
import com.zenvozo.carrymap.base.ui.screen.graphic_note.view.IGraphicNoteView
import com.zenvozo.carrymap.controls.core.action.Actions
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.map.renderer.ArrowRendererStyle

import java.io.Serializable
import java.lang.ref.WeakReference

enum class GraphicNote {
    FREEHAND,
    ARROW,
    TEXT;

    /**
     * For TEXT the size comes from a dimension resource in pixels, so it depends on the device and
     * is read again on every access.
     */
    val drawSize: Double
        get() = when (this) {
            FREEHAND -> 1.0
            ARROW -> 1.5
            TEXT -> ADE.getDimensionPixelSize(R.dimen.graphic_note_font_size).toDouble()
        }

    /**
     * GraphicNoteRow.type finds a kind by matching a feature class name against these strings, so
     * renaming one stops stored notes of that kind from being recognised.
     */
    val datasetName: String
        get() = when (this) {
            FREEHAND -> "freehand"
            ARROW -> "arrow"
            TEXT -> "text"
        }

    /**
     * Freehand notes are stored as polylines, while arrows and text are stored as polygons.
     */
    val geometryType: Geometry.Type
        get() = when (this) {
            FREEHAND -> Geometry.Type.POLYLINE
            ARROW -> Geometry.Type.POLYGON
            TEXT -> Geometry.Type.POLYGON
        }

    /**
     * Builds a new bitmap on each call from this kind's legend icon, tinted with the given color.
     */
    fun symbolImage(color: Int): Bitmap {
        val style = IconStyle.CUSTOM(color, 0)
        val iconName = when (this) {
            FREEHAND -> SimpleIconName.img_legend_graphic_note_symbol_freehand
            ARROW -> SimpleIconName.img_legend_graphic_note_symbol_arrow
            TEXT -> SimpleIconName.img_legend_graphic_note_symbol_text
        }
        return iconName.cell(style).toBitmap()
    }

    class Builder {
        /**
         * Each call creates a new presenter and interactor, and the view is reachable only through
         * a WeakReference.
         */
        fun createViewHandler(view: IGraphicNoteView): IGraphicNoteViewHandler {
            return GraphicNotePresenter().also {
                val interactor = GraphicNoteInteractor()
                it.setView(WeakReference<IGraphicNoteView>(view))
                it.setInteractor(interactor)
            }
        }
    }

    /**
     * Because the class is Serializable, every stored field must stay serializable. arrowStyle is
     * a getter with no backing field, so it is not part of the serialized state.
     */
    class State : Serializable {
        var isPresented: Boolean = false
        var type: GraphicNote = FREEHAND
        /**
         * Reads the first palette entry when a State is constructed.
         */
        var color: Int = GraphicNote.startColor

        /**
         * Rebuilt on each read from the current color and type. For example, ARROW gives a width
         * of 1.5 with a white outline of 0.5 mm.
         */
        val arrowStyle: ArrowRendererStyle
            get() {
                val style = ArrowRendererStyle(color, type.drawSize)
                style.outlineColor = Color.WHITE
                style.outlineWidthInMM = 0.5
                return style
            }
    }

    class Fields {
        companion object {
            /**
             * The field name comes from a string resource, so it is resolved when the companion
             * object is first initialised.
             */
            val creation_date: Field = Field(ADE.getString(R.string.creation_date), Field.Type.DATE)
            val symbol: Field = Field("symbol", Field.Type.BLOB)
        }
    }

    companion object {
        private const val ReferenceScale = 1E6

        val referenceScale: Double
            get() = ReferenceScale

        /**
         * Throws if SymbologyUtils returns an empty palette.
         */
        val startColor: Int
            get() = colors[0]

        val colors: IntArray
            get() = SymbologyUtils.getColors()

        /**
         * Creates one ColorAction per palette color, in palette order, and returns a new Actions
         * on every read.
         */
        val colorActions: Actions
            get() {
                val colors = colors
                val actions = Actions()
                for (color in colors) actions.add(ColorAction(color))
                return actions
            }

        /**
         * GraphicNoteLayer.create joins this name with the project directory.
         */
        const val FileName = ".graphic_notes.gpkg"

    }
}
