package com.zenvozo.carrymap.track.presenter;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackManager;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackService;
import com.zenvozo.carrymap.track.repository.BaseTrackGeometryRepository;
import com.zenvozo.carrymap.track.repository.TrackKey;
import com.zenvozo.carrymap.track.view.ITrackView;

/**
 * Presenter of the track button of TrackView: a tap starts a track once the permissions are
 * there, and stops a running one, asking first when it has fewer than two points.
 */
public class BaseTrackPresenter implements ITrackPresenter {

    /**
     * The code TrackView.onRequestPermissionResult answers to.
     */
    public static final int PERMISSION_REQUEST_CODE_START_TRACK = 23290;

    private final ITrackView view;
    /**
     * Null until set; every use checks it.
     */
    private BaseTrackGeometryRepository trackRepository;

    public BaseTrackPresenter(ITrackView view) {
        this.view = view;
    }

    @Override
    public void setTrackRepository(BaseTrackGeometryRepository trackRepository) {
        this.trackRepository = trackRepository;
    }

    @Override
    public void onTrackButtonClick(TrackManager trackManager, Boolean foregroundPermissionEnabled, TrackCallback callback) {
        if (TrackService.isRunning) {
            // The manager's geometry first; the stored one when there is no manager or it has no
            // geometry.
            Geometry geometry = trackManager != null ? trackManager.getGeometry() : null;
            if (geometry == null && trackRepository != null) {
                geometry = trackRepository.getGeometry();
            }
            // Zero or one point makes no line, so the user is asked before it is dropped.
            if (geometry == null || geometry.getPointCount() < 2) {
                view.showTrackCancelDialog();
            } else {
                view.onStopTrack();
            }
            return;
        }
        // Boolean.TRUE.equals treats null as not granted without unboxing.
        if (!Boolean.TRUE.equals(foregroundPermissionEnabled)) {
            // The track is not started here; the answer comes back with this request code.
            view.requestLocationPermissions(PERMISSION_REQUEST_CODE_START_TRACK);
            return;
        }
        // Without a callback nothing starts.
        if (callback != null) {
            callback.onCreateTrack();
        }
    }

    /**
     * The service has stopped; the recorded track is handed to the screen.
     */
    @Override
    public void onSaveTrack(GeoPoint point) {
        // Null geometry when no repository is set.
        view.trackViewDidFinish(trackRepository != null ? trackRepository.getGeometry() : null);
    }

    @Override
    public void onStartTrack(TrackKey trackKey) {
        view.onStartTrack(trackKey);
    }
}
