/*
 * Wraps an mbtiles file source as an explorer item that is shared as a file and turned into a
 * single Mapbox tiles legend layer. A lazily created MapboxTileService is validated before a layer
 * or preview is made. The preview renders the whole extent into a bitmap, retrying before it falls
 * back to a bundled drawable.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.bitmap.BitmapSize
import com.zenvozo.ade.core.util.bitmap.BitmapUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer
import com.zenvozo.carrymap.sdk.SDK
import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.carrymap.sdk.services.mapboxtile.MapboxTileService
import com.zenvozo.carrymap.sdk.services.mapboxtile.MapboxTilesMapLayer
import java.io.File
import java.io.IOException
import java.util.HashMap

class MBTilesItem(source: Source): ItemImpl(source),
    ShareItem, LayerItem {

    companion object {
        const val TYPE = "mbtiles"
    }

    override val shareType: String
        get() = "file"

    override val source: FileSource
        get() = super.source as FileSource

    val file: File
        get() = source.file

    /**
     * Created once on first access and never reset, so later calls reuse the same service for this
     * path.
     */
    private var _service: MapboxTileService? = null
    private val service: MapboxTileService?
        get() {
            if(_service == null)
                _service = MapboxTileService(file.absolutePath)

            return _service
        }

    /**
     * Null when the service has no native handle, reports itself invalid, or has a non-positive
     * tile width or height.
     */
    private val validService: MapboxTileService?
        get() {
            service?.run {
                if (handle == 0L)
                    return null

                if (!isValid)
                    return null

                if(tileWidth <= 0 || tileHeight <= 0)
                    return null

                return this
            }

            return null
        }

    override val name: CharSequence
        get() = source.getSpannableName(ADE.getColor(R.color.text_gray_light))

    override fun createLayers(): List<LegendLayer> {
        // An invalid file is reported as IOException before any layer is built.
        if(validService == null)
            throw IOException()

        // The layer opens the file separately from the cached service.
        val layer = MapboxTilesMapLayer(file.absolutePath)
        val name = layer.name ?: source.name
        // Title is the layer's own name or else the file name; the description is the display
        // name.
        layer.titleObservable.accept(name, true)
        layer.descriptionObservable.accept(this.name.toString(), true)

        return listOf(LegendLayerImpl(source, layer, name, this.name.toString()))
    }

    private fun loadPreviewImpl(width: Int, height: Int): Preview {
        val service = validService
        // A missing or invalid service throws here, so loadPreview retries it.
        val imageService = service?.toImageService(1.0) ?: throw Exception()

        val envelope = imageService.fullExtent
        // Requests the full extent in the service's own spatial reference at the device density,
        // passing empty arrays and an empty map.
        val bmp = imageService.requestImage(
            envelope, imageService.spatialReference,
            SDK.getDensityDpi(), width, height,
            IntArray(0), HashMap(), arrayOf(), TrackCancel()
        )

        return Preview(bmp, false)
    }

    override fun loadPreview(width: Int, height: Int): Preview {
        var tries = 0
        // Makes three attempts, counted 0 to 2, with a one-second sleep between them, so the
        // calling thread can block for about two seconds.
        while(tries < 3) {
            try {
                return loadPreviewImpl(width, height)
            } catch (e: Exception) {
            }

            if (tries == 2)
                break

            try {
                Thread.sleep(1000)
            } catch (e3: Exception) {
            }

            tries++
        }

        val size = BitmapSize(width, height)
        // The bundled mbtiles icon is used as the fallback, flagged true.
        val bmp = BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.img_catalog_file_mbtiles, size)
        return Preview(bmp, true)
    }

    class Builder: ItemBuilder {
        override fun isSuitable(source: Source): Boolean {
            return TYPE.equals(source.type, ignoreCase = true)
        }

        override fun build(source: Source): MBTilesItem? {
            // Returns null for an unsuitable source instead of throwing as CMItem.Builder does.
            if(!isSuitable(source)) return null
            val fileSource = if(source is FileSource) source else FileSource(source)

            return MBTilesItem(fileSource)
        }
    }
}
