/*
 * Gives a map layer its life cycle: creating its map service in the background, holding
 * visibility, draw priority and listeners, building renderers and being disposed. The mutable
 * state lives in a State object inside a NativeKeeper, and that keeper is also the monitor that
 * the load callbacks notify and waitLoad waits on. A service is created on one shared
 * single-thread executor, and the result is handed back on the main looper, where it is stored and
 * then load listeners are told. Service-backed getters need a finished load() first. Once
 * dispose() has run, state() throws, and the load and listener checks return early instead.
 */
package com.zenvozo.carrymap.sdk.map.layer;

import android.database.Observable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvozo.carrymap.sdk.IDisposable;
import com.zenvozo.carrymap.sdk.NativeKeeper;
import com.zenvozo.carrymap.sdk.SDKObservable;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapViewRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapViewTransformation;
import com.zenvozo.carrymap.sdk.map.service.MapService;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 底图图层
 */
public abstract class MapLayer implements Serializable, ILayer, IVisibilityLayer,IDisposable {

    // #region Static Fields

    private static final long serialVersionUID = -8805852136064235583L;
    /**
     * 创建服务在单独线程中进行
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * 图层和MapController弱引用
     */
    private transient WeakReference<MapController> mapController;
    /**
     * 渲染器使用的坐标转换类
     */
    private transient MapViewTransformation transformation;

    /**
     * 图层标题订阅监听
     */
    public SDKObservable<String> titleObservable = new SDKObservable<>("");

    /**
     * 图层描述订阅监听
     */
    public SDKObservable<String> descriptionObservable = new SDKObservable<>("");

    /**
     * 图层状态，序列化需要保留
     */
    private final NativeKeeper<State> keeper = new NativeKeeper<>(new State());

    /**
     * 显示约束
     */
    private LayerConstraints layerConstraints;

    /**
     * Only stored here; nothing in this class reads it except getLayerConstraints.
     */
    public void setLayerConstraints(LayerConstraints layerConstraints) {
        this.layerConstraints = layerConstraints;
    }

    // #endregion

    // #region Properties

    public MapViewTransformation getTransformation() {
        return transformation;
    }

    /**
     * The value is kept for later createRenderer calls and also pushed at once into an existing
     * MapViewRenderer; passing null clears the stored value but leaves the current renderer with
     * its previous transformation.
     */
    public void setTransformation(MapViewTransformation transformation) {
        this.transformation = transformation;
        final MapRenderer renderer = getMapRenderer();
        // getMapRenderer comes from the subclass and may be null before a renderer exists, in
        // which case the instanceof test is false.
        if (renderer instanceof MapViewRenderer && transformation != null) {
            ((MapViewRenderer) renderer).setTransformation(transformation);
        }
    }

    /**
     * MapController
     *
     * @return MapController，未设置或已被回收时为 null
     */
    public MapController getMapController() {

        // The field is transient, so after deserialization it is null until setMapController is
        // called again.
        if (mapController == null) {
            return null;
        }

        // May also be null here if the controller has been garbage collected.
        return mapController.get();
    }

    /**
     * 设置MapController为其添加弱引用
     *
     * @param newValue MapController
     */
    public void setMapController(MapController newValue) {
        // A weak reference lets the controller be collected while layers still point at it;
        // passing null gives a reference that behaves like an unset one.
        mapController = new WeakReference<>(newValue);
    }

    public LayerConstraints getLayerConstraints() {
        return layerConstraints;
    }

    /**
     * 图层状态
     *
     * @return 图层状态
     */
    public State state() {
        // Every accessor that goes through state() throws once disposed, which is why isLoad,
        // isLoading and the load-listener methods check isDispose themselves first.
        if (isDispose()) {
            throw new IllegalStateException("MapLayer was disposed.");
        }
        return keeper.get();
    }

    /**
     * 添加状态监听器
     *
     * @param listener 状态监听器
     */
    public void addStateListener(StateListener listener) {
        // There is no disposal check here, so this throws IllegalStateException from state() on a
        // disposed layer.
        StateObservable stateObservable = state().stateObservable;
        // The contains check is needed because Android's Observable.registerObserver throws on a
        // listener that is already registered.
        if (!stateObservable.contains(listener)) {
            stateObservable.registerObserver(listener);
        }
    }

    /**
     * 删除状态监听器
     *
     * @param listener 状态监听器
     */
    public void removeStateListener(StateListener listener) {
        if (isDispose()) {
            return;
        }
        StateObservable stateObservable = state().stateObservable;
        // Android's Observable.unregisterObserver throws when the listener is not registered, so
        // unknown listeners are skipped.
        if (stateObservable.contains(listener)) {
            stateObservable.unregisterObserver(listener);
        }
    }

