package com.zenvozo.carrymap.base.ui.screen.main.listener;

import android.view.View;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The sliding panel of the map screen, as the panels shown in it see it.
 */
public interface IPanelHelper {
    void lockPanel();

    void unlockPanel();

    boolean isLocked();

    void setHideWithFling(boolean hideWithFling);

    void setDragView(View dragView);

    void setScrollableView(View scrollableView);

    void addSlideListener(SlidingUpPanelLayout.PanelSlideListener listener);

    void removeSlideListener(SlidingUpPanelLayout.PanelSlideListener listener);

    void collapse();

    void flash(Geometry geometry);

    MapState getMapState();
}
