/*
 * Drives starting and stopping of a track recording that runs in TrackService: it picks a track
 * type, checks permissions and GPS, builds the foreground notification and asks the interactor to
 * start the service or bind it to the map view. The presenter registers itself as the interactor's
 * observer at construction, so service connect and disconnect callbacks come back here to set the
 * control image, choose a pan mode and save the finished track. trackView is lateinit, so
 * setTrackView must run before any callback that reads it. A permanent track repository holds the
 * current TrackKey and the recorded geometry, and start, stop and save all share it.
 */
package com.zenvozo.carrymap.track.presenter

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.zenvozo.carrymap.debuglog.DebugLog
import com.zenvozo.carrymap.sdk.SDK
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager
import com.zenvozo.carrymap.sdk.map.manager.track.TrackService
import com.zenvozo.carrymap.track.TrackContract
import com.zenvozo.carrymap.track.TrackPermission
import com.zenvozo.carrymap.track.entity.TrackInitialData
import com.zenvozo.carrymap.track.entity.TrackType
import com.zenvozo.carrymap.track.getEnabledTrackPermissions
import com.zenvozo.carrymap.track.interactor.TrackInteractorObserver
import com.zenvozo.carrymap.track.isForegroundServiceEnabled
import com.zenvozo.carrymap.track.isLocationEnabled
import com.zenvozo.carrymap.track.repository.ITrackGeometryRepository
import com.zenvozo.carrymap.track.repository.TrackGeometryRepository
import com.zenvozo.carrymap.track.repository.TrackKey
import com.zenvozo.carrymap.track.requestTrackPermissions
import com.zenvozo.carrymap.track.view.TrackControl
import com.zenvozo.repo.pan_mode.IPanModeRepository
import com.zenvozo.repo.pan_mode.PanModeRepository
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * @suppress: Tracking presenter
 */
