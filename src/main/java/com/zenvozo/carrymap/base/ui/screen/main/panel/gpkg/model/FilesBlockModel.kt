package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

/**
 * The files other than images attached to a feature.
 */
class FilesBlockModel(
    val fileList: List<GpkgAttachFile>,
    val isPreview: Boolean,
    val isReadOnly: Boolean,
) : ListItemModel()
