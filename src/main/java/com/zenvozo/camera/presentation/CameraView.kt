/*
 * Shows a live camera preview on this surface. The view is its own holder callback: it starts the
 * preview once the surface exists and restarts it on each surface change. The camera can come from
 * the constructor, setCamera or refreshCamera. While the camera is null, every preview call is
 * skipped.
 */
package com.zenvozo.camera.presentation

import android.content.Context
import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

import java.io.IOException

class CameraView : SurfaceView,
    SurfaceHolder.Callback {

    private var camera: Camera? = null

    init {
        holder.addCallback(this)
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: IOException) {
            Log.d("View", "Error setting camera preview: " + e.message)
        } catch (e: RuntimeException) {
            Log.d("View", "Error setting camera preview: " + e.message)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        // Passes the current camera back in, so that same camera is stopped and restarted on the
        // changed surface.
        refreshCamera(camera)
    }

    constructor(context: Context, camera: Camera?) : super(context) {
        this.camera = camera
    }

    fun setCamera(camera: Camera?) {
        this.camera = camera
    }

    /**
     * Stops any running preview and ignores failures, then swaps in the given camera and restarts
     * the preview on this surface. It returns early while the holder has no surface.
     */
    fun refreshCamera(camera: Camera?) {
        if (holder.surface == null) {
            return
        }
        try {
            this.camera?.stopPreview()
        } catch (e: Exception) {
        }
        setCamera(camera)
        try {
            this.camera?.setPreviewDisplay(holder)
            this.camera?.startPreview()
        } catch (e: Exception) {
            Log.d("View", "Error starting camera preview: " + e.message)
        }
    }
}
