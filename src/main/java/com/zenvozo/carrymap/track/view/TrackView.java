/*
 * Connects a map screen to the background TrackService that records a track. Starting saves the
 * track key in BaseTrackGeometryRepository, then starts and binds the service with a foreground
 * notification; once connected, the MapView is bound and panning switches to tracking. A
 * disconnect lays the layout out for stop and passes the last rendered point to the presenter's
 * onSaveTrack. While the service runs, onStart and onStop re-attach and detach the map view,
 * rebuilding the connection from the stored key when no service reference is held. onFindViews
 * must run before onSetListeners, because the map view is found there.
 */
package com.zenvozo.carrymap.track.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.ui.screen.track_journal.util.TrackJournalUtils;
import com.zenvozo.carrymap.debuglog.DebugLog;
import com.zenvozo.carrymap.gps.ErrorPresenter;
import com.zenvozo.carrymap.gps.Result;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapCamera;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackService;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput;
import com.zenvozo.carrymap.sdk.map.renderer.LocationRenderer;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;
import com.zenvozo.carrymap.sdk.view.map.listener.StateListener;
import com.zenvozo.carrymap.track.R;
import com.zenvozo.carrymap.track.presenter.BaseTrackPresenter;
import com.zenvozo.carrymap.track.presenter.ITrackPresenter;
import com.zenvozo.carrymap.track.presenter.TrackPresenter;
import com.zenvozo.carrymap.track.repository.BaseTrackGeometryRepository;
import com.zenvozo.carrymap.track.repository.TrackKey;
import com.zenvozo.iservices.ILog;
import com.zenvozo.repo.pan_mode.IPanModeRepository;
import com.zenvozo.repo.pan_mode.PanModeRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.jvm.functions.Function2;

public abstract class TrackView implements ITrackView {

    private static final String TAG = TrackView.class.getSimpleName();
    /**
     * Used as the request code of the notification's PendingIntent; with FLAG_UPDATE_CURRENT, a
     * new one built with the same code replaces the extras of the earlier one.
     */
    private static final int NOTIFICATION_TRACK_RECORD = 7777;

    private AppCompatActivity context;
    private ITrackPresenter trackPresenter;
    private ITrackLayout trackLayout;
    private Toast toast;

    //轨迹录制服务
    private ServiceConnection trackServiceConnection;
    /**
     * Set only from the bind callback in createService and cleared on disconnect; bindMapView
     * treats null as the sign that the service must be started and bound again.
     */
    private TrackService trackService;
    private Intent trackServiceIntent;

    //log信息
    private ILog log;

    //view
    private MapView mapView;

    //Repository
    private BaseTrackGeometryRepository trackRepository;
    /**
     * Remembered from the last button click so that onRequestPermissionResult can repeat the click
     * with the same callback.
     */
    private ITrackPresenter.TrackCallback trackCallback;
    /**
     * Supplies the saved pan mode that startTrack checks before deciding whether to follow the
     * device location.
     */
    private IPanModeRepository panModeRepository;

    /**
     * Set to true among the extras of the notification's reopen intent, so the reopened activity
     * can tell it came from a running track.
     */
    public static final String KEY_INTENT_IS_TRACK_RESTORE =
        TrackPresenter.Companion.getKEY_INTENT_IS_TRACK_RESTORE(); // boolean, read by MainActivity

    /**
     * The presenter and log are attached later through their setters; until setTrackPresenter is
     * called, button clicks and stopTrack do nothing.
     */
    public TrackView(
        AppCompatActivity context,
        ITrackLayout trackLayout) {
        this.trackLayout = trackLayout;
        this.context = context;
        trackRepository = new BaseTrackGeometryRepository(context);
        panModeRepository = new PanModeRepository(context);
    }

    public void setLog(ILog log) {
        this.log = log;
    }

    public void setTrackPresenter(ITrackPresenter trackPresenter){
        this.trackPresenter = trackPresenter;
        // The presenter gets the same repository that this view writes keys to, so both sides read
        // one stored track key.
        trackPresenter.setTrackRepository(trackRepository);
    }

    public void onFindViews() {
       mapView = context.findViewById(R.id.frg_map_map_view);
    }

