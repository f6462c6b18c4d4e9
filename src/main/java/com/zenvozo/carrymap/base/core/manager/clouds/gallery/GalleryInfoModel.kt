package com.zenvozo.carrymap.base.core.manager.clouds.gallery

import java.io.Serializable

/**
 * What the gallery says about one of its maps: the title, the description (empty when it gives
 * none) and the id of its picture.
 */
data class GalleryInfoModel(
    val name: String?,
    val description: String,
    val thumbnailId: String?,
) : Serializable
