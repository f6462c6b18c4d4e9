package com.zenvozo.carrymap.base.core.manager.explorer;

import com.zenvozo.carrymap.base.core.manager.explorer.item.AGItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GPXItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Gpkg;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.KMZItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.MBTilesItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.OSMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.ShapeItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.UGDItem;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * Which kinds of catalogue items each part of the library shows.
 */
public final class Factories {

    /**
     * Holds only static factories and is not meant to be built.
     */
    private Factories() {
    }

    /** Map files: cmf2, cmf and mbtiles. */
    public static ItemFactory maps() {
        return new ItemFactory(new CMItem.Builder(), new UGDItem.Builder(), new MBTilesItem.Builder());
    }

    /** The maps tab of the main library: map files and the user's projects. */
    public static ItemFactory tabMaps() {
        return new ItemFactory(new CMItem.Builder(), new UGDItem.Builder(), new MBTilesItem.Builder(),
                new ProjectItem.Builder());
    }

    /**
     * Only project items are recognised here.
     */
    public static ItemFactory myProjects() {
        return new ItemFactory(new ProjectItem.Builder());
    }

    /**
     * Same kind of item as myProjects.
     */
    public static ItemFactory autosavedProjects() {
        return new ItemFactory(new ProjectItem.Builder());
    }

    /** The data library: GeoPackages and their layers, KMZ, zipped shapefiles and GPX. */
    public static ItemFactory dataLibrary() {
        return new ItemFactory(new Gpkg.Builder(), new GpkgItem.Builder(), new KMZItem.Builder(),
                new ShapeItem.Builder(), new GPXItem.Builder());
    }

    public static ItemFactory kmzShapeLibrary() {
        return new ItemFactory(new KMZItem.Builder(), new ShapeItem.Builder());
    }

    /** GeoPackage layers of one geometry type; any type when it is null. */
    public static ItemFactory gpkgLibrary(Geometry.Type geometryType) {
        return new ItemFactory(new Gpkg.Builder(),
                geometryType == null ? new GpkgItem.Builder() : new GpkgItem.Builder(geometryType));
    }

    /** Maps offered by the gallery, once downloaded. */
    public static ItemFactory gallery() {
        // Same kinds as maps(). Each call builds a new factory, so callers never share builders.
        return new ItemFactory(new CMItem.Builder(), new UGDItem.Builder(), new MBTilesItem.Builder());
    }

    /** Online base maps that can be added under the map. */
    public static ItemFactory addSubstrate() {
        return new ItemFactory(new AGItem.Builder(), new OSMItem.Builder());
    }

    /** Every kind of item the app opens. */
    public static ItemFactory global() {
        // Holds every builder used by the factories above, so a kind added to any of them belongs
        // here too.
        return new ItemFactory(new CMItem.Builder(), new UGDItem.Builder(), new MBTilesItem.Builder(),
                new ProjectItem.Builder(), new Gpkg.Builder(), new GpkgItem.Builder(), new KMZItem.Builder(),
                new ShapeItem.Builder(), new GPXItem.Builder(), new AGItem.Builder(), new OSMItem.Builder());
    }
}
