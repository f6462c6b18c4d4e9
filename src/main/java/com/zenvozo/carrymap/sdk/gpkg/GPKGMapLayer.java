/*
 * Presents one feature class of a GeoPackage as a dynamic map layer that can be searched and
 * identified. createService opens the workspace, finds the named data set, builds a FeatureLayer
 * for it through LayerSerializer, and puts that into a one-layer Map served by DynamicService. The
 * workspace and feature layer live only in transient fields, so after deserialisation or dispose
 * they are null until createService runs again. The accessors go through getFeatureLayer, which
 * returns null while the layer is not loaded, and closeWorkspace is used under the object's lock
 * both on reload and on disposal.
 */
package com.zenvozo.carrymap.sdk.gpkg;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer;
import com.zenvozo.carrymap.sdk.carto.SymbolAssigner;
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geodatabase.Cursor;
import com.zenvozo.carrymap.sdk.geodatabase.DataSet;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.gpkg.row.GPKGRows;
import com.zenvozo.carrymap.sdk.identify.Identifiable;
import com.zenvozo.carrymap.sdk.identify.IdentifyResult;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.DynamicMapLayer;
import com.zenvozo.carrymap.sdk.map.service.DynamicService;
import com.zenvozo.carrymap.sdk.map.service.MapService;
import com.zenvozo.carrymap.sdk.search.Search;
import com.zenvozo.carrymap.sdk.search.Searchable;

import java.io.File;
import java.io.IOException;

/**
 * GeoPackage 图层: one feature class of a GeoPackage file, drawn with the layer saved beside it.
 * Its source is the file's path followed by the feature class name.
 */
public class GPKGMapLayer extends DynamicMapLayer implements Searchable, Identifiable {
    private static final long serialVersionUID = 7702641319460385823L;

    public static final String TYPE = "gpkg_layer";

    /**
     * The GeoPackage file's path, taken as the parent of the pointer.
     */
    private final File file;
    private final String dataSetName;

    /**
     * Not serialised; createService reopens both.
     */
    private transient GPKGWorkspace workspace;
    private transient FeatureLayer featureLayer;

    /**
     * @param pointer the GeoPackage file's path, a separator and the feature class name
     */
    public GPKGMapLayer(String pointer) {
        super(false);
        // The pointer is split at its last separator: /data/site.gpkg/roads gives file
        // /data/site.gpkg and data set roads.
        File source = new File(pointer);
        this.file = source.getParentFile();
        this.dataSetName = source.getName();
    }

    public File getFile() {
        return file;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    @Override
    public String getSource() {
        // Joins the two halves again, so the source matches the pointer as File writes paths.
        return new File(file, dataSetName).getPath();
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected synchronized MapService createService() {
        // Any earlier workspace is released first, so a repeated load does not keep the old one
        // open.
        closeWorkspace();
        try {
            workspace = new GPKGWorkspace(file, false, false, false);
        } catch (IOException e) {
            // A file that cannot be opened surfaces as an unchecked IllegalStateException carrying
            // the IOException.
            throw new IllegalStateException(e);
        }
        DataSet dataSet = workspace.openDataSet(dataSetName);
        // A missing name or a data set that is not a feature class closes the workspace again
        // before failing.
        if (!(dataSet instanceof FeatureClass)) {
            closeWorkspace();
            throw new IllegalStateException("No feature class " + dataSetName + " in " + file);
        }
        FeatureLayer layer = LayerSerializer.obtain((FeatureClass) dataSet);
        Map map = new Map();
        map.setName(dataSetName);
        map.getLayers().add(layer);
        // Stored after the map is built; getFeatureLayer still hides it until isLoad reports true.
        featureLayer = layer;
        return new DynamicService(map);
    }

    private void closeWorkspace() {
        if (workspace != null) {
            // Workspace.setGlobal(null) runs before disposal whenever a workspace was open,
            // whatever the global held.
            Workspace.setGlobal(null);
            workspace.dispose();
            workspace = null;
        }
        // Reset even when no workspace was open.
        featureLayer = null;
    }

    /**
     * The layer of the feature class, null until the map layer is loaded.
     */
    public FeatureLayer getFeatureLayer() {
        // Both checks matter: a layer left from an earlier load stays hidden while the layer is
        // not loaded.
        return isLoad() ? featureLayer : null;
    }

    public FeatureClass getFeatureClass() {
        FeatureLayer layer = getFeatureLayer();
        return layer == null ? null : layer.getFeatureClass();
    }

    public String getUid() {
        FeatureLayer layer = getFeatureLayer();
        return layer == null ? null : layer.getUid();
    }

    /**
     * The condition the drawn features meet; null until loaded.
     */
    public String getDefinitionQuery() {
        FeatureLayer layer = getFeatureLayer();
        return layer == null ? null : layer.getDefinitionQuery();
    }

    public void setDefinitionQuery(String query) {
        FeatureLayer layer = getFeatureLayer();
        if (layer != null) {
            layer.setDefinitionQuery(query);
        }
    }

    /**
     * The field the features are put in categories by, null when they are not.
     */
    public Field getCategoryField() {
        FeatureClass featureClass = getFeatureClass();
        FeatureLayer layer = getFeatureLayer();
        if (featureClass == null || layer == null) {
            return null;
        }
        // Only a ShapeRenderer with a UniqueValueSymbolAssigner yields a field; any other renderer
        // or assigner gives null.
        ShapeRenderer renderer = layer.getRenderer(ShapeRenderer.class);
        SymbolAssigner assigner = renderer == null ? null : renderer.getSymbolAssigner();
        if (!(assigner instanceof UniqueValueSymbolAssigner)) {
            return null;
        }
        // The assigner's first field name is looked up in the feature class; a null name gives
        // null.
        String name = ((UniqueValueSymbolAssigner) assigner).getFieldName(0);
        return name == null ? null : featureClass.getField(name);
    }

    /**
     * Every feature of the layer, null until loaded.
     */
    public GPKGRows getAllRows() {
        FeatureClass featureClass = getFeatureClass();
        if (featureClass == null) {
            return null;
        }
        Cursor rows = featureClass.getRows();
        // The rows are handed over together with this layer.
        return new GPKGRows(rows, this);
    }

    @Override
    public Search getSearch(SpatialReference spatialReference) {
        FeatureLayer layer = getFeatureLayer();
        if (layer == null) {
            return null;
        }
        // A zero search handle from the engine means no search and gives null.
        long search = Native.LayerSearchWorkspaceOpen(layer.getHandle());
        return search == 0 ? null : new Search(search, this, getMap(), spatialReference);
    }

    @Override
    public DetectResult identify(GeoPoint point, MapState mapState, TrackCancel trackCancel) {
        // Passes null where the overload below passes its tolerance.
        return IdentifyResult.identify(this, getMap(), point, getDisplayTransformation(mapState), null, trackCancel);
    }

    @Override
    public DetectResult identify(GeoPoint point, MapState mapState, int tolerance, TrackCancel trackCancel) {
        return IdentifyResult.identify(this, getMap(), point, getDisplayTransformation(mapState), tolerance, trackCancel);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        // Locks on this, as createService does, so a dispose cannot run while a reload is opening
        // the workspace.
        synchronized (this) {
            closeWorkspace();
        }
    }
}
