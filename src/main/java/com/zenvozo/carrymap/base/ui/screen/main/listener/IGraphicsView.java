/*
 * Controls what is drawn over the map: graphics and pushpins, the map buttons, and whether touches
 * can move the map.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener;

import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;

import java.util.List;

/**
 * Markers and buttons drawn over the map.
 */
public interface IGraphicsView {
    void showOnMap(Graphics graphics);

    void removePushpinGraphics(List<? extends Graphics> images);

    void hideGraphics();

    void showMapButtons();

    void setZoomButton(boolean isShow);

    void setBottomButtons(boolean isShow);

    void setEnableMoveTouch(boolean isEnable);
}
