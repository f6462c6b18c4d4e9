/*
 * Which files the media picker accepts; only PHOTO carries a location-reading flag.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils

sealed class FileType {
    class PHOTO(val needsReadLocation: Boolean): FileType()
    class MEDIA: FileType()
    class ANY: FileType()
}
