/*
 * Builds the list rows from the interactor's layers for the geometry type and stores them in
 * accessory.uiData, which the view reads when told to reload. Tapping an existing row selects its
 * layer, and "create new" appends one New row. Done validates the typed name, creates the layer
 * through the interactor, and has the router add it to the project before selecting it. Every exit
 * goes through close, which navigates back and then tells the output the list was dismissed. The
 * interactor, router and view are set from outside, and calls through any that are still null do
 * nothing.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.presenter

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.EditableLayersList
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.entity.EditableLayersListEntity
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.interactor.IEditableLayersListInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.router.IEditableLayersListRouter
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.view.IEditableLayersListView
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import java.lang.ref.WeakReference

/**
 * Presenter of the list of the layers a feature can be created in: a layer of the project is
 * picked, or a new one is named and created.
 */
class EditableLayersListPresenter(private val accessory: EditableLayersList.Accessory) :
    IEditableLayersListViewHandler {

    /**
     * Nullable: when the interactor is null, load shows an empty list and "create new" reports a
     * missing storage permission.
     */
    var interactor: IEditableLayersListInteractor? = null
    var router: IEditableLayersListRouter? = null
    /**
     * Held weakly, so reloads and progress updates are skipped once the view is gone.
     */
    var view: WeakReference<IEditableLayersListView>? = null

    /**
     * Read live from accessory.uiData, so after items is reassigned, later reads see the new list.
     */
    private val items: List<EditableLayersListEntity.Item>
        get() = accessory.uiData.items

    override fun editableLayersListViewDidLoad() {
        // Without an interactor the list loads empty and the view still reloads.
        val layers = interactor?.editableLayersListInteractorGetLayers(accessory.geometryType) ?: emptyList()
        accessory.uiData.items = layers.map { layer ->
            EditableLayersListEntity.Item(layer.name ?: "", EditableLayersListEntity.Item.LayerData.Existing(layer)).apply {
                // Only the accessory's current layer starts selected, and that row is also marked
                // final.
                isSelected = layer == accessory.currentLayer
                isSelectedDone = isSelected
            }
        }
        view?.get()?.editableLayersListReload()
    }

    override fun editableLayersListViewBackDidTap() {
        close()
    }

    override fun editableLayersListItemDidClick(item: EditableLayersListEntity.Item) {
        // The New row is the one being named, so clicking it selects nothing.
        val layerData = item.layerData as? EditableLayersListEntity.Item.LayerData.Existing ?: return
        select(layerData.layer)
    }

    override fun editableLayersListSettingsDidClick(item: EditableLayersListEntity.Item) {
        val layerData = item.layerData as? EditableLayersListEntity.Item.LayerData.Existing ?: return
        router?.editableLayersListRouterPresentSettings(layerData.layer, accessory.intentUpgrade)
    }

    override fun editableLayersListViewAddFromDataDidTap() {
        router?.editableLayersListRouterPresentAddFromData(accessory.geometryType, accessory.intentUpgrade)
    }

    /**
     * Adds a row to name the new layer in; it takes the choice from the other rows.
     */
    override fun editableLayersListViewCreateNewDidTap() {
        // Only one New row may exist, so a second tap does nothing.
        if (items.any { it.layerData is EditableLayersListEntity.Item.LayerData.New }) return
        val activity = view?.get()?.editableLayersListFragment?.castActivity
        // Comparing with true makes a null interactor count as having no permission.
        if (interactor?.editableLayersListInteractorHasWritePermissions(activity) != true) {
            router?.editableLayersListRouterPresentErrorMessage(ADE.getString(R.string.msg_no_storage_permission))
            return
        }
        // The new row takes the selection, so every other row is cleared first.
        items.forEach { it.isSelected = false }
        val newItem = EditableLayersListEntity.Item("", EditableLayersListEntity.Item.LayerData.New()).apply {
            isSelected = true
        }
        // Builds a new list with the New row last instead of changing the old one.
        accessory.uiData.items = items + newItem
        view?.get()?.editableLayersListReload()
    }

    /**
     * Creates the layer with the typed name, adds it to the project and picks it.
     */
    override fun editableLayersListDoneDidTap(name: String) {
        val newItem = items.firstOrNull { it.layerData is EditableLayersListEntity.Item.LayerData.New } ?: return
        // isSelectedDone is set before creation starts, so a second Done tap during creation is
        // ignored; a failure clears it again.
        if (newItem.isSelectedDone) return
        val interactor = interactor ?: return
        // Surrounding spaces are dropped before the checks, so "  Roads " is checked and saved as
        // "Roads".
        val layerName = name.trim()
        val check = interactor.editableLayersListInteractorCheck(layerName)
        if (!check.isValid) {
            router?.editableLayersListRouterPresentErrorMessage(
                check.message?.description ?: ADE.getString(R.string.msg_failed_create_layer)
            )
            return
        }
        // The match ignores case, so "roads" is rejected when "Roads" exists; the New row is
        // excluded so its own old name cannot clash.
        if (items.any { it !== newItem && it.name.equals(layerName, ignoreCase = true) }) {
            router?.editableLayersListRouterPresentErrorMessage(ADE.getString(R.string.msg_layer_name_exists))
            return
        }
        // Name and the final flag are set before the asynchronous call, which is what blocks
        // repeated Done taps.
        newItem.name = layerName
        newItem.isSelectedDone = true
        view?.get()?.editableLayersListViewSetProgressHidden(false)
        interactor.editableLayersListInteractorCreateNewLayer(
            layerName,
            accessory.geometryType,
            accessory.type == EditableLayersList.TRACK
        ) { legendLayer ->
            view?.get()?.editableLayersListViewSetProgressHidden(true)
            if (legendLayer == null) {
                // Clearing the flag lets the user fix the name and tap Done again.
                newItem.isSelectedDone = false
                router?.editableLayersListRouterPresentErrorMessage(ADE.getString(R.string.msg_failed_create_layer))
                return@editableLayersListInteractorCreateNewLayer
            }
            // The router adds the layer to the project; only then is it selected, or the list just
            // closes when the layer is not a GeoPackage layer.
            router?.editableLayersListRouterPresentAddCreateNewResult(legendLayer) {
                val layer = legendLayer.mapLayer as? GPKGMapLayer
                if (layer != null) select(layer) else close()
            }
        }
    }

    private fun select(layer: GPKGMapLayer) {
        // The output hears about the choice before the list closes, so the choice arrives ahead of
        // the dismissal.
        accessory.output?.get()?.editableLayersListOutputLayerDidSelect(layer)
        close()
    }

    private fun close() {
        router?.editableLayersListRouterPresentBack()
        accessory.output?.get()?.editableLayersListOutputDidDismiss()
    }
}
