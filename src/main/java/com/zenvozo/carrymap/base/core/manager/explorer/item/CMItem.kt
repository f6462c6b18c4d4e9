/*
 * Wraps a cmf2 file source as an explorer item that can be shared, dated, locked or unlocked by
 * password, described, logged and turned into a map layer. Most members go through the
 * synchronized getCmf, which caches one CMFile per last-modified time and opens it with the device
 * ID and the password SecurityManager stored for this uid and time. galleryInfo, set by the
 * Builder from GalleryManager or later by a background catalog search started in createLayers,
 * overrides name, description and preview. It also pushes its title and description into the layer
 * observables. Preview and logo loading fall back to a branded bitmap resource on failure.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.bitmap.BitmapSize
import com.zenvozo.ade.core.util.bitmap.BitmapUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.manager.clouds.gallery.GalleryInfoModel
import com.zenvozo.carrymap.base.core.manager.clouds.gallery.GalleryManager
import com.zenvozo.carrymap.base.core.manager.explorer.PreviewManager
import com.zenvozo.carrymap.base.core.manager.explorer.action.LockAction
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.CatalogManager
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.CatalogItem
import com.zenvozo.carrymap.base.core.manager.explorer.state.DeviceState
import com.zenvozo.carrymap.base.core.manager.explorer.state.TimeState
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder
import com.zenvozo.carrymap.controls.core.explorer2.item.DateItem
import com.zenvozo.carrymap.controls.core.explorer2.item.Info
import com.zenvozo.carrymap.controls.core.explorer2.item.InfoItem
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import com.zenvozo.carrymap.controls.core.explorer2.item.LockedItem
import com.zenvozo.carrymap.controls.core.explorer2.item.LogoItem
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer
import com.zenvozo.carrymap.controls.core.security.SecurityManager
import com.zenvozo.carrymap.controls.core.security.model.Password
import com.zenvozo.carrymap.controls.core.state.State
import com.zenvozo.carrymap.sdk.SDKObservable
import com.zenvozo.carrymap.sdk.cmf.AccessException
import com.zenvozo.carrymap.sdk.cmf.CMFile
import com.zenvozo.carrymap.sdk.cmf.CMMapLayer
import com.zenvozo.threading.BackgroundThread
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * The constructor is protected, so outside subclasses instances come from Builder.build, which
 * guarantees a FileSource.
 */
