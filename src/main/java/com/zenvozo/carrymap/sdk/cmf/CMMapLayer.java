/*
 * Shows the map held in a map package file as one dynamic map layer, lists that map's layers as
 * child layers, and offers search and identify over it. The constructor only stores the path and
 * credentials. The map service is built later by createService, which opens the package anew
 * through openFile, so each load and each search repeats the access check with the stored device
 * id and password. Inner layers wrap the engine layers of the loaded map and pass name, visibility
 * and type through to them, while drawing stays with this layer's service.
 */
package com.zenvozo.carrymap.sdk.cmf;

import com.zenvozo.carrymap.sdk.carto.Layer;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.identify.Identifiable;
import com.zenvozo.carrymap.sdk.identify.IdentifyResult;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.DynamicMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.IGroupLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.service.DynamicService;
import com.zenvozo.carrymap.sdk.map.service.MapService;
import com.zenvozo.carrymap.sdk.search.Search;
import com.zenvozo.carrymap.sdk.search.Searchable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 内容包图层: the map of a map package. The package is opened through {@link CMFile}, so a
 * package its dates, device or password refuse never loads.
 */
public class CMMapLayer extends DynamicMapLayer implements Searchable, Identifiable, IGroupLayer {
    private static final long serialVersionUID = -2218016354932147650L;

    public static final String TYPE = "cmf2";

    private final String path;
    private final String deviceId;
    private final String password;

    /**
     * @param initMapService true to start loading the map at once
     */
    public CMMapLayer(String path, String deviceId, String password, boolean initMapService) {
        // Loading waits until the fields below are set, because createService reads path, deviceId
        // and password.
        super(false);
        this.path = path;
        this.deviceId = deviceId;
        this.password = password;
        if (initMapService) {
            load();
        }
    }

    public File getFile() {
        return new File(path);
    }

    /**
     * The package, with its access checked again.
     */
    protected CMFile openFile() throws IOException {
        return new CMFile(getFile(), deviceId, password);
    }

    @Override
    protected MapService createService() {
        try {
            // An IOException from opening the package is rethrown unchecked, since this override
            // cannot declare a checked exception.
            return new DynamicService(openFile().getMap());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getSource() {
        return path;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * The layers of the package's map, bottom first; none before the map is loaded.
     */
    @Override
    public List<MapLayer> getLayers() {
        List<MapLayer> layers = new ArrayList<>();
        if (isLoad()) {
            // New wrappers are made on every call, so two calls return distinct InnerLayer objects
            // over the same engine layers.
            for (Layer layer : getMap().getLayers()) {
                layers.add(new InnerLayer(layer, path));
            }
        }
        return layers;
    }

    @Override
    public Search getSearch(SpatialReference spatialReference) {
        // Before loading there is no map to search, so null is returned without opening the
        // package.
        if (!isLoad()) {
            return null;
        }
        try {
            // Any failure, checked or unchecked, while opening or searching yields null, so
            // callers must treat null as "no search available".
            return openFile().search(this, spatialReference);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public DetectResult identify(GeoPoint point, MapState mapState, TrackCancel trackCancel) {
        // Passes null where the other overload passes the caller's tolerance; both use the display
        // transformation of the given map state.
        return IdentifyResult.identify(this, getMap(), point, getDisplayTransformation(mapState), null, trackCancel);
    }

    @Override
    public DetectResult identify(GeoPoint point, MapState mapState, int tolerance, TrackCancel trackCancel) {
        return IdentifyResult.identify(this, getMap(), point, getDisplayTransformation(mapState), tolerance, trackCancel);
    }

    /**
     * A layer inside the package's map: the package draws it, this shows its name and switches it.
     */
    public static class InnerLayer extends MapLayer {
        private static final long serialVersionUID = 1L;

        /**
         * Transient, so only source is written when the layer is serialized.
         */
        private final transient Layer layer;
        private final String source;

        InnerLayer(Layer layer, String source) {
            this.layer = layer;
            this.source = source;
        }

        @Override
        public String getName() {
            return layer.getName();
        }

        @Override
        public boolean isVisible() {
            return layer.isVisible();
        }

        @Override
        public void setVisible(boolean visible) {
            layer.setVisible(visible);
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public String getType() {
            return layer.getType().name();
        }

        @Override
        public MapRenderer getMapRenderer() {
            // No renderer, service or removal of its own; the package's map layer draws these
            // layers.
            return null;
        }

        @Override
        public void removeRenderer() {
        }

        @Override
        protected MapService createService() {
            return null;
        }

        @Override
        public MapRenderer createRendererImpl(MapController mapController) {
            return null;
        }
    }
}