    /**
     * 添加服务创建监听器
     *
     * @param listener 服务创建监听器
     */
    public void addLoadListener(LoadListener listener) {

        if (isDispose()) {
            return;
        }
        LoadObservable loadObservable = state().loadObservable;
        if (!loadObservable.contains(listener)) {
            loadObservable.registerObserver(listener);
        }
    }

    /**
     * 删除服务创建监听器
     *
     * @param listener 服务创建监听器
     */
    public void removeLoadListener(LoadListener listener) {
        if (isDispose()) {
            return;
        }
        LoadObservable loadObservable = state().loadObservable;
        if (loadObservable.contains(listener)) {
            loadObservable.unregisterObserver(listener);
        }
    }

    @Override
    public boolean isVisible() {
        return state().isVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        // Listeners are told on every call, even when the value does not change.
        state().isVisible = visible;
        state().stateObservable.notifyVisibilityChanged(this, visible);
    }


    /**
     * 渲染顺序
     *
     * @return 渲染顺序
     */
    public int getPriority() {
        return state().priority;
    }

    /**
     * 设置渲染顺序
     *
     * @param newPriority 渲染顺序
     */
    public void setPriority(int newPriority) {
        // Listeners are only told of a real change: from the default -1, setPriority(3) notifies
        // (-1, 3), and a second setPriority(3) does nothing.
        int oldPriority = getPriority();
        if (oldPriority != newPriority) {
            state().priority = newPriority;
            state().stateObservable.notifyPriorityChanged(this, oldPriority, newPriority);
        }
    }

    /**
     * 检查图层服务是否已创建
     *
     * @return true 已创建
     */
    public boolean isLoad() {
        if (isDispose()) {
            return false;
        }
        // keeper.get() is read directly rather than through state(), and checked for null, so this
        // method never throws.
        State state = keeper.get();
        return state != null && state.service != null;
    }

    /**
     * 检查图层服务是否创建中
     *
     * @return true 创建中
     */
    public boolean isLoading() {
        // True while a CreateService handle is stored; the main-thread callback clears it, whether
        // creation succeeded or failed.
        return !isDispose() && state().task != null;
    }

    /**
     * 获取图层服务
     *
     * @return 图层服务
     */
    protected MapService getService() {
        // Throws IllegalStateException before a successful load, so getInitialExtent,
        // getFullExtent, getUnits and getSpatialReference throw then, while getName and
        // getDescription return null.
        assertNotLoad();
        return state().service;
    }

    @Override
    public String getName() {
        if (isLoad()) {
            return getService().getName();
        }
        return null;
    }

    public String getDescription() {
        if (isLoad()) {
            return getService().getDescription();
        }
        return null;
    }

    /**
     * 获取图层初始范围
     *
     * @return 图层初始范围
     */
    public Envelope getInitialExtent() {
        return getService().getInitialExtent();
    }

    /**
     * 获取图层全范围
     *
     * @return 图层全范围
     */
    public Envelope getFullExtent() {
        return getService().getFullExtent();
    }

    /**
     * 获取图层地图单位
     *
     * @return 图层地图单位
     */
    public UnitConverter.LinearUnits getUnits() {
        return getService().getUnits();
    }

    /**
     * 获取空间参考
     *
     * @return 空间参考
     */
    public SpatialReference getSpatialReference() {
        return getService().getSpatialReference();
    }

    /**
     * 设置渲染顺序参考空间参考
     *
     * @param spatialReference 参考空间参考
     */
    public void setPrioritySpatialReference(SpatialReference spatialReference) {

    }


    /**
     * 图层数据源（文件路径或服务地址）
     */
    abstract public String getSource();

    /**
     * 图层类型标识
     */
    abstract public String getType();

    /**
     * 获取图层渲染器
     *
     * @return 图层渲染器
     */
    abstract public MapRenderer getMapRenderer();

    /**
     * 删除渲染器
     */
    abstract public void removeRenderer();

