/*
 * Represents one file attached to a map feature, either already stored in the feature class's
 * attachment table or picked and not yet saved. The row constructor reads name and MIME type from
 * the stored row. The FileInput constructor takes them from the picked file and leaves oid at -1.
 * Previews come from the file itself for new items and from an AttachmentsRepo over the feature
 * class otherwise; each repo is disposed when its call ends. Equality and hashing rest on oid and
 * display name.
 */
package com.zenvozo.carrymap.base.core.manager.attachment.model

import android.graphics.Bitmap

import com.zenvozo.ade.core.util.bitmap.BitmapSize
import com.zenvozo.ade.core.util.bitmap.BitmapUtils
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.carrymap.base.ui.screen.attachment.AttachmentsRepo
import com.zenvozo.carrymap.sdk.IDisposable
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geodatabase.Attachments
import com.zenvozo.carrymap.sdk.geodatabase.Row
import com.zenvozo.carrymap.sdk.geodatabase.row.attach.AttachRow
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.carrymap.sdk.map.layer.MapLayer

/**
 * Прикрепленный файл
 */
class AttachItem : com.zenvozo.carrymap.base.core.manager.attachment.model.IAttachmentItem {
    /**
     * True both for a picked file and for the empty attachment built from a null row; rowPreview
     * and getAttachRow then skip any database lookup.
     */
    private val _isNew: Boolean //true - если новый файл
    private val _fileInput: FileInput? //инфа о новом файле
    private val _detectRow: DetectRow? //запись с инфой о слое и row

    private val _name: String? //имя файла

    val fileInput: FileInput?
        get() = _fileInput

    private val _contentType: String? //CONTENT_TYPE


    var oid:Long=0
    /**
     * Falls back to the attachment's own oid when there is no detect row.
     */
    val featureOID: Long
        get() = if (_detectRow != null) _detectRow.oid else oid

    val mapLayer: MapLayer?
        get() = if (_detectRow != null) _detectRow.detectable as? MapLayer else null

    /**
     * Null when there is no detect row or when its layer is not a FeatureLayer.
     */
    val featureLayer: FeatureLayer?
        get() = (if (_detectRow != null) _detectRow.layer else null) as? FeatureLayer

    /**конструктор для уже приложенного файла*/
    constructor(detectRow: DetectRow?, attachRow: Row?) {
        _detectRow = detectRow
        _fileInput = null
        if (attachRow == null) {
            //пустое прикрепление
            oid = -1
            _name = null
            _contentType = null
            _isNew = true
        } else {
            oid = attachRow.oid
            // These casts throw if the field is null or not a String.
            _name = attachRow.getValue(AttachRow.Fields.ATT_NAME) as String
            _contentType = attachRow.getValue(AttachRow.Fields.CONTENT_TYPE) as String
            _isNew = false
        }
    }

    /**конструктор для нового прикрепления*/
    constructor(detectRow: DetectRow?, fileInput: FileInput) {
        oid = -1
        _fileInput = fileInput
        _detectRow = detectRow
        _name = fileInput.attachmentInput.name
        _isNew = true
        _contentType = fileInput.mimeType
    }

    val contentType: String
        get() = _contentType.orEmpty()

    /**
     * When getFileName yields null, the raw stored name is used, and !! throws if that is null
     * too, as on an empty attachment.
     */
    override val name: String
        get() = FileUtils.getFileName(_name) ?: _name!!

    /** Path of a file picked to be attached and not stored yet; null otherwise. */
    val filePath: String?
        get() = (_fileInput as? FileInput.FromFilePath)?.file?.absolutePath

    /** Attachments of GeoPackage features can be deleted; those inside maps cannot. */
    val isEditable: Boolean
        get() = mapLayer is GPKGMapLayer

    /** Pictures and videos show among the media; other files open in another application. */
    override val actionType: IAttachmentItem.ActionType
        get() = if (contentType.startsWith(IMAGE) || contentType.startsWith(VIDEO)) IAttachmentItem.ActionType.ACTION_OPEN_IMAGE
        else IAttachmentItem.ActionType.ACTION_OPEN_FILE

    /**
     * For example, featureOID 12, oid 5 and name a.jpg give attachment:12:5:a.jpg.
     */
    override val cacheKey: String
        get() = "attachment:$featureOID:$oid:$name"

    /** The picture itself: from the file when not stored yet, else the stored preview. */
    override fun getBitmap(layer: FeatureLayer?, bitmapSize: BitmapSize): Bitmap? {
        if (!contentType.startsWith(IMAGE)) return null
        // Unsaved files are decoded at the requested size without touching the database.
        _fileInput?.let { return BitmapUtils.decodeSampled(it, bitmapSize) }
        val featureClass = layer?.featureClass ?: return null
        val repo = AttachmentsRepo(featureClass)
        try {
            return repo.tryGetPreview(oid)
        } finally {
            repo.dispose()
        }
    }

    val rowPreview: Pair<Boolean, Bitmap?>
        get() {
            // The first value tells whether a stored preview was looked up; unsaved and empty
            // items skip the lookup.
            if (_isNew)
                return Pair(false, null)

            val disposable= ArrayList<IDisposable>()
            try {
                val fc = featureLayer?.featureClass
                if (fc == null)
                    // Thrown only to reach the shared catch, so a missing feature class also
                    // yields Pair(true, null).
                    throw Exception()

                disposable+=fc


                val repo =AttachmentsRepo(fc)
                disposable+=repo

                return Pair(true, repo.tryGetPreview(this.oid))
            } catch (e: Exception) {
            } finally {
                // Runs after tryGetPreview has produced the bitmap, and disposes both the feature
                // class and the repo.
                disposable.forEach { it.dispose() }
            }
            return Pair(true, null)
        }

    /**получение записи с прикреплением (либо null если файл только готовиться к прикреплению)
     * [featureLayer] - слой объекта, к которому прикрепляем файл
     */
    fun getAttachRow(featureLayer: FeatureLayer): Row? {
        if (!_isNew) {
            val fc = featureLayer.featureClass
            val attachments = Attachments(fc, null)

            val item = attachments.getAttachment(this.oid, true)
            // Disposed right after the lookup; the returned row is the first element of the pair.
            attachments.dispose()

            if (item != null) {
                return item.first
            }
        }
        return null
    }

    override fun hashCode(): Int {
        // Folds the 64-bit oid into 32 bits; oid -1 gives 0, so all unsaved items share one hash.
        // Name is left out, so equal items still get equal hashes.
        return (oid xor (oid ushr 32)).toInt()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as AttachItem

        if (oid != that.oid) return false

        // Two unsaved items (oid -1) are equal whenever their display names match.
        return name == that.name
    }

    companion object {
        private const val serialVersionUID = 2399364199032092761L

        /**
         * These are MIME type prefixes matched with startsWith, so image/png counts as IMAGE.
         */
        const val AUDIO: String = "audio"
        const val VIDEO: String = "video"
        const val IMAGE: String = "image"

    }
}