    /**
     * Attaches nothing when the map view or its track manager is absent.
     */
    public void onSetListeners(){
        if (mapView == null) {
            return;
        }
        if (mapView.getTrackManager() == null) {
            return;
        }

        mapView.addStateListener(new StateListener() {
            @Override
            public void onSpatialReferenceChanged(MapView view, SpatialReference oldSpatialReference) {
                // Any exception while reading the map state is swallowed, and the layout then
                // keeps its previous visibility.
                try {
                    MapState mapState = view.getMapState();
                    if(mapState == null){
                        return;
                    }
                    // An unknown spatial reference hides the track layout and a known one shows
                    // it.
                    boolean isUnknown = mapState.getSpatialReference().isUnknown();
                    trackLayout.trackLayoutSetHidden(isUnknown);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFullExtentChanged(MapView mapView, Envelope fullExtent) {
            }
        });

        mapView.addRendererListener(new RenderListener() {
            @Override
            public void onBeginDraw(MapView mapView) {
                MapState mapState = mapView.getMapState();
                // The layout is hidden while a draw runs on a map with no state or an unknown
                // spatial reference; onEndDraw shows it again in every case.
                boolean isHidden = mapState == null || mapState.getSpatialReference().isUnknown();
                trackLayout.trackLayoutSetHidden(isHidden);
            }

            @Override
            public void onEndDraw(MapView mapView) {
                if (trackLayout != null) {
                    trackLayout.trackLayoutSetHidden(false);
                }

            }
        });
    }

    /**
     * Below Android P the foreground-service permission is taken as granted; from P on it is
     * checked. The callback is remembered even when there is no presenter to receive the click.
     */
    public void handleTrackButtonClick(ITrackPresenter.TrackCallback callback) {
        this.trackCallback = callback;
        boolean foregroundEnabled = true;
        //检查前台服务权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            foregroundEnabled = ContextCompat.checkSelfPermission(context,
                "android.permission.FOREGROUND_SERVICE")
                == PackageManager.PERMISSION_GRANTED;
        }
        if (trackPresenter != null) {
            trackPresenter.onTrackButtonClick(mapView.getTrackManager(), foregroundEnabled, callback);
        }
    }

    /**
     * Acts only while the service runs: it restarts tracking on the map's location and compass
     * providers, then binds the map view to the service again. Any failure is swallowed.
     */
    public void onStart() {
        if (!TrackService.isRunning) {
            return;
        }

        try {
            if (mapView != null) {
                LocationManager locationManager = mapView.getLocationManager();
                if (locationManager != null) {
                    locationManager.getLocationProvider().startTrack();
                    locationManager.getCompassProvider().startTrack();
                }
            }
            bindMapView();
        } catch (Exception e) {
        }
    }

    public void onStop() {
        if (!TrackService.isRunning) {
            return;
        }
        try {
            unbindMapView();
        } catch (Exception e) {
        }
    }

    /**
     * Ignored while a track is already running. The key is stored first so that bindMapView can
     * recover it later, and the connection captures the geometry type for startTrack. startService
     * comes before bindService with flags 0, so the service is created by the start call and not
     * by the binding. Failures go to the debug log file.
     */
    @Override
    public void onStartTrack(TrackKey trackKey) {
        if (TrackService.isRunning) {
            return;
        }

        try {
            trackRepository.setTrackKey(trackKey);
            trackServiceConnection = createService(trackKey.getType());
            // A new track is written to the track journal, under its creation date.
            StorageInput input = TrackJournalUtils.getStorageInputBuilder((Application) context.getApplication())
                .invoke(Calendar.getInstance());
            // The intent carries a notification that reopens this activity while recording.
            trackServiceIntent = initTrackService(trackKey, input);
            context.startService(trackServiceIntent);
            context.bindService(trackServiceIntent, trackServiceConnection, 0);
        } catch (Exception e) {
            DebugLog.loginInFile(e.getMessage());
        }
    }

    /**
     * Stops the service only if the bind callback has already delivered it; the connection and
     * intent are dropped in either case.
     */
    @Override
    public void onStopTrack() {
        if (!TrackService.isRunning) {
            return;
        }

        if (trackService != null) {
            trackService.stopSelf();
        }

        trackServiceConnection = null;
        trackServiceIntent = null;
    }

