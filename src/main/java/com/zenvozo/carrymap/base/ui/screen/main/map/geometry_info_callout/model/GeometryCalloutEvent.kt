package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.model

import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager

/**
 * 几何调用事件
 */
sealed class GeometryCalloutEvent{
    /**
     * 模式已更改事件
     *
     * @param previous 先前泛模式
     * @param current 当前泛模式
     */
    class PanModeChangedEvent(val previous: LocationManager.PanMode,val current: LocationManager.PanMode):GeometryCalloutEvent()

    /**
     * 更新位置事件
     *
     */
    object  UpdateLocationEvent:GeometryCalloutEvent()

    /**
     * 目标导航开始事件
     *
     */
    object  TargetNavigatingStartedEvent:GeometryCalloutEvent()

    /**
     * 目标导航结束事件
     *
     */
    object  TargetNavigatingEndedEvent:GeometryCalloutEvent()

    /**
     * 恢复事件
     *
     */
    object OnResumeEvent:GeometryCalloutEvent()

    /**
     *  停止事件
     *
     */
    object OnStopEvent:GeometryCalloutEvent()

    /**
     *  轨迹停止事件
     *
     */
    object TrackStoppedEvent:GeometryCalloutEvent()

    /**
     *  创建轨迹事件
     *
     */
    object  CreateTrackEvent:GeometryCalloutEvent()
}
