/*
 * Declares what the track screen must do: show the stop and GPS dialogs, request location
 * permissions, start and stop recording, close the activity only after asking while recording, log
 * events, and receive the saved geometry.
 */
package com.zenvozo.carrymap.track.view;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.track.repository.TrackKey;
import com.zenvozo.iservices.ILog;

/**
 * 这是Track的视图接口，从视图触发的事件发送到 TrackPresenter
 */

public interface ITrackView {
    /**
     * TrackView maps each value to the LocationManager pan mode of the same name, and any other
     * value becomes NOTHING.
     */
    enum PanMode
    {
        TRACKING,
        NAVIGATION,
        NOTHING
    }

    /**
     * 显示取消录制的提示dialog，点击确定会调用presenter对应方法
     */
    void showTrackCancelDialog();

    /**
     * GPS服务授权。这里只检查是否打开或关闭
     */
    void showGpsError();

    /**
     * 请求位置授权（定位和前台服务）。
     */
    void requestLocationPermissions(int requestCode);

    /**
     * 开始录制，启动录制服务
     *
     * @param trackKey 录制的轨迹标识及类型（点，线，面）
     */
    void onStartTrack(TrackKey trackKey);

    /**
     * 关闭GIS 事件，需要询问用户是否正在录制
     *
     * @param callBack 关闭后续回调
     */
    void onCloseActivity(CloseActivityCallBack callBack);

    /**
     * 视图点击结束录制，关闭录制服务，
     */
    void onStopTrack();

    ILog logEvent();
    /**
     * In TrackView this forwards to the ILog returned by logEvent() and drops the event when that
     * is null.
     */
    void logEvent(String event);

    /**
     * <p>当要点保存录制的要素时会回调 view 的该方法</p>
     * @param geometry
     */
    void trackViewDidFinish(Geometry geometry);

    interface CloseActivityCallBack {
         void onCloseActivity();
    }
}