    /**
     * Handles two cases. With no service reference, for example after the activity was recreated,
     * it starts and binds the service again from the stored key and leaves the map binding to the
     * connection. With a reference and a map view, it binds the map view directly.
     */
    private void bindMapView() {
        if (!TrackService.isRunning) {
            return;
        }

        DebugLog.d("bindMapView");

        try {
            if (trackService == null) {
                TrackKey trackKey = trackRepository.getTrackKey();
                // This type only decides what startTrack lays out once the connection is made.
                Geometry.Type geometryType = trackKey == null ? Geometry.Type.POLYLINE : trackKey.getType();
                trackServiceConnection = createService(geometryType);
                // initTrackService dereferences trackKey, so a null stored key throws and is
                // logged by the catch below. A null storage input keeps the running service's storage.
                trackServiceIntent = initTrackService(trackKey, null);
                context.startService(trackServiceIntent);
                context.bindService(trackServiceIntent, trackServiceConnection, 0);
                return;
            } else if (mapView == null) {
                return;
            }
        } catch (Exception e) {
            DebugLog.loginInFile("Error bindMapView" + e.getMessage());
            return;
        }

        try {
            Intent intent = new Intent();
            // Calls onBind directly on the held service instance with an empty intent instead of
            // going through bindService, and binds the map view without a callback.
            TrackService.Binder binder = (TrackService.Binder)trackService.onBind(intent);
            if (binder != null) {
                binder.bind(mapView, null);
            }
        } catch (Exception e) {
        }

    }

    private void unbindMapView() {
        if (mapView == null) {
            return;
        }

        if (trackService == null) {
            return;
        }

        try {
            trackService.unbind(mapView, null);
        } catch (Exception e) {
        }
    }

    /**
     * On connect, the map view is bound and the bind callback stores the service instance;
     * startTrack is called as soon as bind returns. With no map view, connecting does nothing.
     */
    private ServiceConnection createService(final Geometry.Type geometryType) {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {//在主线程 UI 线程中运行，不要在此执行繁重的操作
               if (mapView != null) {
                    ((TrackService.Binder)service).bind(mapView, new TrackService.BindCallback() {
                        @Override
                        public void onBindLoaded(TrackService trackService) {
                            TrackView.this.trackService = trackService;
                        }
                    });
                    startTrack(geometryType);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The map view is unbound only when both the service and the map exist, but
                // stopTrack runs on every disconnect, so the track is handed to the presenter for
                // saving.
                if (trackService != null && mapView != null) {
                    trackService.unbind(mapView, null);
                    trackService = null;
                }
                stopTrack();
            }
        };
    }

    private Intent initTrackService(TrackKey trackKey, StorageInput input) {
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = this.getTrackRecordIntent(flag);
        Notification notification = getTrackRecordNotification(pendingIntent);
        return TrackService.obtainIntent(context, input, trackKey.getId(), trackKey.getType(), notification);
    }

    /**
     * Builds an intent that relaunches the activity's own class in a cleared new task and carries
     * the activity's current extras. When the activity implements ITrackActivity and its intent
     * has extras, those extras plus KEY_INTENT_IS_TRACK_RESTORE=true are first merged into the
     * activity's current intent, which changes that intent as well.
     */
    private PendingIntent getTrackRecordIntent(int flag) {
        Intent intent = new Intent(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent argsIntent = context.getIntent();

        if (context instanceof ITrackActivity) {
            Intent activityIntent = ((ITrackActivity)context).getActivityIntent();
            if (activityIntent != null && activityIntent.getExtras() != null) {
                Bundle extras = activityIntent.getExtras();
                extras.putBoolean(KEY_INTENT_IS_TRACK_RESTORE, true);
                argsIntent.putExtras(extras);
            }
        }

        if (argsIntent != null) {
            intent.putExtras(argsIntent);
        }

        return PendingIntent.getActivity(context, NOTIFICATION_TRACK_RECORD, intent, flag);
    }

    /**
     * The builder starts with TAG as its channel id. On Android O and later, the id is replaced by
     * the package name and a high-importance channel is created under it, with public lockscreen
     * visibility. Below O no channel is used.
     */
    private Notification getTrackRecordNotification(PendingIntent pendingIntent) {
        int icon = getNotificationRID();

        NotificationCompat.Builder notificationCompatBuilder =
            new NotificationCompat.Builder(context, TAG)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.msg_track_is_running))
                .setContentIntent(pendingIntent)
                .setShowWhen(false);

