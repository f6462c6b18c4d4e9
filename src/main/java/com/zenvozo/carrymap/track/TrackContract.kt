package com.zenvozo.carrymap.track

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.graphics.drawable.Drawable
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager
import com.zenvozo.carrymap.sdk.map.manager.track.TrackManager
import com.zenvozo.carrymap.sdk.view.map.MapView
import com.zenvozo.carrymap.track.entity.TrackType
import com.zenvozo.carrymap.track.interactor.TrackInteractorObserver
import com.zenvozo.carrymap.track.repository.TrackKey
import com.zenvozo.carrymap.track.view.TrackControl

/**
 * The parts of track recording: the parent screen drives the presenter through ITrackInput, the
 * track control through ITrackViewHandler; the presenter runs the service through the interactor,
 * shows dialogs through the router and hands results to the parent through ITrackOutput.
 */
interface TrackContract {

    /**
     * An activity that can restore a running track: the extras of its intent go into the
     * notification that reopens it.
     */
    interface ITrackActivity : com.zenvozo.carrymap.track.view.ITrackActivity

    /**
     * Calls of the screen that hosts the map.
     */
    interface ITrackInput {
        /**
         * Binds a running track to the map and gives the control that shows the track state.
         */
        fun onParentStarted(isPanNeeded: Boolean): TrackControl

        /**
         * Unbinds the map from the track service.
         */
        fun onParentStop()

        fun onParentFindViews()

        fun onRequestPermissionResult(requestCode: Int)

        fun isProcessingStart(): Boolean
    }

    /**
     * Calls of the track control.
     */
    interface ITrackViewHandler {
        fun onTrackControlClick()

        /**
         * enabledPermissions holds the permissions granted when the type was chosen.
         */
        fun onChooseTrackType(trackType: TrackType, enabledPermissions: Set<TrackPermission>)
    }

    interface ITrackView {
        fun getMapView(): MapView

        fun trackViewGetContext(): Activity

        fun trackViewSetImage(drawable: Drawable)
    }

    interface ITrackInteractor {
        fun setObserver(observer: TrackInteractorObserver)

        /**
         * Either manager may be null.
         */
        fun trackInteractorSetManagers(locationManager: LocationManager?, trackManager: TrackManager?)

        /**
         * Starts the track service for the key and binds the map view to it; a null storage input
         * keeps the storage of the running service.
         */
        fun trackInteractorPrepareAndStartService(
            key: TrackKey?,
            context: Context,
            mapView: MapView,
            notification: Notification,
            storageInput: StorageInput?
        )

        fun trackInteractorIsTrackServiceExists(): Boolean

        fun trackInteractorOnStartTrack()

        fun trackInteractorBindMapView(mapView: MapView)

        fun trackInteractorUnbindMapView(mapView: MapView)

        fun trackInteractorStopTrack()

        fun trackInteractorCheckPermissionsEnabled(): Boolean

        fun trackInteractorGetPermissionGranted(showRationale: Boolean): Boolean

        fun trackInteractorGetIsProcessingStarted(): Boolean

        fun trackInteractorSetTrackingPanMode()

        /**
         * Null when no position is known.
         */
        fun trackInteractorGetLastGeoPoint(): GeoPoint?
    }

    interface ITrackRouter {
        fun showGpsError(message: String, cancelText: String, settingsCaption: String)

        /**
         * Asks whether to stop a track too short to keep; onConfirm runs on the positive answer.
         */
        fun showTrackCancelDialog(
            cancelText: String,
            okText: String,
            message: String,
            onConfirm: () -> Unit
        )
    }

    /**
     * How the presenter hands track results back to the parent screen.
     */
    interface ITrackOutput {
        /**
         * The id of the next track to record.
         */
        fun getTrackId(): String

        fun showTrackTypeChooser(trackTypes: Set<TrackType>)

        /**
         * Asks the parent to start recording a track of the chosen type.
         */
        fun onCreateTrack(trackType: TrackType)

        /**
         * Asks the parent to stop the running track.
         */
        fun onStopTrack()

        /**
         * The finished track with its storage data.
         */
        fun onSaveTrack(output: StorageOutput)
    }
}
