/*
 * Runs one geometry drawing or editing session on a MapView and reports its events to registered
 * DrawListener observers. The editing is done by a GeometryEditRenderer that exists only between
 * the map's begin-draw and end-draw callbacks. A session that is started or restored while no
 * renderer exists is kept in geometry, spatialReference, isCreateMode and the pending fields, and
 * onBeginDraw replays it. stop takes the edited geometry back from the renderer, projects it into
 * the session's spatial reference and clears all session state. isStarted, which means geometry is
 * non-null, gates most operations and every forwarded renderer event.
 */
package com.zenvozo.carrymap.sdk.map.manager.draw;

import android.os.Bundle;

import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.Pulsar;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.GeometryEditRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

public class DrawManager extends MapManager {

    private static final String TAG = DrawManager.class.getName();

    private static final String KEY_BUNDLE_GEOMETRY =
            TAG + ".key_bundle_geometry";
    private static final String KEY_BUNDLE_SPATIAL_REFERENCE =
            TAG + ".key_bundle_spatial_reference";
    private static final String KEY_BUNDLE_IS_CREATE_MODE =
            TAG + ".key_bundle_is_create_mode";

    private final DrawObservable observable = new DrawObservable();

    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;
    private final MapRenderer.Priority priority;

    /**
     * Non-null only between onBeginDraw and onEndDraw; most methods silently do nothing while it
     * is null.
     */
    private GeometryEditRenderer geometryEditRenderer;

    /**
     * The session geometry; non-null means a session is started. editListener keeps it in step
     * with the renderer, so saving and replay use the latest reported shape.
     */
    private Geometry geometry;
    private SpatialReference spatialReference;
    /**
     * True for sessions begun from a geometry type. It chooses the edit mode in invalidate, and it
     * survives a replay in onBeginDraw because the replay does not pass through stop.
     */
    private boolean isCreateMode;

    /**
     * startEdit arguments recorded by start and used when onBeginDraw replays the session; stop
     * resets them to 2, 0 and a new Pulsar, which is also what a restored session resumes with.
     */
    private int pendingMode = 2;
    private int pendingControlPointIndex;
    private Pulsar pendingPulsar = new Pulsar();

    public DrawManager(MapView mapView,
            ObjectProvider<Surface> surfaceProvider,
            ObjectProvider<MapController> mapControllerProvider) {
        this(mapView,
                surfaceProvider,
                mapControllerProvider,
                MapRenderer.Priority.DRAW);
    }