        String channelId = context.getPackageName();
        String channelName = context.getString(R.string.msg_track_is_running);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }
            notificationCompatBuilder.setChannelId(channelId);
        }

        return notificationCompatBuilder.build();
    }

    /**
     * Supplies the small-icon resource of the recording notification; it is the only member a
     * subclass must implement.
     */
    public abstract int getNotificationRID();

    /**
     * From Android P on, only the missing permissions among fine location and foreground service
     * are requested, so an empty array is passed when both are granted. From M up to P, fine
     * location is requested even if already granted, and below M nothing is requested.
     */
    @Override
    public void requestLocationPermissions(int requestCode ) {
        int locationPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int foregroundPermission = ContextCompat.checkSelfPermission(context,
                    "android.permission.FOREGROUND_SERVICE");
            List<String> permissionsList = new ArrayList<>();
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (foregroundPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.FOREGROUND_SERVICE");
            }
            context.requestPermissions(permissionsList.toArray(new String[] {}), requestCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.requestPermissions(new String[] { "android.permission.ACCESS_FINE_LOCATION" }, requestCode);
        }
    }

    @Override
    public void showGpsError() {
        // The positive button opens the system location settings; touching outside does not
        // dismiss the dialog.
        new MaterialDialog.Builder(context)
            .content(R.string.track_msg_gps_settings)
            .negativeText(android.R.string.cancel)
            .canceledOnTouchOutside(false)
            .positiveText(R.string.track_dlg_btn_settings)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            })
            .show();
    }

    @Override
    public void onCloseActivity(CloseActivityCallBack callBack) {
        if (TrackService.isRunning) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content(R.string.stop_track_recording_on_library_open)
                .positiveText(R.string.dlg_btn_ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onStopTrack();
                        if (callBack != null) {
                            callBack.onCloseActivity();
                        }
                    }
                }).negativeText(R.string.dlg_btn_cancel).show();
        } else {
            if (callBack != null) {
                callBack.onCloseActivity();
            }
        }
    }

    @Override
    public void trackViewDidFinish(Geometry geometry) {

    }

    @Override
    public void showTrackCancelDialog(){
        // Confirming calls onStopTrack, and the save then follows through the connection's
        // disconnect path.
        new MaterialDialog.Builder(context)
            .content(R.string.stop_track_recording)
            .negativeText(R.string.dlg_btn_cancel)
            .positiveText(R.string.dlg_btn_ok)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    onStopTrack();
                }
            })
            .show();
    }

    @Override
    public ILog  logEvent() {
        return log;
    }

    @Override
    public void logEvent(String event) {
        // Goes through the logEvent() getter, so a subclass that overrides it is respected; a null
        // log drops the event.
        ILog log = logEvent();
        if (log != null) {
            log.logEvent(event);
        }
    }

    //private method
    private void startTrack(final Geometry.Type geometryType) {
        if (mapView == null) {
            return;
        }

        // The layout switches to its recording state for the geometry type before any decision
        // about following the location.
        trackLayout.trackLayoutUpdateForStart(geometryType);
        LocationManager locationManager = mapView.getLocationManager();
        // The saved pan mode wins unless it is NOTHING, in which case the location manager's
        // current mode is used. Only NOTHING or POSITION starts the provider and switches to
        // TRACKING, and an existing TRACKING or NAVIGATION is left alone. Example: saved NOTHING,
        // manager POSITION, so the provider starts and the mode becomes TRACKING.
        LocationManager.PanMode panMode = panModeRepository.getPanMode();
        if (panMode == LocationManager.PanMode.NOTHING && locationManager != null) {
            panMode = locationManager.getPanMode();
        }
        if (locationManager != null &&
            (panMode == LocationManager.PanMode.NOTHING
                || panMode == LocationManager.PanMode.POSITION)) {
            locationManager.getLocationProvider()
                    .start(context, null, new Function2<Result, Boolean, Boolean>() {
                        @Nullable
                        @Override
                        public Boolean invoke(Result result, Boolean stop) {
                            // For each result, a shown error, a missing location or layers that
                            // are not yet drawn skip the camera move; every branch returns the
                            // negation of stop.
                            if (new ErrorPresenter(context).tryPresentError(result)) {
                                return !stop;
                            }
                            Location location = result.getLocation();
                            if (location == null) {
                                return !stop;
                            }

                            if (!mapView.isDrawLayers()) {
                                return !stop;
                            }

                            GeoPoint position = new GeoPoint(location, SpatialReference.wgs84());
                            // Centres the map on the fix in WGS84 at the map's optimal scale
                            // without animation, then sets TRACKING again on every fix.
                            MapCamera camera = new MapCamera(position, MapState.getOptimalScale());
                            mapView.setMapCamera(camera, false);

                            setPanMode(PanMode.TRACKING);

                            return !stop;
                        }
                    });

            // TRACKING is also set at once, before any fix arrives.
            setPanMode(PanMode.TRACKING);
        }
    }

    private void setPanMode(PanMode panMode) {
        // Any value other than TRACKING and NAVIGATION sets NOTHING.
        switch (panMode) {
            case TRACKING:
                mapView.getLocationManager().setPanMode(LocationManager.PanMode.TRACKING);
                break;
            case NAVIGATION:
                mapView.getLocationManager().setPanMode(LocationManager.PanMode.NAVIGATION);
                break;
            default:
                mapView.getLocationManager().setPanMode(LocationManager.PanMode.NOTHING);
        }
    }

    /**
     * Called on service disconnect. Without a presenter nothing happens at all, including the
     * layout update, so the layout stays in its recording state.
     */
    public void stopTrack() {
        if (mapView == null) {
            return;
        }
        if (trackPresenter != null) {
            trackLayout.trackLayoutUpdateForStop();
            GeoPoint lastPoint = this.getLastGeoPoint();
            trackPresenter.onSaveTrack(lastPoint);
        }
    }

    /**
     * Uses the location the renderer last drew, converted to WGS84, instead of asking the
     * provider; returns null when the manager, renderer or location is missing.
     */
    private GeoPoint getLastGeoPoint() {
        LocationManager locationManager = mapView.getLocationManager();
        if (locationManager == null) {
            return null;
        }

        LocationRenderer locationRenderer = locationManager.getLocationRenderer();
        if (locationRenderer == null) {
            return null;
        }

        Location location = locationRenderer.getRenderedLocation();

        return location == null ? null : new GeoPoint(location, SpatialReference.wgs84());
    }

    public void onRequestPermissionResult(int requestCode) {
        // Only handles results for the start-track request code; all others are ignored.
        if (requestCode != BaseTrackPresenter.PERMISSION_REQUEST_CODE_START_TRACK) {
            return;
        }

        // The grant results are not used; both permissions are checked again here.
        boolean isLocation = ContextCompat.checkSelfPermission(context,
            "android.permission.ACCESS_FINE_LOCATION")
            == PackageManager.PERMISSION_GRANTED;

        // FOREGROUND_SERVICE exists only from Android P on
        boolean isForeground = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isForeground = ContextCompat.checkSelfPermission(context,
                "android.permission.FOREGROUND_SERVICE")
                == PackageManager.PERMISSION_GRANTED;
        }

        if (isLocation && isForeground) {
            // When both are granted, the button click is repeated with the foreground flag set to
            // true and the remembered callback; otherwise a long toast explains that the
            // permission is missing.
            trackPresenter.onTrackButtonClick(mapView.getTrackManager(), true, trackCallback);
        } else {
            Toast.makeText(context, context.getString(
                R.string.msg_no_foreground_service_permission),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 编辑记录的视图管理类接口，其职责是更新 布局 中的 StatusView 和 Button 相关视图信息
     */
    public interface ITrackLayout {
        //更新为开始状态：编辑工具栏按钮，编辑模式信息视图可见
        void trackLayoutUpdateForStart(Geometry.Type geometryType);

        //更新为停止状态：编辑工具栏按钮，编辑模式信息视图不可见
        void trackLayoutUpdateForStop();

        //编辑工具栏，编辑模式信息视图是否需要隐藏
        void trackLayoutSetHidden(boolean hidden);
    }

}
