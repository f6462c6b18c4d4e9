package com.zenvozo.carrymap.controls.core.explorer2.item

import android.graphics.BitmapFactory
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.controls.core.explorer2.source.Source

/**
 * Item that holds other items. Its preview is the given drawable resource, none when 0.
 */
abstract class Directory(source: Source, private val thumbnailRes: Int) : ItemImpl(source) {

    override val isDirectory: Boolean
        get() = true

    @Throws(InterruptedException::class)
    override fun loadPreview(width: Int, height: Int): Preview {
        // Resource 0 is never decoded; the preview then has a null bitmap but still counts as a
        // thumbnail.
        val bitmap = if (thumbnailRes == 0) null else BitmapFactory.decodeResource(ADE.getResources(), thumbnailRes)
        return Preview(bitmap, true)
    }
}
