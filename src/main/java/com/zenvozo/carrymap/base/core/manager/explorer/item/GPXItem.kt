/*
 * Library item for a source of type gpx, shown with a fixed GPX picture and shared as a file.
 * Builder accepts a source whose type is gpx in any letter case. It passes on a FileSource
 * unchanged and wraps any other source in one.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item

import com.zenvozo.ade.core.util.bitmap.BitmapSize
import com.zenvozo.ade.core.util.bitmap.BitmapUtils
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import java.io.File

/**
 * A GPX file in the library; it is opened by importing it into a GeoPackage.
 */
class GPXItem(source: FileSource) : ItemImpl(source), ShareItem {

    /**
     * The cast holds because the constructor accepts only a FileSource.
     */
    val file: File
        get() = (source as FileSource).file

    override val shareType: String
        get() = "file"

    override fun loadPreview(width: Int, height: Int): Preview {
        // The picture is decoded to suit the requested width and height on each call.
        val bitmap = BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.img_catalog_file_gpx, BitmapSize(width, height))
        return Preview(bitmap, true)
    }

    class Builder : ItemBuilder {
        /**
         * Example: a source of type "GPX" passes, because case is ignored.
         */
        override fun isSuitable(source: Source): Boolean = TYPE.equals(source.type, ignoreCase = true)

        override fun build(source: Source): GPXItem? {
            if (!isSuitable(source)) return null
            // Returns null for an unsuitable source so the factory can try other builders.
            return GPXItem(source as? FileSource ?: FileSource(source))
        }

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        const val TYPE = "gpx"
    }
}
