package com.zenvozo.camera.domain

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zenvozo.camera.R
import com.zenvozo.camera.presentation.CameraActivity
import java.io.File

/**
 * Lets the user take or pick photos and videos (or any file) as the input asks, and hands the
 * outcome to the completion on the main thread: the app's camera when camera settings are given
 * for media, else the gallery or file app. Photos are turned upright and checked against the
 * input's limits.
 */
object DEMediaPicker {

    private const val FRAGMENT_TAG = "DEMediaPicker"

    @JvmStatic
    fun present(activity: Activity?, input: DEMediaPickerInput, completion: (DEMediaResult) -> Unit) {
        val host = activity as? FragmentActivity
        if (host == null || host.isFinishing) {
            completion(DEMediaResult.Failed())
            return
        }
        val fragment = PickerFragment()
        fragment.input = input
        fragment.completion = completion
        host.supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
    }

    /**
     * A fragment without a view that starts the camera or gallery and receives its result.
     */
    @Suppress("DEPRECATION")
    class PickerFragment : Fragment() {

        internal var input: DEMediaPickerInput? = null
        internal var completion: ((DEMediaResult) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val input = input
            // Made again by the system after the app was gone: nobody waits for the result.
            if (input == null || completion == null) {
                remove()
                return
            }
            if (savedInstanceState == null) start(input)
        }

        private fun start(input: DEMediaPickerInput) {
            val type = input.type
            val camera = input.cameraSettings
            val gallery = input.gallerySettings
            when {
                type is DEMediaPickerInput.PickerInputType.MEDIA && camera is DECameraSettings.DevelopedModule ->
                    openCamera(type, camera, gallery)
                gallery != null || type is DEMediaPickerInput.PickerInputType.ANY_FILE ->
                    openGallery(type, gallery ?: DEGallerySettings())
                else -> finish(DEMediaResult.Failed())
            }
        }

        private fun openCamera(
            type: DEMediaPickerInput.PickerInputType.MEDIA,
            settings: DECameraSettings.DevelopedModule,
            gallery: DEGallerySettings?
        ) {
            val activity = requireActivity()
            if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                finish(DEMediaResult.CameraNotFound())
                return
            }
            val folder = File(activity.cacheDir, "camera").apply { mkdirs() }
            val name = System.currentTimeMillis().toString()
            val intent = Intent(activity, CameraActivity::class.java)
            type.types.forEach { mediaType ->
                val extension = if (mediaType == DEMediaType.Video) DEMediaUtils.VideoExtension else "jpg"
                intent.putExtra(mediaType.cameraMode.intentKey, File(folder, "$name.$extension").path)
            }
            (settings.ridContainer ?: CameraRIDContainer.shared)?.let {
                intent.putExtra(CameraActivity.INTENT_KEY_RID_CONTAINER, it)
            }
            gallery?.let { intent.putExtra(CameraActivity.INTENT_KEY_GALLERY_SETTINGS, it) }
            startActivityForResult(intent, DEMediaRequest.camera.startCode)
        }

        private fun galleryRequest(type: DEMediaPickerInput.PickerInputType): DEMediaRequest.Legacy =
            if (type is DEMediaPickerInput.PickerInputType.ANY_FILE) DEMediaRequest.fromDocumentPicker
            else DEMediaRequest.legacyFromGallery

        private fun openGallery(type: DEMediaPickerInput.PickerInputType, settings: DEGallerySettings) {
            val activity = requireActivity()
            val request = galleryRequest(type)
            val permissions = settings.permissionsToCheck.toAndroid()
            if (!DEMediaUtils.checkPermissions(permissions, activity)) {
                requestPermissions(permissions, request.permissionCode)
                return
            }
            val intent = DEGalleryIntentBuilder(activity, type, settings).build()
            if (intent == null) {
                Toast.makeText(activity, R.string.camera_not_found_gallery_application, Toast.LENGTH_LONG).show()
                finish(DEMediaResult.Failed())
                return
            }
            startActivityForResult(intent, request.startCode)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            val input = input ?: return
            if (requestCode != galleryRequest(input.type).permissionCode) return
            val denied = permissions.indices.firstOrNull { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
            if (denied == null && permissions.isNotEmpty()) {
                openGallery(input.type, input.gallerySettings ?: DEGallerySettings())
            } else {
                val permission = denied?.let { DEMediaPermission.create(permissions[it]) }
                finish(DEMediaResult.PermissionDenied(permission ?: DEMediaPermission.READ_EXTERNAL_STORAGE))
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            val input = input ?: return
            when (requestCode) {
                DEMediaRequest.camera.startCode -> {
                    val result = data?.getSerializableExtra(CameraActivity.INTENT_KEY_RESULT) as? DEMediaResult
                        ?: DEMediaResult.Cancelled()
                    if (result is DEMediaResult.Success) process(result) else finish(result)
                }
                galleryRequest(input.type).startCode -> {
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        finish(DEMediaResult.Cancelled())
                    } else {
                        copyPicked(data, input.gallerySettings?.selection)
                    }
                }
            }
        }

        /**
         * Copies the picked files into the app, as many as the selection allows; the others
         * count as ignored.
         */
        private fun copyPicked(data: Intent, selection: DEGallerySettings.Selection?) {
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                data.data?.let { uris.add(it) }
            }
            val limit = when (selection) {
                is DEGallerySettings.Selection.Multi -> selection.limit ?: uris.size
                else -> 1
            }
            Thread {
                val files = uris.take(limit).mapNotNull {
                    try {
                        CameraEntity.GetGalleryFileTask.copy(it)
                    } catch (e: Exception) {
                        null
                    }
                }
                val ignored = uris.size - files.size
                Handler(Looper.getMainLooper()).post {
                    if (files.isEmpty()) {
                        finish(DEMediaResult.Failed())
                    } else {
                        process(DEMediaResult.Success(files.map { DEMediaResult.Success.Item(it) }, ignored))
                    }
                }
            }.start()
        }

        /**
         * Turns the photos upright one after another and checks them against the limits; a photo
         * that fails keeps the exception with its item.
         */
        private fun process(result: DEMediaResult.Success) {
            val limits = input?.limits?.toSet() ?: emptySet()
            val items = ArrayList<DEMediaResult.Success.Item>()
            fun next(index: Int) {
                if (index >= result.items.size) {
                    finish(DEMediaResult.Success(items, result.ignoredCount))
                    return
                }
                val item = result.items[index]
                val file = (item.fileInput as? com.zenvozo.ade.core.util.file.FileInput.FromFilePath)?.file
                if (item.type != DEMediaType.Photo || file == null) {
                    items.add(item)
                    next(index + 1)
                    return
                }
                val task = DEFixRotationTask()
                task.limits = limits
                task.execute(file) { newFile, _, exception ->
                    if (exception is OutOfMemoryException) {
                        finish(DEMediaResult.MemoryOutOfBounds())
                        return@execute
                    }
                    val newItem = DEMediaResult.Success.Item(newFile, DEMediaType.Photo)
                    newItem.exception = exception
                    items.add(newItem)
                    next(index + 1)
                }
            }
            next(0)
        }

        private fun finish(result: DEMediaResult) {
            val completion = completion
            this.completion = null
            input = null
            completion?.invoke(result)
            remove()
        }

        private fun remove() {
            if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
