package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.presenter

import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.entity.EditableLayersListEntity

/**
 * What the user does in the list of editable layers.
 */
interface IEditableLayersListViewHandler {
    fun editableLayersListViewDidLoad()
    fun editableLayersListViewBackDidTap()
    fun editableLayersListItemDidClick(item: EditableLayersListEntity.Item)
    fun editableLayersListSettingsDidClick(item: EditableLayersListEntity.Item)
    fun editableLayersListViewAddFromDataDidTap()
    /**
     * Adds a row to name a new layer in; Done then creates the layer.
     */
    fun editableLayersListViewCreateNewDidTap()
    /** The name typed for the new layer is confirmed. */
    fun editableLayersListDoneDidTap(name: String)
}
