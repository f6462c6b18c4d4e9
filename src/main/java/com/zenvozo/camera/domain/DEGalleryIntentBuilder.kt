/*
 * Builds an Android intent for picking media or any file from a picker input type and gallery
 * settings. For media on API 33+ with the system photo picker available, build returns an
 * ACTION_PICK_IMAGES intent, or a document picker when location is needed. Otherwise it falls back
 * to create, which tries lists of flag sets from most to least capable and drops flags in two
 * rounds until an intent passes. Any-file requests get an ACTION_OPEN_DOCUMENT chooser. Selection
 * and extra MIME types are read from the settings once, at construction.
 */
package com.zenvozo.camera.domain

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import com.zenvozo.camera.domain.DEGalleryIntentBuilder.Flags
import com.zenvozo.camera.domain.DEGallerySettings.Selection
import kotlin.math.min

internal class DEGalleryIntentBuilder(
    val activity: Activity,
    val type: DEMediaPickerInput.PickerInputType,
    gallerySettings: DEGallerySettings
) {
    val extraMimeTypes: Array<String> = gallerySettings.extraMimeTypes
    val selection: Selection = gallerySettings.selection

    companion object {

        fun setupExtraMimeTypes(
            galleryIntent: Intent,
            extraMimeTypes: Array<String>?
        ) {
            extraMimeTypes?.let {
                if (it.isNotEmpty()) {
                    galleryIntent.type = if (it.size == 1) it[0] else "*/*"
                    galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, it)
                }
            }
        }
    }

    /**
     * Each flag set describes one attempt in the create extension: the multi-select extra,
     * GET_CONTENT versus PICK, the MediaStore images URI as data, and whether a matching activity
     * must be found.
     */
    enum class Flags {
        MULTI_SELECT,
        ACTION_GET_CONTENT,
        EXTERNAL_CONTENT_URI,
        RESOLVE
    }

    fun build(): Intent? = when (type) {
        is DEMediaPickerInput.PickerInputType.MEDIA -> createMediaIntent(type.types, type.needsReadLocation)
        is DEMediaPickerInput.PickerInputType.ANY_FILE -> getFilePickerIntent(null)
    }

    private fun create(types: Set<DEMediaType>): Intent? {
        // Sets are tried in list order. They are mutable HashSets because later rounds remove
        // flags from them in place.
        val triesScheme: MutableList<HashSet<Flags>> = when (selection) {
            is Selection.Multi -> arrayListOf(
                hashSetOf(
                    Flags.MULTI_SELECT,
                    Flags.ACTION_GET_CONTENT,
                    Flags.EXTERNAL_CONTENT_URI,
                    Flags.RESOLVE
                ),
                hashSetOf(Flags.MULTI_SELECT, Flags.EXTERNAL_CONTENT_URI, Flags.RESOLVE),
                hashSetOf(Flags.EXTERNAL_CONTENT_URI, Flags.RESOLVE)
            )

            is Selection.Single -> arrayListOf(
                hashSetOf(Flags.EXTERNAL_CONTENT_URI, Flags.RESOLVE),
                hashSetOf(Flags.ACTION_GET_CONTENT, Flags.EXTERNAL_CONTENT_URI, Flags.RESOLVE)
            )
        }
        // Gives one intent type per requested media type, and duplicates collapse. Each type is
        // tried for every flag set.
        val imagePickingType = types.map { it.cameraMode.galleryType }.toSet()
        val intent = triesScheme.create(extraMimeTypes, imagePickingType, activity)
        if (intent != null) {
            return intent
        }

        // The removal is in place, so the third round runs without both EXTERNAL_CONTENT_URI and
        // RESOLVE.
        triesScheme.forEach { it.remove(Flags.EXTERNAL_CONTENT_URI) }
        val intent2 = triesScheme.create(extraMimeTypes, imagePickingType, activity)
        if (intent2 != null) {
            return intent2
        }

        // With RESOLVE gone, this round returns the first built intent unless the package manager
        // is null or there are no types.
        triesScheme.forEach { it.remove(Flags.RESOLVE) }
        val intent3 = triesScheme.create(extraMimeTypes, imagePickingType, activity)
        if (intent3 != null) {
            return intent3
        }

        return null
    }

    private fun createMediaIntent(
        types: Set<DEMediaType>,
        needsReadLocation: Boolean
    ): Intent? {
        // The photo picker path needs both the picker and API 33 or later; otherwise the
        // flag-based fallback at the end is used.
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable() &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ) {
            val visualMimeType: String? = if (types.contains(DEMediaType.Photo)
                && types.contains(DEMediaType.Video)
            ) {
                null // Chooser for photo and video (type must be nullable)
            } else {
                types.toGalleryTypes().first() // Single media type selection
            }
            // Multi caps the count at the platform maximum: limit 50 with a maximum of 100 gives
            // 50, and a null limit gives the maximum. Single gives 1.
            val maxItems: Int = selection.run {
                when (this) {
                    is Selection.Multi -> {
                        val maxLimit = MediaStore.getPickImagesMaxLimit()
                        val itemLimit: Int = limit ?: maxLimit
                        min(itemLimit, maxLimit)
                    }

                    is Selection.Single -> 1
                }
            }

            // Location requests go to the document picker instead, where maxItems is not used.
            if (needsReadLocation) {
                return getFilePickerIntent(visualMimeType)
            }

            val galleryIntent = Intent(
                MediaStore.ACTION_PICK_IMAGES
            ).apply {
                type = visualMimeType
                if (extraMimeTypes.isNotEmpty()) {
                    // Each gallery type string is used as a regular expression. Only extras it
                    // matches somewhere are kept, and the extra is omitted when none match.
                    val galleryTypes: List<Regex> = types.toGalleryTypes().map { it.toRegex() }
                    val extra = extraMimeTypes.filter { mime ->
                        galleryTypes.any { it.containsMatchIn(mime) }
                    }
                    if (extra.isNotEmpty()) {
                        putExtra(Intent.EXTRA_MIME_TYPES, extra.toTypedArray())
                    }
                }
                // The max extra is set only above one, so Single stays a single pick.
                if (maxItems > 1) {
                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems)
                }
            }

            return galleryIntent
        }

        // Null when every fallback round failed; otherwise the intent is wrapped in an untitled
        // chooser.
        return create(types)?.let { Intent.createChooser(it, null) }
    }

    private fun getFilePickerIntent(visualMimeType: String?): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            type = visualMimeType ?: "*/*"
            if (extraMimeTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes)
            }
            when (selection) {
                is Selection.Multi -> {
                    // Only an unlimited Multi gets EXTRA_ALLOW_MULTIPLE; a Multi with a limit gets
                    // no multiple-selection extra.
                    if (selection.limit == null) {
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }
                }

                is Selection.Single -> {}
            }
        }
        return Intent.createChooser(intent, null)
    }
}

/**
 * Builds one intent per flag set and type, in order, and returns the first that passes. Sets
 * without RESOLVE pass whenever a package manager exists; the rest need an activity matching
 * MATCH_DEFAULT_ONLY. Empty types or no match give null.
 */
private fun List<Set<Flags>>.create(
    mimeTypesFilter: Array<String>,
    types: Set<String>,
    activity: Activity
): Intent? {
    val packageManager = activity.packageManager
    for (tries in this) {
        for (type in types) {
            val intent = Intent().apply {
                this.type = type
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, tries.contains(Flags.MULTI_SELECT))
                if (mimeTypesFilter.isNotEmpty()) {
                    putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesFilter)
                }
                this.action = if (tries.contains(Flags.ACTION_GET_CONTENT)) {
                    Intent.ACTION_GET_CONTENT
                } else {
                    Intent.ACTION_PICK
                }
                if (tries.contains(Flags.EXTERNAL_CONTENT_URI)) {
                    this.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
            }
            if (!tries.contains(Flags.RESOLVE) && packageManager != null) {
                return intent
            }
            val availableActivity = packageManager?.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY
            )?.any()
            if (availableActivity == true) {
                return intent
            }
        }
    }
    return null
}