open class CMItem protected constructor(source: Source): ItemImpl(source),
    ShareItem, DateItem, LockedItem, InfoItem, LayerItem, LogoItem {

    companion object {
        /**
         * Matched case-insensitively against Source.type in Builder.isSuitable.
         */
        const val TYPE = "cmf2"
    }

    /**
     * Both observables are assigned only in createLayers; before that, setting galleryInfo updates
     * no layer.
     */
    private var titleObs: SDKObservable<String>? = null
    private var descriptionObs: SDKObservable<String>? = null

    /**
     * Excluded from serialization; getCmf rebuilds it on demand. Only getCmf assigns it.
     */
    @Transient
    private var cmf: CMFile? = null
    /**
     * Last-modified time of the file when it was last opened; it is both the cache key in getCmf
     * and the time the stored password is looked up with.
     */
    private var modifyTime: Long? = null
    var galleryInfo: GalleryInfoModel? = null
        set(value) {
            // A null model or a null name keeps the observable's current value. For example, a
            // model named "City" re-sends "City", and null re-sends whatever title is already
            // shown.
            field = value
            titleObs?.let {
                val title = value?.name ?: it.currentValue
                it.accept(title, true)
            }
            descriptionObs?.let {
                val description = if (value == null || value.description == null) it.currentValue else value.description
                it.accept(description, true)
            }
        }

    /**
     * Safe to cast only because Builder wraps every source in a FileSource.
     */
    private val fileSource: FileSource
        get() = source as FileSource

    val file: File
        get() = fileSource.file

    override val description: CharSequence
        get() {
            return try {
                // Gallery text wins over the file's own map name; any exception while opening the
                // file yields an empty string.
                galleryInfo?.let { return it.description }
                val cmf = getCmf()
                val description: CharSequence = when {
                    cmf != null && cmf.mapName != null -> cmf.mapName
                    else -> super.description ?: source.name
                }
                description
            } catch (e: Exception) {
                ""
            }
        }

    override val state: State?
        get() {
            // A file that cannot be opened has no state.
            getCmf()?.let {
                // Limited access maps each reason to a state. Date reasons give TimeState, a wrong
                // device gives DeviceState, and a wrong password offers UnlockAction.
                if (it.openState == CMFile.OpenState.LIMITED_ACCESS) {
                    return when(it.reason) {
                        AccessException.Reason.START_DATE, AccessException.Reason.EXPIRED_DATE -> TimeState()
                        AccessException.Reason.INVALID_DEVICE_ID -> DeviceState()
                        AccessException.Reason.INVALID_PASSWORD -> UnlockAction()
                    }
                }

                // An openable file that is still password-protected offers LockAction.
                if(it.isProtectedByPassword)
                    return LockAction()
            }

            return null
        }

    override val shareType: String
        get() = "file"

    override val name: CharSequence
        get() {
            val foregroundColor = ADE.getColor(R.color.text_gray_light)
            // With gallery info the gallery name is shown; otherwise the file name is shown, both
            // with the light gray accent colour.
            return galleryInfo?.run { fileSource.getSpannableGalleryName(this.name, foregroundColor) }
                ?: fileSource.getSpannableName(foregroundColor)
        }

    /**
     * Makes up to three attempts with a one-second sleep between them, so the calling thread can
     * block for about two seconds before the fallback.
     */
    override fun loadPreview(width: Int, height: Int): Preview {
        var tries = 1
        while (tries <= 3) {
            try {
                return loadImpl(width, height)
            } catch (e: Exception) {
            }

            if(tries == 3)
                break

            try {
                Thread.sleep(1000)
            } catch (e1: Exception) {
            }

            tries++
        }

        val size = BitmapSize(width, height)
        // Assumes the ADE context is this app's Application. The brand catalog supplies the
        // placeholder resource, and the true flag marks the preview as a fallback.
        val res = (ADE.getContext() as Application).brendData.catalog.cmfRID
        val bmp = BitmapUtils.decodeSampled(ADE.getResources(), res, size)
        return Preview(bmp, true)
    }

    override fun createLayers(): List<LegendLayer> {
        // Checked first so a missing file reports FileNotFoundException rather than a generic
        // IOException.
        if(!file.exists())
            throw FileNotFoundException()

        // Forces a reopen so modifyTime matches the file on disk before the password is looked up
        // with it.
        val cmf = getCmf(true) ?: throw IOException()
        val modifyTime = this.modifyTime ?: throw IOException()

        // Called before any layer is built, so a limited-access file stops here.
        cmf.assertLimitedAccess()
        val securityManager = SecurityManager()

        val deviceID = securityManager.deviceID
        val password = securityManager.getPassword(fileSource.uid, modifyTime)

        val layer = CMMapLayer(file.absolutePath, deviceID.label, password.toString(), false)
        // Kept so later galleryInfo changes reach this layer.
        titleObs = layer.titleObservable
        descriptionObs = layer.descriptionObservable
        val name = layer.name ?: fileSource.name
        val impl = LegendLayerImpl(fileSource, layer, name, this.name.toString())
        titleObs?.let {
            // Title falls back from the gallery name to the layer name to the source name.
            val title = if (galleryInfo == null || galleryInfo!!.name == null) name else galleryInfo!!.name
            it.accept(title!!, true)
        }
        descriptionObs?.let {
            // Description falls back to the item's display name.
            val description = if (galleryInfo == null || galleryInfo!!.description == null) this.name.toString() else galleryInfo!!.description
            it.accept(description!!, true)
        }

        // Ищем его в галерее, чтобы вытащить данные
        if(galleryInfo == null)
            // Runs in the background, so the list is returned before gallery data arrive; the
            // galleryInfo setter then updates the observables.
            loadGalleryInfo()

        return listOf(impl)
    }

    /**
     * Copies the file's metadata into an Info; throws IOException when the file cannot be opened.
     */
    override fun loadInfo(): Info? {
        val cmf = getCmf()
        cmf?.let {
            val info = Info(it.mapName)
            info.publisher = it.publisher
            info.author = it.author
            info.company = it.company
            info.email = it.email
            info.url = it.url
            info.additionalInfo = it.additionalInfo

            return info
        }

        throw IOException()
    }

    override fun lock(): Boolean {
        // Only password-protected files can be locked.
        if(!isProtectedByPassword())
            return false

        getCmf(true)?.let {
            // Already denied by password counts as locked.
            if(it.isDenyAccessByPassword)
                return true

            if(it.lock()) {
                // Clearing the stored password keeps getCmf from reopening the file unlocked.
                SecurityManager().putPassword(fileSource.uid, null)
                return true
            }
            return false
        }

        // A file that fails to open after the protection check is reported as locked.
        return true
    }

    override fun unlock(query: String): Boolean {
        // Reads the cached field directly, so an item whose file was never opened returns true
        // without checking the query.
        if(cmf == null || !isProtectedByPassword())
            return true

        val cmf = getCmf(true)
        modifyTime?.let {
            // The password is derived from the query and the last-modified time, so it matches how
            // getCmf later looks it up.
            val password = Password.cmf(query, it)

            if(cmf != null && cmf.unlock(password.toString())) {
                // Stored so later opens in getCmf are unlocked automatically.
                SecurityManager().putPassword(fileSource.uid, password)
                return true
            }

            return false
        }

        return true
    }

    private fun loadGalleryInfo() {
        // The catalog is read on a background thread; the setter therefore runs on that thread.
        BackgroundThread.getInstance().post {
            val catalogManager = CatalogManager(ADE.getContext())
            val catalog = catalogManager.readCatalog()
            if(catalog != null) {
                updateGalleryInfo(catalog.items)
            }
        }
    }

    private fun updateGalleryInfo(catalogItems: List<CatalogItem>) {
        // Depth-first search over nested catalog items by exact file name; each match is stored in
        // GalleryManager and assigned, so the last match wins.
        for (catalogItem in catalogItems) {
            val fileSource = fileSource
            if(fileSource.file.name == catalogItem.name) {
                val galleryInfo = GalleryInfoModel(catalogItem.title, catalogItem.details, catalogItem.thumbnailId)
                GalleryManager.put(this, galleryInfo)
                this.galleryInfo = galleryInfo
            } else if(catalogItem.items.isNotEmpty()) {
                updateGalleryInfo(catalogItem.items)
            }
        }
    }

    private fun isProtectedByPassword(): Boolean {
        return getCmf()?.isProtectedByPassword ?: false
    }

    private fun loadImpl(width: Int, height: Int): Preview {
        val bmp =
            if(galleryInfo != null) PreviewManager.obtainImage(ADE.getContext(), galleryInfo!!.thumbnailId, galleryInfo!!.thumbnailId, width, height)
            else getCmf()?.getPreview(width, height)

        return Preview(bmp, false)
    }

    @Synchronized
    private fun getCmf(): CMFile? {
        return getCmf(false)
    }

    @Synchronized
    private fun getCmf(needsUpdate: Boolean): CMFile? {
        val file = file
        // A missing file drops the cache.
        if(!file.exists()) {
            cmf = null
            return cmf
        }

        if(cmf != null) {
            val fileModifyTime = file.lastModified()
            modifyTime?.let {
                // Returns the cached file only when the file is unchanged and no refresh is
                // forced. For example, a cached time of 1000 and a current time of 1000 reuse the
                // cache, while 2000 reopens it.
                if(fileModifyTime == it && !needsUpdate)
                    return cmf
            }
        }

        try {
            val fileModifyTime = file.lastModified()
            // Recorded before opening, so the time is updated even if the open then fails.
            modifyTime = fileModifyTime

            val securityManager = SecurityManager()
            val deviceID = securityManager.deviceID
            val password = securityManager.getPassword(fileSource.uid, fileModifyTime)

            cmf = CMFile(file, deviceID.label, password.toString())
        } catch(e: Exception ) {
            // Any failure to open leaves the cache empty and returns null.
            cmf = null
        }

        return cmf
    }

    override val startDate: Long?
        get() {
            // Null when the file cannot be opened.
            return getCmf()?.startDate
        }

    override val expireDate: Long?
        get() {
            return getCmf()?.expireDate
        }

    override fun loadLogo(width: Int, height: Int): Preview {
        return try {
            // Only exceptions trigger the fallback; a file that cannot be opened yields a Preview
            // with no bitmap and the flag false.
            val logo = getCmf()?.logo
            Preview(logo, false)
        } catch (e: Exception) {
            val size = BitmapSize(width, height)
            val res = (ADE.getContext() as Application).brendData.catalog.cmfRID
            val bmp = BitmapUtils.decodeSampled(ADE.getResources(), res, size)
            Preview(bmp, true)
        }
    }

    /**
     * A static format check that uses neither the cache nor the stored password.
     */
    val isValidCmf: Boolean
        get() {
            return try {
                if(!file.exists()) false
                else CMFile.isValidCmf(file)
            } catch (e: Exception) {
                false
            }
        }

    class Builder: ItemBuilder {
        private val serialVersionUID = -3654580429776973151L

        override fun isSuitable(source: Source?): Boolean {
            // A null source is never suitable.
            return TYPE.equals(source?.type, ignoreCase = true)
        }

        override fun build(source: Source): CMItem {
            // Throws IllegalArgumentException for an unsuitable source.
            require(isSuitable(source))
            val fileSource = if(source is FileSource) source else FileSource(source)

            // Ищем его в галерее, чтобы вытащить данные
            val item = CMItem(fileSource)
            // Cached gallery data, looked up by source name, are applied before the item is
            // returned.
            val galleryInfo = GalleryManager.get(item.source.name)
            if(galleryInfo != null)
                item.galleryInfo = galleryInfo

            return item
        }
    }
}
