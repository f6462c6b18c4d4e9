/*
 * Declares the presenter side of track recording, which is given the repository that holds the
 * current track key, reacts to the record button, saves a finished track from its last point and
 * starts a track for a key.
 */
package com.zenvozo.carrymap.track.presenter;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.manager.track.TrackManager;
import com.zenvozo.carrymap.track.repository.BaseTrackGeometryRepository;
import com.zenvozo.carrymap.track.repository.TrackKey;

public interface ITrackPresenter {

    interface TrackCallback {
        void onCreateTrack();
    }

    /**
     * 设置事件的源头
     *
     * @param trackRepository 事件发起者
     */
    void setTrackRepository(BaseTrackGeometryRepository trackRepository);

    /**
     * 点击记录按钮时的事件（开始，停止）
     *
     * @param trackManager    轨迹管理类
     * @param foregroundPermissionEnabled    是否有前台，位置权限
     * @param callback        录制回调
     */
    void onTrackButtonClick(
        TrackManager trackManager,
        Boolean foregroundPermissionEnabled,
        TrackCallback callback);

    /**
     * 保存轨迹
     *
     * @param point 最后定位点
     */
    void onSaveTrack(GeoPoint point);

    /**
     * Takes the key that names the track and its geometry type (point, line or polygon).
     */
    void onStartTrack(TrackKey trackKey);

}
