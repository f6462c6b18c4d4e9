package com.zenvozo.carrymap.sdk.map.manager.draw;

import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;

/**
 * Steps of drawing or editing a geometry. The vertex callbacks answer whether the step is allowed.
 */
public interface DrawListener {

    void onStartDraw();

    void onStopDraw(Geometry geometry);

    void onGeometryChanged(Geometry geometry);

    void onBeginNewPart();

    boolean onNewVertex(Geometry geometry, int index, GeoPoint point);

    boolean onRemoveVertex(Geometry geometry, int index);

    boolean onBeginMoveVertex(Geometry geometry, int index);

    /**
     * A tap that hit no vertex while drawing.
     */
    void onMissClick(TouchEvent event);

    /**
     * Listeners with a higher priority are told first.
     */
    int getPriority();
}