class TrackPresenter(private val trackInteractor: TrackContract.ITrackInteractor,
                     private val trackRouter: TrackContract.ITrackRouter,
                     private val trackOutput: TrackContract.ITrackOutput,
                     private val storageInputBuilder: (Calendar?) -> StorageInput,
                     private val initData: TrackInitialData,
                     context: Context) : TrackContract.ITrackInput,
    TrackInteractorObserver, TrackContract.ITrackViewHandler {
    companion object {
        private val TAG = "TrackPresenter"
        /**
         * Request code passed to requestTrackPermissions; onRequestPermissionResult ignores
         * results carrying any other code.
         */
        const val PERMISSION_REQUEST_CODE_START_TRACK = 23290
        /**
         * Extra set to true in the relaunch intent built by getTrackRecordIntent, when the context
         * is an ITrackActivity with a non-null activity intent.
         */
        val KEY_INTENT_IS_TRACK_RESTORE = "$TAG.key_intent_is_track_restore"
        /**
         * Used as the PendingIntent request code, so every notification intent built here shares
         * one slot and FLAG_UPDATE_CURRENT replaces the extras of the previous one.
         */
        private const val NOTIFICATION_TRACK_RECORD = 7777

        fun getRepository(input: StorageInput, isPermanent: Boolean, context: Context
        ): ITrackGeometryRepository = TrackGeometryRepository(context, input, isPermanent)
    }

    /**
     * Built with a null calendar; only startTrack passes a real start time to storageInputBuilder,
     * and that input goes to the interactor, not to this repository.
     */
    private val trackRepository = getRepository(storageInputBuilder(null), true, context)
    private val panModeRepository: IPanModeRepository = PanModeRepository(context)

    private lateinit var trackView: TrackContract.ITrackView

    // Geometry type of the track being recorded
    private var geometryType = Geometry.Type.POLYLINE

    /**
     * Reset to true by startTrack and overwritten by bindMapViewToTrackService;
     * notifyServiceConnected reads it to decide on tracking pan mode.
     */
    private var isPanNeeded = true

    /**
     * Kept so onRequestPermissionResult can retry onChooseTrackType with the same type once
     * permissions come back.
     */
    private var trackType: TrackType? = null

    init {
        // After this, interactor callbacks such as notifyServiceConnected land in this presenter.
        trackInteractor.setObserver(this)
    }

    /**
     * Keys are the offered track types; onChooseTrackType ignores any type missing from this map.
     */
    private val trackTypes: Map<TrackType, Drawable> = initData.trackTypesWithDrawableIDs

    fun setTrackView(trackView: TrackContract.ITrackView) {
        this.trackView = trackView
    }

    /**
     * When the service is already running, this resumes the recording and reattaches the map;
     * exceptions are swallowed so the control is still returned. The cast throws if the view is
     * not a TrackControl.
     */
    override fun onParentStarted(isPanNeeded: Boolean): TrackControl {
        if (TrackService.isRunning) {
            try {
                trackInteractor.trackInteractorOnStartTrack()
                bindMapViewToTrackService(isPanNeeded)
            } catch (exc: Exception) { }
        }
        return trackView as TrackControl
    }

    private fun bindMapViewToTrackService(isPanNeeded: Boolean) {
        DebugLog.d("bindMapView")

        this.isPanNeeded = isPanNeeded

        val mapView = trackView.getMapView()

        val key = trackRepository.getTrackKey()

        // The stored key decides the geometry type of the running track, and POLYLINE is used when
        // no key is stored.
        this.geometryType = key?.type ?: Geometry.Type.POLYLINE

        // With no service instance, a new one is started from the stored key with a null storage
        // input; otherwise the existing service only gets the new map view.
        if (!trackInteractor.trackInteractorIsTrackServiceExists()) {
            trackInteractor.trackInteractorPrepareAndStartService(key,
                trackView.trackViewGetContext(),
                mapView,
                getTrackRecordNotification(
                    getTrackRecordIntent(
                        PendingIntent.FLAG_IMMUTABLE or
                                PendingIntent.FLAG_UPDATE_CURRENT)),
                null)
        } else {
            trackInteractor.trackInteractorBindMapView(mapView)
        }
    }

    /**
     * Builds the notification tap intent that relaunches the view context's own class, carrying
     * the current intent's extras.
     */
    private fun getTrackRecordIntent(flags: Int): PendingIntent {
        val context = trackView.trackViewGetContext()

        // Create an explicit intent for an Activity in your app
        val intent = Intent(context, context::class.java)
        // NEW_TASK with CLEAR_TASK clears the existing task, so the tap opens a fresh instance of
        // the activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK

        val curIntent: Intent = context.getIntent()

        // Only an ITrackActivity contributes its activity extras, plus the restore flag, to the
        // relaunch intent.
        if (context is TrackContract.ITrackActivity) {
            val activityIntent = context.getActivityIntent()

            if (activityIntent != null) {
                val extras = activityIntent.extras
                extras?.putBoolean(KEY_INTENT_IS_TRACK_RESTORE, true)
                extras?.let { curIntent.putExtras(it) }
            }
        }

        // Copies every extra of curIntent, including any restore flag added above, onto the launch
        // intent.
        intent.putExtras(curIntent)

        return PendingIntent.getActivity(
            context, NOTIFICATION_TRACK_RECORD, intent, flags)
    }

    private fun getTrackRecordNotification(pendingIntent: PendingIntent): Notification {
        val context = trackView.trackViewGetContext()

        // The channel id given here is TAG, but on Android 8 and above it is replaced by the
        // package name at setChannelId below.
        val builder = NotificationCompat.Builder(context, TAG)
            .setSmallIcon(initData.notificationImageID)
            .setContentTitle(initData.msgTrackIsRunning)
            .setContentIntent(pendingIntent)
            .setShowWhen(false)

        val packageName = context.packageName
        val channelName = initData.msgTrackIsRunning

        /**
         * It is needed to create notification channel
         * on Android 8 and above
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Channel id is the package name and its visible name is the "track is running"
            // message, so each call registers or updates that one channel.
            val channel = NotificationChannel(packageName, channelName, importance)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel)
            builder.setChannelId(packageName)
        }

        return builder.build()
    }

    /**
     * Toggles recording: stops when running; otherwise one offered type starts at once with the
     * currently enabled permissions, several show a chooser, and none does nothing.
     */
    override fun onTrackControlClick() {
        if (TrackService.isRunning) {
            stopTrack()
        } else {
            if (trackTypes.size == 1) {
                onChooseTrackType(trackTypes.keys.first(), getEnabledTrackPermissions(SDK.getContext()))
            } else if (trackTypes.size > 1) {
                trackOutput.showTrackTypeChooser(trackTypes.keys)
            }
        }
    }

    override fun onChooseTrackType(trackType: TrackType, enabledPermissions: Set<TrackPermission>) {
        if (trackTypes[trackType] == null) return

        this.trackType = trackType

        // Recording starts only when the interactor reports permissions enabled and every
        // TrackPermission value is in enabledPermissions.
        val allPermissions = TrackPermission.values().toSet()
        if (!trackInteractor.trackInteractorCheckPermissionsEnabled() ||
            allPermissions != enabledPermissions) {
            val needShowRationale = true

            // If permission is granted and every permission is enabled but the check above still
            // failed, location is treated as off and the GPS settings dialog is shown; otherwise
            // permissions are requested again.
            if (trackInteractor.trackInteractorGetPermissionGranted(false) &&
                allPermissions == enabledPermissions) {
                trackRouter.showGpsError(
                    initData.msgGpsSettings,
                    initData.cancelButtonText,
                    initData.settingsCaption
                )
            } else {
                requestTrackPermissions(
                    trackView.trackViewGetContext(),
                    PERMISSION_REQUEST_CODE_START_TRACK,
                    needShowRationale
                )
            }

            return
        }

        // The key pairs the output's track id with the geometry type derived from the chosen type.
        this.startTrack(TrackKey(
            trackOutput.getTrackId(), with(TrackType) { trackType.toGeometryType() }))

        trackOutput.onCreateTrack(trackType)
    }

    /**
     * A track line with at least 2 points stops at once; a shorter or missing line asks for
     * confirmation first, and any exception while reading the repository stops without asking.
     */
    private fun stopTrack() {
        try {
            val current = trackRepository.getOutput()

            val trackLine = current?.trackLine

            if (trackLine != null && trackLine.pointCount >= 2) {
                trackInteractor.trackInteractorStopTrack()
                trackOutput.onStopTrack()
            } else {
                trackRouter.showTrackCancelDialog(

                    initData.cancelButtonText,
                    initData.okButtonText,
                    initData.msgStopTrackRecording
                ) {
                    trackInteractor.trackInteractorStopTrack()
                    trackOutput.onStopTrack()
                }
            }
        } catch (exc: Exception) {
            trackInteractor.trackInteractorStopTrack()
            trackOutput.onStopTrack()
        }
    }

    override fun onRequestPermissionResult(requestCode: Int) {
        if (requestCode != PERMISSION_REQUEST_CODE_START_TRACK) return

        val context = trackView.trackViewGetContext()
        // Both location and foreground service must be enabled to retry; otherwise a long toast
        // explains the missing permission.
        if (!context.isLocationEnabled() ||
            !context.isForegroundServiceEnabled()) {
            Toast.makeText(context, initData.msgNoForegroundServicePermission, Toast.LENGTH_LONG).show()
        } else {
            // Retries as if every permission were enabled; if no type was chosen before, nothing
            // happens.
            trackType?.let { onChooseTrackType(it, TrackPermission.values().toSet()) }
        }
    }

    override fun onParentStop() {
        if (TrackService.isRunning) {
            // Detaches the map view from the running service while the parent is stopped;
            // onParentStarted attaches it again.
            trackInteractor.trackInteractorUnbindMapView(trackView.getMapView())
        }
    }

    private fun startTrack(key: TrackKey) {
        // Starting twice is a no-op while the service runs.
        if (TrackService.isRunning) return

        isPanNeeded = true
        DebugLog.v("startTrack")
        DebugLog.loginInFile("startTrack")
        // Current time, turned into the service's storage input through storageInputBuilder.
        val calendar = GregorianCalendar()

        // The key is stored before the service starts, so bindMapViewToTrackService can read the
        // geometry type back after a restart.
        trackRepository.setTrackKey(key)
        this.geometryType = key.type

        val notification = getTrackRecordNotification(
            getTrackRecordIntent(
                PendingIntent.FLAG_IMMUTABLE or
                        PendingIntent.FLAG_UPDATE_CURRENT
            )
        )

        trackInteractor.trackInteractorPrepareAndStartService(key,
            trackView.trackViewGetContext(),
            trackView.getMapView(),
            notification,
            storageInputBuilder(calendar)
        )
    }

    override fun onParentFindViews() {
        val locationManager = trackView.getMapView().locationManager
        val trackManager = trackView.getMapView().trackManager

        trackInteractor.trackInteractorSetManagers(locationManager, trackManager)
    }

    override fun isProcessingStart(): Boolean =
        trackInteractor.trackInteractorGetIsProcessingStarted()

    override fun notifyServiceConnected() {
        // Geometry type maps back to a track type, with LINE as fallback; no image is set if that
        // type has no drawable.
        val controlImage = trackTypes[with(TrackType) { geometryType.toTrackType() } ?: TrackType.LINE]
        if (controlImage != null) {
            trackView.trackViewSetImage(controlImage)
        }

        val locationManager = trackView.getMapView().locationManager

        var curPanMode = panModeRepository.getPanMode()

        // A stored NOTHING pan mode falls back to the location manager's current mode.
        if (curPanMode == LocationManager.PanMode.NOTHING) {
            curPanMode = locationManager.panMode
        }

        // Reads as (isPanNeeded and NOTHING) or POSITION: POSITION always switches to tracking pan
        // mode, NOTHING only when pan is needed.
        if (isPanNeeded && curPanMode == LocationManager.PanMode.NOTHING
            || curPanMode == LocationManager.PanMode.POSITION) {
            trackInteractor.trackInteractorSetTrackingPanMode()
        }
    }

    override fun notifyServiceDisconnected() {
        // Resets the control image to its initial state, then saves the track with the
        // interactor's last known point.
        trackView.trackViewSetImage(initData.initialTrackImage)

        saveTrack(
            trackInteractor.trackInteractorGetLastGeoPoint()
        )
    }

    private fun saveTrack(lastPoint: GeoPoint?) {
        val output = trackRepository.getOutput()

        if (output != null) {
            val geometry = output.geometry

            if (isGeometryValid(geometry)) {

                try {
                    // The last point is appended only when it differs from the geometry's final
                    // point, so a repeat of the end point is not added twice.
                    if (lastPoint != null &&
                        lastPoint != geometry?.getPoint(geometry.pointCount - 1)) {

                        geometry?.addPoint(lastPoint)
                        trackRepository.addLastPoint(lastPoint) // Add lastPoint to repository
                    }

                    // Write Geometry to database
                    trackOutput.onSaveTrack(output)
                } catch (exc: Exception) {
                    DebugLog.d("saveTrack: $exc")
                    return
                }
            }
        }

        // The repository is cleared unless saving a valid track threw, so the recorded data is kept.
        trackRepository.clearRepositoryAsync()
    }

    /**
     * Rules per type: POINT needs points in every part, or any point when there are no parts;
     * MULTIPOINT and EMPTY never pass; POLYLINE needs at least 2 points in each part; POLYGON
     * needs at least one part with 3 or more points each; other types pass.
     */
    private fun isGeometryValid(geometry: Geometry?): Boolean {
        if (geometry == null) return false

        val partCount = geometry.partCount

        when (geometry.type) {
            null -> return false
            Geometry.Type.EMPTY -> return false
            Geometry.Type.POINT -> {
                if (partCount == 0) {
                    if (geometry.pointCount == 0) return false
                }

                for (i in 0 until partCount) {
                    if (geometry.getPoints(i).size < 1) return false
                }
            }
            Geometry.Type.MULTIPOINT -> return false
            // A polyline with zero parts passes, since the loop never runs; parts of 5 and 1
            // points fail on the second part.
            Geometry.Type.POLYLINE -> {
                for (i in 0 until partCount) {
                    if (geometry.getPoints(i).size < 2) return false
                }
            }
            Geometry.Type.POLYGON -> {
                if (partCount == 0) return false

                for (i in 0 until partCount) {
                    if (geometry.getPoints(i).size < 3) return false
                }
            }
            else -> {}
        }

        return true
    }
}
