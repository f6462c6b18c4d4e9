/*
 * Carries out the three share actions chosen in the coordinates dialog. sharePoint writes the
 * point into a new GeoPackage layer in a temp file on a background thread, then hands the loaded
 * layer to ShareCoordinatesRouter. sendLink turns the point into a deep link URL and opens the
 * system share chooser. copyCoordinates passes the text to FeatureInfoInteractor.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.presenter

import android.content.Context
import android.content.Intent

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.dispose.DisposeHelper
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.DeeplinkData
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource
import com.zenvozo.carrymap.base.core.manager.gpkg.LayerManager
import com.zenvozo.carrymap.base.core.manager.gpkg.model.GeometryInput
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.interactor.FeatureInfoInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.router.ShareCoordinatesRouter
import com.zenvozo.carrymap.controls.LayerLoader
import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.threading.BackgroundThread

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.text.SimpleDateFormat

class ShareCoordinatesPresenter {

    private val shareCoordinatesRouter = ShareCoordinatesRouter()

    /**
     * File and layer names are computed on the calling thread; only layer loading, writing the
     * point and routing run on the background thread.
     */
    fun sharePoint(geoPoint: GeoPoint, fragment: Fragment<MainActivity>) {
        // The name is fixed, so every call targets the same file under LocalManager.temporaryPath.
        val fileName = getTempFileName()
        val tempFile = getTempFile(fileName)

        // Both names stamp the current time to the minute as twelve digits (day, month, four-digit
        // year, hour, minute) after their prefix.
        val layerName = getGpkgLayerName(Calendar.getInstance().time)
        val gpkgFileName = getGpkgFileName(Calendar.getInstance().time)

        val gpkgLayer = LayerManager.getGPKGMapLayer(
            ADE.getContext() as Application,
            layerName,
            Geometry.Type.POINT,
            tempFile,
            false,
        )

        BackgroundThread.getInstance().post {
            // The point is written only once the layer reports loaded, and the router is called in
            // the same callback, after the row is committed.
            LayerLoader(DisposeHelper()).waitLoad(gpkgLayer) { loadedLayer ->
                createPointInGPKGLayer(gpkgLayer, geoPoint)
                // The source wraps the layer's own source and type so the router receives it as a
                // GpkgSource.
                val source = SourceImpl(gpkgLayer.source, gpkgLayer.type)
                shareCoordinatesRouter.shareCoordinatesRouterShareGpkgItem(
                    loadedLayer as GPKGMapLayer,
                    GpkgSource(source as Source),
                    gpkgFileName,
                    fragment,
                    tempFile,
                )
            }
        }
    }

    fun sendLink(geoPoint: GeoPoint, activity: Activity) {
        val data = DeeplinkData.GEO(geoPoint, null)
        val name =
            ADE.getString(
                R.string.install_app_txt,
                (ADE.getContext() as Application).brendData.appName
            )
        // If the deep link yields no URL, no chooser is shown and no share event is reported.
        data.toUrl()?.toString()?.let {
            // The message is the install text naming the brand's app, then a space, a line break
            // and the URL.
            val msg = name + " \n$it"
            activity.startActivity(
                Intent.createChooser(
                    AndroidUtils.share(msg),
                    activity.getString(R.string.msg_choose_application)
                )
            )

            // Reported only after the chooser has been started.
            activity.eventsHandler.onShareDataEvent()
        }
    }

    fun copyCoordinates(text: String, context: Context) {
        FeatureInfoInteractor().featureInfoInteractorCopyCoordinatesText(
            text,
            context
        )
    }

    /**
     * Builds a new row bound to layer with point geometry, adds one point in the row's spatial
     * reference, applies it as finished, labels the row with the nothing_found string and commits
     * it.
     */
    private fun createPointInGPKGLayer(
        layer: GPKGMapLayer,
        point: GeoPoint,
    ) {
        val store = StoreRow(
            StoreRow.InitData.WithGeometryType.Default(Geometry.Type.POINT, layer)
        )
        val geometry = Geometry(Geometry.Type.POINT, true, false, store.spatialReference)
        geometry.addPoint(point)
        store.applyGeometry(GeometryInput.FINISH(geometry))
        store.setName(ADE.getString(R.string.nothing_found))
        store.commit()
    }

    private fun getTempFile(fileName: String) = File(LocalManager.temporaryPath, fileName)

    private fun getTempFileName() = "temp.gpkg"

    private fun getGpkgLayerName(date: Date): String {
        // Locale.US keeps the formatted digits in plain ASCII whatever the device locale.
        return "PointCoordinates_" + SimpleDateFormat("ddMMyyyyHHmm", Locale.US).format(date)
    }

    private fun getGpkgFileName(date: Date): String {
        return "ShareCoordinates_" + SimpleDateFormat("ddMMyyyyHHmm", Locale.US).format(date)
    }
}
