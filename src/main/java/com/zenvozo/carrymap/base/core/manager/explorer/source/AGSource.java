package com.zenvozo.carrymap.base.core.manager.explorer.source;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;
import com.zenvozo.carrymap.sdk.services.ags.AGS;
import com.zenvozo.web_utils.exception.ConnectionException;

/**
 * An ArcGIS service or server directory; the pointer is its address. The service object is made
 * on first use and is not serialised with the source.
 */
public class AGSource extends SourceImpl {

    private static final long serialVersionUID = -2217313183466418270L;

    /** Type of an ArcGIS server directory, which is browsed rather than opened. */
    public static final String FOLDER_TYPE = "ags_folder";

    /** Web Mercator, the tiling that image services are cut into. */
    private static final int WEB_MERCATOR_WKID = 3857;
    /**
     * Half the length of the equator on the Web Mercator sphere in metres, π × 6378137. The tiled
     * extent runs from minus to plus this value.
     */
    private static final double WEB_MERCATOR_ORIGIN = 20037508.342787;
    /**
     * Metres per pixel at level 0, where one 256-pixel tile spans the world: 2 × 20037508.34 / 256
     * ≈ 156543.03.
     */
    private static final double WEB_MERCATOR_LEVEL0_RESOLUTION = 156543.03392800014;
    private static final int TILE_SIZE = 256;
    private static final int TILE_DPI = 96;
    private static final int LEVELS = 20;

    /**
     * Not serialised. After deserialisation or reset it is rebuilt by getAGS.
     */
    private transient AGS ags;

    public AGSource(String pointer, String type) {
        super(pointer, type);
    }

    /**
     * Synchronised so that threads reading at the same time share one service object.
     */
    public synchronized AGS getAGS() {
        if (ags == null) {
            ags = new AGS(getPointer());
        }
        return ags;
    }

    /** The next read connects to the service again. */
    @Override
    public synchronized void reset() {
        ags = null;
    }

    /**
     * Connects to the service.
     *
     * @throws ConnectionException when the service does not answer
     */
    public void connect() throws ConnectionException {
        if (!getAGS().connect()) {
            throw new ConnectionException();
        }
    }

    /** Preview picture of the service; null when it cannot be loaded. */
    public Bitmap getAGSThumbnail(int width, int height) throws InterruptedException {
        // An interrupt is passed on. Any other failure gives null instead of a picture.
        try {
            Reduction.assertThreadInterrupted();
            return getAGS().getPreview(width, height);
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Name of the service: the path segment before the server kind, so
     * ".../World_Imagery/MapServer" is named "World_Imagery"; a directory is named by its last
     * segment.
     */
    @Override
    public String getName() {
        String path = getPointer();
        // The query and trailing slashes are dropped before the split, so
        // ".../services/Folder/?f=json" is named "Folder".
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] segments = path.split("/");
        String last = segments[segments.length - 1];
        // Covers every "...Server" kind. The length check keeps a bare "MapServer" from reaching
        // below index 0.
        if (last.endsWith("Server") && segments.length > 1) {
            return segments[segments.length - 2];
        }
        return last;
    }

    @Override
    public int getThumbnail() {
        return R.drawable.img_catalog_file_arcgis;
    }

    /** How online tiles are drawn. */
    public static TileServiceRenderingParameters createTileRenderingParameters() {
        return new TileServiceRenderingParameters();
    }

    /** Size of the tile cache of an online layer in megabytes, from the settings; 0 caches nothing. */
    public static int createCacheParameters() {
        double bytes = new SettingsManager(ADE.getContext()).getCacheSize();
        // Bytes are turned into whole megabytes, rounded down. For example, 52428800 bytes gives
        // 50, and anything under 1 MB gives 0.
        return (int) (bytes / (1024 * 1024));
    }

    /** Web Mercator tiling that services drawing whole pictures are cut into, so they can be cached. */
    public static ToTileServiceParameters createToTileParameters() {
        double[] resolutions = new double[LEVELS];
        for (int level = 0; level < LEVELS; level++) {
            // Each level halves the resolution of the one before. Level 19, the last, is 156543.03
            // / 524288 ≈ 0.2986 m per pixel.
            resolutions[level] = WEB_MERCATOR_LEVEL0_RESOLUTION / (1 << level);
        }
        return new ToTileServiceParameters(new SpatialReference(WEB_MERCATOR_WKID),
                -WEB_MERCATOR_ORIGIN, WEB_MERCATOR_ORIGIN, TILE_SIZE, TILE_DPI, resolutions, true);
    }
}