    /**
     * 通过反射获取 MapState 中的坐标转换对象
     *
     * @param mapState map 状态
     * @return MapState 中的 DisplayTransformation
     */
    protected DisplayTransformation getDisplayTransformation(MapState mapState) {
        // Reads the non-public field named displayTransformation from MapState; if the lookup or
        // read fails, the exception is rethrown wrapped in a RuntimeException.
        try {
            final Field field = MapState.class.getDeclaredField("displayTransformation");
            field.setAccessible(true);
            return (DisplayTransformation) field.get(mapState);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // #endregion

    // #region Load Methods

    /**
     * 检查空间参考，默认不做处理
     *
     * @param newSpatialReference 空间参考
     */
    public void checkForSpatialReference(SpatialReference newSpatialReference) {
    }

    /**
     * 创建图层服务
     *
     * @return 图层服务
     */
    protected abstract MapService createService();

    /**
     * 检查图层服务是否存在，如果不存在则抛出异常
     */
    protected void assertNotLoad() {
        // Throws whenever no service is stored, which includes a disposed layer because isLoad is
        // false then.
        if (!isLoad()) {
            throw new IllegalStateException("MapLayer was not loaded.");
        }
    }

    /**
     * 创建图层服务，如果当前图层已被释放，或者已被创建，或者正在创建，则不能创建服务
     */
    public void load() {
        // The three checks keep a single creation in flight: nothing starts after disposal, after
        // a success or while a task is pending.
        if (!isDispose() && !isLoad() && state().task == null) {
            // The callback is posted to the main looper, so when load() runs on the main thread
            // the task is stored before the callback can clear it.
            state().task = new CreateService()
                    .execute(new ServiceListener() {
                        @Override
                        public void onLoaded(MapService service) {
                            // A result that arrives after disposal is dropped and never stored.
                            if (isDispose()) {
                                return;
                            }
                            State state = state();
                            // Storing and clearing under the keeper lock, then calling notifyAll,
                            // wakes any thread in waitLoad.
                            synchronized (keeper) {
                                state.service = service;
                                state.task = null;
                                keeper.notifyAll();
                            }
                            // loadSuccess is isLoad(), which is false when createService returned
                            // null or threw, since service then stays null.
                            state.loadObservable.notifyLayerLoaded(MapLayer.this, isLoad());
                        }
                    });
        }
    }

    /**
     * 重新加载创建服务 进行图层列表变化修正
     *
     * @param layerIds 图层 id 列表
     */
    public void reloadForTiles(List<Integer> layerIds) {
        if (isDispose()) {
            return;
        }
        // cancel() only sets a flag: a creation still queued or running has its result dropped,
        // but one whose callback is already posted still runs.
        CreateService oldTask = state().task;
        if (oldTask != null) {
            oldTask.cancel();
        }
        // Unlike load(), this starts a new creation even when the layer is already loaded.
        CreateService newTask = new CreateService()
                .execute(new ServiceListener() {
                    @Override
                    public void onLoaded(MapService service) {
                        if (isDispose()) {
                            return;
                        }
                        State state = state();
                        // A failed creation keeps the current service and renderer in place.
                        if (service == null) {
                            // Clearing the task ends isLoading, so waitLoad returns even though no
                            // new service came.
                            synchronized (keeper) {
                                state.task = null;
                                keeper.notifyAll();
                            }
                            // Listeners hear of the failure only when no renderer exists yet; a
                            // layer that is already drawing keeps its old service silently.
                            if (getMapRenderer() == null) {
                                state.loadObservable.notifyLayerLoaded(MapLayer.this, isLoad());
                            }
                            return;
                        }
                        synchronized (keeper) {
                            state.service = service;
                            state.task = null;
                            keeper.notifyAll();
                        }
                        // Without a live controller the new service is stored, but the renderer is
                        // left as it was.
                        MapController mapController = getMapController();
                        if (mapController == null) {
                            return;
                        }
                        MapRenderer oldRenderer = getMapRenderer();
                        // With no renderer yet this behaves like a first load, and listeners are
                        // told with loadSuccess true because the service was just stored.
                        if (oldRenderer == null) {
                            state.loadObservable.notifyLayerLoaded(MapLayer.this, isLoad());
                            return;
                        }
                        // The old renderer leaves the surface before layerIds is checked, so an
                        // empty list ends with no renderer from this layer on the surface.
                        mapController.getSurface().removeRenderer(oldRenderer);
                        if (layerIds.isEmpty()) {
                            return;
                        }
                        // createRenderer applies the stored transformation, and copying the old
                        // priority keeps the layer at the same place in the draw order.
                        MapRenderer newRenderer = createRenderer(mapController);
                        newRenderer.setPriority(oldRenderer.getPriority());
                        mapController.getSurface().addRenderer(newRenderer);
                        // Listeners get the new renderer before invalidate asks the controller to
                        // redraw.
                        state.stateObservable.notifyRendererRecreated(MapLayer.this, newRenderer);
                        mapController.invalidate();
                    }
                });
        // Stored after execute returns; on the main thread the posted callback cannot clear it
        // first.
        state().task = newTask;
    }

    /**
     * 等待创建图层服务，如果图层被释放则直接返回
     */
    public void waitLoad() throws InterruptedException {
        // This holds the same monitor the load callbacks notify. Those callbacks run on the main
        // looper, so calling this on the main thread keeps them from running, and the loop then
        // ends only on disposal or interruption.
        synchronized (keeper) {
            // Ends when loading ends: a failed load clears the task and leaves no service.
            while (!isLoad() && isLoading()) {
                // wait releases the lock, and the 500 ms timeout lets the loop notice a disposal,
                // since dispose() does not notify.
                keeper.wait(500);
                if (isDispose()) {
                    return;
                }
            }
        }
    }

    // #endregion

    // #region Renderer

    /**
     * 创建图层渲染器
     * <p>
     * MapLayer 基类内部调用 createRendererImpl，若返回的是 MapViewRenderer 且已设置坐标转换对象，则为其设置坐标转换对象
     * </p>
     *
     * @param mapController MapController
     * @return 图层渲染器
     */
    final public MapRenderer createRenderer(MapController mapController) {
        // The method is final, so a subclass cannot skip applying the transformation to a
        // MapViewRenderer.
        MapRenderer renderer = createRendererImpl(mapController);
        if (renderer instanceof MapViewRenderer) {
            MapViewTransformation transformation = this.transformation;
            if (transformation != null) {
                ((MapViewRenderer) renderer)
                        .setTransformation(transformation);
            }
        }
        return renderer;
    }

    /**
     * 创建图层渲染器
     *
     * @param mapController MapController
     * @return 图层渲染器
     */
    abstract public MapRenderer createRendererImpl(MapController mapController);

    // #endregion

    // #region Object Methods

    @Override
    public int hashCode() {
        // Both hashCode and equals delegate to the keeper, which keeps them consistent with each
        // other.
        return keeper.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison means a subclass instance is never equal to an instance of a
        // different class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MapLayer layer = (MapLayer) o;
        return keeper.equals(layer.keeper);
    }

    // #endregion

    // #region IDisposable

    @Override
    public boolean isDispose() {
        return keeper.isDispose();
    }

    @Override
    public void dispose() {
        if (!isDispose()) {// 防止多次释放
            // Cancelling drops a pending result; the task field is not cleared, but isLoading
            // returns false once disposed anyway.
            if (state().task != null) {
                state().task.cancel();
            }
            // onDispose runs before keeper.dispose(), so a subclass can still call state() inside
            // it.
            onDispose();
            keeper.dispose();
        }
    }

    // #endregion

    // #region protected

    /**
     * 释放
     */
    protected void onDispose() {
    }

    // #endregion

    // #region Static Type

    /**
     * 底图图层渲染顺序比较器
     */
    public static class PriorityComparator implements Serializable, Comparator<MapLayer> {
        private static final long serialVersionUID = 8507231409208143157L;

        @Override
        public int compare(MapLayer lhs, MapLayer rhs) {
            // Sorts in ascending priority through Integer.compareTo, so -1 sorts before 0 and no
            // subtraction can overflow.
            return Integer.valueOf(lhs.getPriority()).compareTo(rhs.getPriority());
        }
    }
    
    /**
     * 底图图层名称比较器
     *
     */
    public static class NameComparator implements Serializable, Comparator<MapLayer> {

		private static final long serialVersionUID = -394219858871015387L;

		@Override
        public int compare(MapLayer lhs, MapLayer rhs) {
            // getName is null for a layer that is not loaded, so null names reach
            // SDKUtils.safeCompare.
            return SDKUtils.safeCompare(lhs.getName(), rhs.getName());
        }
        
    }

    /**
     * 图层服务创建监听器
     */
    private interface ServiceListener {
        /**
         * 服务创建回调函数
         *
         * @param service 服务实例
         */
        void onLoaded(MapService service);
    }

    /**
     * 图层创建服务
     */
    private class CreateService {
        /**
         * Set by cancel() and checked on the executor thread before and after createService.
         */
        boolean isCancelled = false;

        /**
         * Every layer shares the one single-thread executor, so service creations run one at a
         * time in submission order; returning this lets the caller keep the handle for cancel().
         */
        CreateService execute(final ServiceListener listener) {
            isCancelled = false;
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // This first check skips creation entirely when the task was cancelled while
                    // still queued.
                    if (isCancelled) {
                        return;
                    }
                    MapService mapService = null;
                    try {
                        // Any exception is logged and yields a null service, which the listener
                        // sees as a failed load.
                        mapService = createService();
                    } catch (Exception e) {
                        Log.w("MapLayer", "createService failed", e);
                    }
                    // This second check drops a result from a creation that was cancelled while
                    // running; once the post below has happened, cancel() no longer stops the
                    // callback.
                    if (isCancelled) {
                        return;
                    }
                    if (listener != null) {
                        final MapService finalMapService = mapService;
                        // Posting to the main looper means the listener changes state, renderers
                        // and listeners on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoaded(finalMapService);
                            }
                        });
                    }
                }
            });
            return this;
        }

        void cancel() {
            isCancelled = true;
        }
    }

    /**
     * 图层状态内部监听器
     */
    public interface StateListener {
        /**
         * 图层可见性变化
         *
         * @param mapLayer        {@link MapLayer}
         * @param newVisibleStatus true：可见<br/>
         *                         false：不可见
         */
        void onVisibilityChanged(MapLayer mapLayer, boolean newVisibleStatus);

        /**
         * 图层渲染器优先级变化
         *
         * @param mapLayer    {@link MapLayer}
         * @param oldPriority 旧的渲染顺序
         * @param newPriority 新的渲染顺序
         */
        void onPriorityChanged(MapLayer mapLayer, int oldPriority, int newPriority);

        /**
         * 图层渲染器重新创建
         *
         * @param mapLayer     {@link MapLayer}
         * @param mapRenderer  {@link MapRenderer}
         */
        void onRendererRecreate(MapLayer mapLayer, MapRenderer mapRenderer);
    }

    /**
     * 图层状态监听器
     */
    private static class StateObservable extends Observable<StateListener> {
        /**
         * mObservers is the protected list kept by android.database.Observable.
         */
        public boolean contains(StateListener listener) {
            return mObservers.contains(listener);
        }

        public void notifyVisibilityChanged(MapLayer mapLayer, boolean newVisibleStatus) {
            synchronized (mObservers) {
                // Walking backwards means a listener that unregisters itself during the callback
                // does not shift the listeners still to be called; the most recently registered
                // listener is called first.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onVisibilityChanged(mapLayer, newVisibleStatus);
                }
            }
        }

        public void notifyPriorityChanged(MapLayer mapLayer, int oldPriority, int newPriority) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onPriorityChanged(mapLayer, oldPriority,
                            newPriority);
                }
            }
        }

        public void notifyRendererRecreated(MapLayer mapLayer, MapRenderer newRenderer) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onRendererRecreate(mapLayer, newRenderer);
                }
            }
        }
    }

    /**
     * 服务创建监听器
     */
    public interface LoadListener {
        /**
         * 服务创建结束
         *
         * @param mapLayer    {@link MapLayer}
         * @param loadSuccess 创建状态, true 成功, false 失败
         */
        void onLoaded(MapLayer mapLayer, boolean loadSuccess);
    }

    /**
     * 服务创建监听器
     */
    private static class LoadObservable extends Observable<LoadListener> {
        public boolean contains(LoadListener listener) {
            return mObservers.contains(listener);
        }

        public void notifyLayerLoaded(MapLayer mapLayer, boolean loadSuccess) {
            // The same backward walk under the list lock as in StateObservable, so a listener may
            // unregister itself inside onLoaded.
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onLoaded(mapLayer, loadSuccess);
                }
            }
        }
    }

    /**
     * 图层状态,图层状态包括图层渲染优先级,图层可见性,图层服务等
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = -1304364365365110132L;

        /**
         * The observables, service and task are transient, so a deserialized State comes back
         * unloaded, keeping only priority and visibility.
         */
        private transient StateObservable stateObservable = new StateObservable();

        private transient LoadObservable loadObservable = new LoadObservable();

        private transient MapService service;

        private transient CreateService task;

        /**
         * Starts at -1 until setPriority changes it.
         */
        private int priority = -1;

        private boolean isVisible = true;

        public State() {
        }

        /**
         * 反序列化，需要重新创建监听对象，不然回调不起作用
         *
         * @param in        {@link ObjectInputStream}
         * @throws ClassNotFoundException 如果找不到类
         * @throws IOException            读取异常
         */
        private void readObject(ObjectInputStream in)
                throws ClassNotFoundException, IOException {
            // The transient observables come back as null from default deserialization, so new
            // empty ones are created here; listeners registered before serialization are not
            // restored.
            in.defaultReadObject();
            stateObservable = new StateObservable();
            loadObservable = new LoadObservable();
        }

        /**
         * Unlike MapLayer.getService, this has no load check and returns null before a successful
         * load.
         */
        public MapService getService() {
            return service;
        }
    }

    // #endregion
}
