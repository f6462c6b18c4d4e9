package com.zenvozo.carrymap.base.core.manager.project.model;

import com.zenvozo.carrymap.base.core.MapPackage;
import com.zenvozo.carrymap.base.core.manager.explorer.item.AGItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.MBTilesItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.OSMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.UGDItem;
import com.zenvozo.carrymap.base.core.manager.project.ProjectSource;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;
import com.zenvozo.carrymap.sdk.map.layer.IGroupLayer;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;
import com.zenvozo.carrymap.sdk.map.layer.IVisibilityLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.services.wms.WMSImageMapLayer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A layer of a project: where its data is, what kind it is, its name, whether it is shown and
 * the layers inside it. Data inside the project's folder is kept relative to it, so the project
 * can be renamed; other files and service addresses are kept as they are.
 */
@Root(name = "layer", strict = false)
public class Layer implements Serializable {

    private static final long serialVersionUID = -3512906015315779922L;

    /** Type of a layer holding others, as the map names it. */
    private static final String GROUP = com.zenvozo.carrymap.sdk.carto.Layer.Type.GROUP.name();
    private static final String FEATURE = com.zenvozo.carrymap.sdk.carto.Layer.Type.FEATURE.name();

    @Attribute(name = "type", required = false)
    private String type;

    @Attribute(name = "source", required = false)
    private String source;

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "uid", required = false)
    private String uid;

    @Attribute(name = "visible", required = false)
    private boolean visible = true;

    /** Drawing priority on the map; negative when not recorded. */
    @Attribute(name = "priority", required = false)
    private int priority = -1;

    /** Time the layer's data was created, in milliseconds; null when not known. */
    @Attribute(name = "created", required = false)
    private Long created;

    @ElementList(name = "layers", entry = "layer", required = false)
    private List<Layer> layers = new ArrayList<>();

    public Layer() {
    }

    /** An inner layer described by the legend of a map package. */
    public Layer(MapPackage.LegendItem item) {
        name = item.getNotNullCaption();
        uid = item.getUid();
        visible = item.getNotNullVisible();
        List<Layer> children = item.getLayers();
        // A legend item with no list is a feature; an empty list still makes a group.
        type = children == null ? FEATURE : GROUP;
        layers = children == null ? new ArrayList<Layer>() : children;
    }

    /**
     * A layer of a map package unpacked into the folder; files of the package are kept where they
     * were unpacked, and the notes are the ones moved into the project's folder.
     */
    public Layer(MapPackage.Source packageSource, File packageDir) {
        String src = packageSource.getSrc();
        switch (packageSource.getType()) {
            case cmf:
                // A cmf file whose name ends in "." plus the UGD item's type, in any case, is a
                // UGD layer. Every other cmf file is a CM layer.
                type = src.toLowerCase(Locale.ROOT).endsWith("." + UGDItem.TYPE) ? UGDItem.TYPE : CMItem.TYPE;
                // Package files resolve against the folder they were unpacked into, not the
                // project's folder, and are kept as full paths.
                source = new File(packageDir, src).getAbsolutePath();
                break;
            case mbtiles:
                type = MBTilesItem.TYPE;
                source = new File(packageDir, src).getAbsolutePath();
                break;
            case gpkg:
                type = GpkgItem.TYPE;
                source = new File(packageDir, src).getAbsolutePath();
                break;
            case mark:
                type = GraphicNoteLayer.TYPE_ID;
                // Notes always point at the notes file name, whatever the package gives. Being
                // relative, the name is resolved against the project's folder by getPointer.
                source = GraphicNote.FileName;
                break;
            case wms:
                type = WMSImageMapLayer.TYPE;
                source = src;
                break;
            case ags:
                type = AGItem.TYPE;
                source = src;
                break;
            default:
                // Every other kind, osm included, becomes an OSM layer, with the address kept as
                // given.
                type = OSMItem.TYPE;
                source = src;
                break;
        }
        name = packageSource.getNotNullCaption();
        visible = packageSource.getNotNullVisible();
        created = packageSource.getObjectCreationDate();
        List<Layer> children = packageSource.getLayers();
        layers = children == null ? new ArrayList<Layer>() : children;
    }

    /**
     * The layer as the map shows it now, with the visibility of its inner layers. A map file is
     * kept with its extension as its type, which names the catalog item that opens it again;
     * other layers keep the type the map gives.
     */
    public static Layer create(MapLayer mapLayer, File projectDir) {
        // Name, visibility and inner layers come from here. Type, source, name and priority are
        // then set for the top layer only.
        Layer layer = create((ILayer) mapLayer);
        String pointer = mapLayer.getSource();
        String type = mapLayer.getType();
        File file = new File(pointer);
        // A notes layer keeps the map's type even when its source is a file. A file that does not
        // exist on disk also keeps the map's type.
        if (!GraphicNoteLayer.TYPE_ID.equals(type) && file.isFile()) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                // The text after the last dot, so "a.b.mbtiles" gives "mbtiles". A name without a
                // dot keeps the map's type.
                type = fileName.substring(dot + 1);
            }
        }
        layer.type = type;
        layer.source = relative(pointer, projectDir);
        // The map's own name identifies the layer; its title stands in when the map gives none.
        String title = mapLayer.titleObservable.getCurrentValue();
        // A name the map gives is never replaced; only an empty or missing one takes the title.
        if ((layer.name == null || layer.name.isEmpty()) && title != null && !title.isEmpty()) {
            layer.name = title;
        }
        layer.priority = mapLayer.getPriority();
        return layer;
    }

    private static Layer create(ILayer mapLayer) {
        Layer layer = new Layer();
        layer.name = mapLayer.getName();
        // Anything that is not a group is recorded as a feature, whatever its kind.
        layer.type = mapLayer instanceof IGroupLayer ? GROUP : FEATURE;
        if (mapLayer instanceof IVisibilityLayer) {
            layer.visible = ((IVisibilityLayer) mapLayer).isVisible();
        }
        // The inner layers of these kinds are not written, as the kind keeps their visibility
        // itself.
        if (mapLayer instanceof IGroupLayer && !(mapLayer instanceof MapLayer && isOwnGroup((MapLayer) mapLayer))) {
            for (MapLayer child : ((IGroupLayer) mapLayer).getLayers()) {
                // Inner layers get a name, a type and visibility but no source or priority.
                layer.layers.add(create(child));
            }
        }
        return layer;
    }

    /** GeoPackage and notes layers keep the visibility of their inner layers themselves. */
    private static boolean isOwnGroup(MapLayer mapLayer) {
        return GpkgItem.TYPE.equals(mapLayer.getType()) || GraphicNoteLayer.TYPE_ID.equals(mapLayer.getType());
    }

    private static String relative(String pointer, File projectDir) {
        if (pointer == null || projectDir == null) {
            return pointer;
        }
        // The trailing separator stops "/maps/Trip2/x" from counting as inside "/maps/Trip".
        // "/maps/Trip/data/roads.gpkg" is kept as "data/roads.gpkg". The paths are compared as
        // text, without resolving links.
        String dir = projectDir.getAbsolutePath() + File.separator;
        return pointer.startsWith(dir) ? pointer.substring(dir.length()) : pointer;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * A new calendar in the device's time zone on each call.
     */
    public Calendar getObjectCreationDate() {
        if (created == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(created);
        return calendar;
    }

    public List<Layer> getLayers() {
        // Never returns null. A null list is replaced by an empty one the caller can add to.
        if (layers == null) {
            layers = new ArrayList<>();
        }
        return layers;
    }

    public boolean matchType(String type) {
        // Ignores case. A layer without a type matches nothing.
        return this.type != null && this.type.equalsIgnoreCase(type);
    }

    /** True when the layer's data is at the address; a path kept relative matches its end. */
    public boolean isSourceOf(String pointer) {
        if (source == null || pointer == null) {
            return false;
        }
        if (source.equals(pointer)) {
            return true;
        }
        // A relative "data/roads.gpkg" matches "/any/dir/data/roads.gpkg", even outside this
        // project. The separator keeps it from matching "xdata/roads.gpkg". Full paths and
        // addresses must match exactly.
        return !isFull(source) && pointer.endsWith(File.separator + source);
    }

    private static boolean isFull(String pointer) {
        // "://" marks a service address; otherwise the path's own form decides.
        return pointer.contains("://") || new File(pointer).isAbsolute();
    }

    /** Address of the data: a path inside the project's folder is made full. */
    public String getPointer(ProjectSource projectSource) {
        if (source == null || isFull(source)) {
            return source;
        }
        File projectDir = projectSource.getFile().getParentFile();
        // With no parent folder, the relative path is handed out as it is kept.
        return projectDir == null ? source : new File(projectDir, source).getAbsolutePath();
    }

    /** Source the catalog item of this layer is made from. */
    public Source getSource(ProjectSource projectSource) {
        String pointer = getPointer(projectSource);
        // A missing address or type becomes an empty string.
        return new SourceImpl(pointer == null ? "" : pointer, type == null ? "" : type);
    }

    /** The layer as a source of a map package; null for a kind a package cannot hold. */
    public MapPackage.Source getPackageSource(ProjectSource projectSource) {
        MapPackage.SourceType packageType = getPackageType();
        String pointer = getPointer(projectSource);
        if (packageType == null || pointer == null) {
            return null;
        }
        File projectDir = projectSource.getFile().getParentFile();
        // The project's folder is the package's base folder, or "" when the file has no parent.
        return new MapPackage.Source(packageType, projectDir == null ? "" : projectDir.getAbsolutePath(), pointer);
    }

    private MapPackage.SourceType getPackageType() {
        if (type == null) {
            return null;
        }
        // Lowered with Locale.ROOT so the match does not depend on the device's language.
        switch (type.toLowerCase(Locale.ROOT)) {
            case CMItem.TYPE:
            case UGDItem.TYPE:
                return MapPackage.SourceType.cmf;
            case MBTilesItem.TYPE:
                return MapPackage.SourceType.mbtiles;
            case GpkgItem.TYPE:
                return MapPackage.SourceType.gpkg;
            case "graphicnotes":
                return MapPackage.SourceType.mark;
            case WMSImageMapLayer.TYPE:
            case "wms_item":
                return MapPackage.SourceType.wms;
            case AGItem.TYPE:
            case "ags_tile":
            case "ags_image":
                return MapPackage.SourceType.ags;
            case OSMItem.TYPE:
                return MapPackage.SourceType.osm;
            // A kind a package cannot hold; getPackageSource then gives null.
            default:
                return null;
        }
    }
}
