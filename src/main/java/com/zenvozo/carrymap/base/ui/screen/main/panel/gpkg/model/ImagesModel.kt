package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

import com.zenvozo.carrymap.images.model.ImageItem

/**
 * The images attached to a feature.
 */
class ImagesModel(
    val photoList: List<ImageItem>,
    val isPreview: Boolean,
    val isReadOnly: Boolean,
) : ListItemModel()
