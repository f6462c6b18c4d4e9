/*
 * Extension properties on StoreRow and its Mode used by the feature creation panel: the attach
 * menu for each mode, the symbol models built from a row, and a legend entry for the row's
 * editable GeoPackage layer. Every getter builds a new result on each read and keeps no state of
 * its own.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.entity

import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.MenuItem
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.ContentFeatureModel
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl
import com.zenvozo.carrymap.sdk.SDKObservable

/**
 * EDIT_FEATURE gets no attach actions. All three creation branches return the same four attach
 * items in the same order, so a change to one branch does not affect the others.
 */
internal val StoreRow.Mode.menuItems: List<MenuItem>
	get() = when (this) {

		StoreRow.Mode.EDIT_FEATURE -> emptyList()

		StoreRow.Mode.CREATE_FEATURE -> listOf(
			MenuItem.AttachByCamera,
			MenuItem.AttachByMic,
			MenuItem.AttachByGallery,
			MenuItem.AttachByFile
		)

		StoreRow.Mode.CREATE_TRACK, StoreRow.Mode.CREATE_TRACK_FROM_JOURNAL ->
			listOf(
				MenuItem.AttachByCamera,
				MenuItem.AttachByMic,
				MenuItem.AttachByGallery,
				MenuItem.AttachByFile
			)

		StoreRow.Mode.CREATE_FROM_TARGET_MODE ->
			listOf(
				MenuItem.AttachByCamera,
				MenuItem.AttachByMic,
				MenuItem.AttachByGallery,
				MenuItem.AttachByFile
			)

	}


internal val StoreRow.symbolsList: List<SymbolModel>
	get() {

		// A fresh ContentFeatureModel is built from this row on every read, with no click handler.
		// The read-only flag is set before build(), and the symbols are read only after build().
		val model =
			ContentFeatureModel(_detectRow = this, geoPointClick = null)

		model.setReadOnly(false)
		model.build()

		return model.getSymbols()

	}


// Prepare working instance of GpkgSource
val StoreRow.legendLayerImpl : LegendLayerImpl?

    get() {

        // A row without an editable layer gives no legend entry.
        val layer = editableLayer ?: return null
        // The layer file's absolute path, typed as "gpkg", is wrapped in three steps: SourceImpl,
        // then FileSource, then GpkgSource.
        val sourceImpl = SourceImpl(layer.file.absolutePath, "gpkg")
        val fileSource = FileSource(sourceImpl)
        val gpkgSource = GpkgSource(fileSource)

        // The title and description are read once. They are pushed into the layer's observables
        // before the legend entry is built, so each read of this property emits them again. The
        // casts throw ClassCastException if those observables are not SDKObservable.
        val title = layer.name
        val desc = layer.description

        ((layer.titleObservable) as SDKObservable).accept(title, true)
        ((layer.descriptionObservable) as SDKObservable).accept(desc, true)

        return LegendLayerImpl(gpkgSource, layer, title, desc)
    }