    public DrawManager(MapView mapView,
            ObjectProvider<Surface> surfaceProvider,
            ObjectProvider<MapController> mapControllerProvider,
            MapRenderer.Priority priority) {
        super(mapView);
        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;
        this.priority = priority;

        // renderListener is a field initializer, and those run right after super(), so it is
        // already set here.
        mapView.addRendererListener(renderListener);

        // When the view already reports drawing layers, onBeginDraw is called directly so the
        // renderer exists right away.
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written when no session is started, so a later restore leaves the manager
        // idle. The saved geometry is the last one reported through editListener.
        if (geometry != null) {
            outState.putSerializable(KEY_BUNDLE_GEOMETRY, geometry);
            outState.putSerializable(KEY_BUNDLE_SPATIAL_REFERENCE, spatialReference);
            outState.putBoolean(KEY_BUNDLE_IS_CREATE_MODE, isCreateMode);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only fields are set and the renderer is not touched, so editing resumes when onBeginDraw
        // next replays the session.
        if (savedInstanceState.containsKey(KEY_BUNDLE_GEOMETRY)) {
            geometry = (Geometry) savedInstanceState.getSerializable(KEY_BUNDLE_GEOMETRY);
            spatialReference =
                    (SpatialReference) savedInstanceState
                            .getSerializable(KEY_BUNDLE_SPATIAL_REFERENCE);
            isCreateMode = savedInstanceState.getBoolean((KEY_BUNDLE_IS_CREATE_MODE));
        }
    }

    /**
     * 添加绘制监听器。
     *
     * @param listener 绘制事件监听器
     */
    public void addDrawListener(DrawListener listener) {
        observable.registerObserver(listener);
    }

    /**
     * 删除绘制监听器。
     *
     * @param listener 绘制事件监听器
     */
    public void removeDrawListener(DrawListener listener) {
        observable.unregisterObserver(listener);
    }

    /**
     * 获取当前图形的编辑段。
     *
     * @return 编辑段
     */
    public int getCurrentPart() {
        // Returns -1 when there is no session or no renderer.
        if (isStarted() && this.geometryEditRenderer != null) {
            return this.geometryEditRenderer.getCurrentPart();
        } else {
            return -1;
        }
    }

    /**
     * 增加图形的编辑段。
     */
    public void beginPart() {
        if (isStarted() && this.geometryEditRenderer != null) {
            this.geometryEditRenderer.beginPart();
        }
    }

    /**
     * 是否正在绘制图形。
     *
     * @return true 表示正在绘制图形，否则 false
     */
    public boolean isStarted() {
        return geometry != null;
    }

    /**
     * 开始绘制一个图形。
     *
     * @param type             图形类型
     * @param isGeoPointWithZ  是否需要Z
     * @param isGeoPointWithM  是否需要M
     * @param spatialReference 图形空间参考
     */
    public void start(Geometry.Type type,
                      boolean isGeoPointWithZ,
                      boolean isGeoPointWithM,
                      SpatialReference spatialReference) {
        // Starts a new empty geometry with mode 0 and control point 0. isCreateMode is set
        // afterwards because the inner start may call stop, which clears it.
        start(new Geometry(type, isGeoPointWithZ, isGeoPointWithM, spatialReference), 0, 0);
        this.isCreateMode = true;
    }

    /**
     * 开始编辑一个图形。
     *
     * @param geometry          要编辑的图形对象
     * @param mode              编辑模式
     * @param controlPointIndex 编辑后自动选中的控制点 index
     */
    public void start(Geometry geometry, int mode, int controlPointIndex) {
        start(geometry, mode, controlPointIndex, new Pulsar());
    }

    /**
     * 开始绘制一个图形。
     *
     * @param type             图形类型
     * @param isWithZ          是否需要Z
     * @param isWithM          是否需要M
     * @param spatialReference 图形空间参考
     * @param pulsar           脉冲点样式
     */
    public void start(Geometry.Type type,
                      boolean isWithZ,
                      boolean isWithM,
                      SpatialReference spatialReference,
                      Pulsar pulsar) {
        start(new Geometry(type, isWithZ, isWithM, spatialReference), 0, 0, pulsar);
        this.isCreateMode = true;
    }

    /**
     * 开始编辑一个图形。
     *
     * @param geometry          要编辑的图形对象
     * @param mode              编辑模式
     * @param controlPointIndex 编辑后自动选中的控制点 index
     * @param pulsar            脉冲点样式
     */
    public void start(Geometry geometry, int mode, int controlPointIndex, Pulsar pulsar) {
        // An active session is ended first, which notifies stop observers when a renderer exists.
        if (isStarted()) {
            stop();
        }

        this.geometry = geometry;

        // Captured before editing so that stop can project the edited result back into it.
        this.spatialReference = geometry.getSpatialReference();

        this.pendingMode = mode;
        this.pendingControlPointIndex = controlPointIndex;
        this.pendingPulsar = pulsar;

        // Without a renderer, only the pending values are recorded; the start notification is then
        // sent when onBeginDraw replays the session.
        if (geometryEditRenderer != null) {
            geometryEditRenderer.setPulsarColor(pulsar.getColor());
            geometryEditRenderer.setPulsarRadius(pulsar.getMinRadius(), pulsar.getMaxRadius());
            geometryEditRenderer.startEdit(geometry, mode, controlPointIndex);
            // 通知绘制开始
            observable.notifyStartDraw();
        }
    }

    /**
     * 停止绘制图形。
     */
    public void stop() {
        if (!isStarted()) {
            return;
        }

        // Without a renderer there is nothing to read back, so no stop notification is sent and
        // the session is simply dropped.
        if (geometryEditRenderer != null) {
            // 更新绘制的图形
            this.geometry = geometryEditRenderer.getGeometry();
            // 停止编辑
            geometryEditRenderer.stopEdit();
            // Projects the result into the spatial reference captured at start before observers
            // receive it.
            if (this.geometry != null) {
                this.geometry.project(spatialReference);
            }
            observable.notifyStopDraw(this.geometry);
        }
        this.geometry = null;
        this.spatialReference = null;
        this.isCreateMode = false;
        // These are the same defaults the fields start with, so the next replay without a new
        // start uses mode 2, control point 0 and a default Pulsar.
        this.pendingMode = 2;
        this.pendingControlPointIndex = 0;
        this.pendingPulsar = new Pulsar();
    }

    /**
     * 重置绘制图形，绘制区域不关闭。
     */
    public void restartGeometry(Geometry geometry, int index) {
        // A null argument starts over with an empty geometry that has the raw geometry's type and
        // Z/M flags and the current geometry's spatial reference; this branch needs a renderer,
        // since getRawGeometry and getGeometry return null without one.
        if (geometry == null) {
            Geometry.Type type = getRawGeometry().getType();
            this.geometry = new Geometry(type, getRawGeometry().getHasZs(), getRawGeometry().getHasMs(), getGeometry().getSpatialReference());
        } else {
            this.geometry = geometry;
        }
        // 先停止当前绘制，
        if (geometryEditRenderer != null) {
            // 停止编辑
            this.geometryEditRenderer.stopEdit();
            // 重新启动绘制
            this.geometryEditRenderer.startEdit(this.geometry, 0, index);
        }
        // Sent even without a renderer. isCreateMode and the pending values are left unchanged,
        // and the renderer restarts in mode 0.
        observable.notifyStartDraw();
    }

    /**
     * 重置绘制图形类型。
     */
    public void resetGeometryType(Geometry.Type geoType) {
        // Passed straight to the renderer; with no renderer the call is dropped, not kept for the
        // replay. The same holds for both setSymbol methods.
        if (geometryEditRenderer != null) {
            geometryEditRenderer.resetGeometryType(geoType);
        }
    }

    /**
     * 设置绘制符号。
     *
     * @param symbol 绘制符号
     */
    public void setSymbol(Symbol symbol) {
        if (geometryEditRenderer != null) {
            geometryEditRenderer.setSymbol(symbol);
        }
    }

    /**
     * 设置绘制符号。
     *
     * @param symbol         绘制符号
     * @param vertexesSymbol 顶点符号
     */
    public void setSymbol(Symbol symbol, Symbol vertexesSymbol) {
        if (geometryEditRenderer != null) {
            geometryEditRenderer.setSymbol(symbol, vertexesSymbol);
        }
    }

    /**
     * 刷新当前绘制图形。
     *
     * @param index 刷新后选中控制点，同 start 方法参数 controlPointIndex
     */
    public void invalidate(int index) {
        if (isStarted()) {
            if (geometryEditRenderer != null) {
                // Mode 0 is used in create mode and mode 1 otherwise. isCreateMode is set when a
                // new geometry is started by type, or by restore.
                geometryEditRenderer.startEdit(getGeometry(), isCreateMode ? 0 : 1, index);
                observable.notifyGeometryChanged(geometry);
            }
        }
    }

    /**
     * 获取绘制图形。
     *
     * @return 绘制图形
     */
    public Geometry getGeometry() {
        // Reads the renderer's live geometry, so it returns null without a renderer even while a
        // session is pending.
        return geometryEditRenderer == null ? null : geometryEditRenderer.getGeometry();
    }

    /**
     * 获取原始绘制图形。
     *
     * @return 原始绘制图形
     */
    public Geometry getRawGeometry() {
        // The renderer's raw geometry, which restartGeometry uses to copy the type and Z/M flags.
        return geometryEditRenderer == null ? null : geometryEditRenderer.getRawGeometry();
    }

    /**
     * 绘制对象渲染监听。
     */
    private final GeometryEditRenderer.Listener editListener =
            new GeometryEditRenderer.Listener() {
                @Override
                public void onMissClick(TouchEvent touchEvent) {
                    // Renderer events reach observers only while a session is started.
                    if (isStarted()) {
                        observable.notifyMissClick(touchEvent);
                    }
                }

                @Override
                public void onGeometryChanged(Geometry geometry) {
                    if (isStarted()) {
                        // Keeps the stored geometry in step so that saving and replay see the
                        // latest shape.
                        DrawManager.this.geometry = geometry;
                        observable.notifyGeometryChanged(geometry);
                    }
                }

                @Override
                public void onBeginNewPart(Geometry geometry) {
                    if (isStarted()) {
                        DrawManager.this.geometry = geometry;
                        observable.notifyBeginNewPart();
                    }
                }

                @Override
                public MapState getMapState() {
                    return mapView.getMapState();
                }

                @Override
                public boolean onNewVertex(Geometry geometry, int index, GeoPoint point) {
                    // The observers' answer is returned to the renderer; with no session, the
                    // vertex operation is answered with true.
                    if (isStarted()) {
                        return observable.notifyNewVertex(geometry, index, point);
                    }
                    return true;
                }

                @Override
                public boolean onRemoveVertex(Geometry geometry, int index) {
                    if (isStarted()) {
                        return observable.notifyRemoveVertex(geometry, index);
                    }
                    return true;
                }

                @Override
                public boolean onBeginMoveVertex(Geometry geometry, int index) {
                    if (isStarted()) {
                        return observable.notifyBeginMoveVertex(geometry, index);
                    }
                    return true;
                }
            };

    /**
     * 地图渲染监听。
     */
    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
            // The providers are read at each begin-draw, so every new renderer is built for the
            // current surface and controller.
            final Surface surface = surfaceProvider.get();
            final MapController mapController = mapControllerProvider.get();

            geometryEditRenderer = new GeometryEditRenderer(mapController);
            geometryEditRenderer.setPriority(priority.value);
            geometryEditRenderer.setListener(editListener);
            surface.addRenderer(geometryEditRenderer);

            mapController.invalidate();

            // isStarted 表示有之前保存或尚未生效的绘制状态，需要重新开始编辑
            if (isStarted()) {
                // The stored geometry is projected into the session's spatial reference before it
                // is handed back to start.
                geometry.project(spatialReference);
                final Geometry geometry = DrawManager.this.geometry;
                // 先置空，避免 start 中调用 stop
                DrawManager.this.geometry = null;
                // Pending drawings resume with the caller's mode, control point and pulsar;
                // restored drawings resume in mode 2 with control point 0.
                start(geometry, pendingMode, pendingControlPointIndex, pendingPulsar);
            }
        }

        @Override
        public void onEndDraw(MapView mapView) {
            // stop runs while the renderer still exists, so the edited geometry is read back and
            // stop observers are notified before the renderer is disposed.
            stop();

            if (geometryEditRenderer != null) {
                final Surface surface = surfaceProvider.get();

                surface.removeRenderer(geometryEditRenderer);
                geometryEditRenderer.dispose();
                // With the renderer gone, later start calls only record pending state until the
                // next onBeginDraw.
                geometryEditRenderer = null;
            }
        }
    };
}
