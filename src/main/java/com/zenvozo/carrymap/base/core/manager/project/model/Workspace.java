package com.zenvozo.carrymap.base.core.manager.project.model;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a project file holds: the system it was written on, its metadata and its layers from the
 * bottom of the map up.
 */
@Root(name = "workspace", strict = false)
public class Workspace implements Serializable {

    private static final long serialVersionUID = -4049542960390716102L;

    @Element(name = "platform", required = false)
    private Platform platform;

    @Element(name = "metadata", required = false)
    private Metadata metadata;

    @ElementList(name = "layers", entry = "layer", required = false)
    private List<Layer> layers = new ArrayList<>();

    public Workspace() {
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /** Null in a project that never recorded any. */
    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public List<Layer> getLayers() {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        return layers;
    }

    public void setLayers(List<Layer> layers) {
        // The list is copied, so later changes to the caller's list do not reach the workspace. A
        // null list throws.
        this.layers = new ArrayList<>(layers);
    }

    /** The project layer with the map layer's data; null when there is none. */
    public Layer getLayer(MapLayer mapLayer) {
        // A map layer without a source never matches.
        String pointer = mapLayer.getSource();
        if (pointer == null) {
            return null;
        }
        // Only top-level layers are searched, and the first one that matches the address wins.
        for (Layer layer : getLayers()) {
            if (layer.isSourceOf(pointer)) {
                return layer;
            }
        }
        return null;
    }

    /** The first layer of the name among the layers and, depth first, their inner layers. */
    public Layer getLayerByName(String name, List<Layer> layers) {
        if (name == null || layers == null) {
            return null;
        }
        for (Layer layer : layers) {
            // A layer is checked before its inner layers, so among equal names the shallowest one
            // on the first branch wins.
            if (name.equals(layer.getName())) {
                return layer;
            }
            Layer inner = getLayerByName(name, layer.getLayers());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
