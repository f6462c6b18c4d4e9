/*
 * Represents a base-map entry in the explorer, holding a display name, an optional bundled
 * thumbnail resource and the source it came from. loadPreview decodes that resource at the
 * requested size, or asks the source for a thumbnail when no resource was given. createLayers
 * reads the source type and builds an OSM, WMS or AGS tile map layer at priority 0. It labels the
 * layer with the name and a base-layer description and wraps it in a single legend entry.
 */
package com.zenvozo.carrymap.base.core.manager.substrate.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;
import com.zenvozo.carrymap.sdk.osm.OsmMapLayer;
import com.zenvozo.carrymap.sdk.services.ags.tile.AGSTileMapLayer;
import com.zenvozo.carrymap.sdk.services.wms.WMSImageMapLayer;

import java.util.Collections;
import java.util.List;

public class Substrate extends ItemImpl implements LayerItem {

    private final String name;
    /**
     * Drawable resource id for the preview; 0 means no bundled image, so loadPreview fetches one
     * from the source instead.
     */
    private final int thumbnail;
    private final Source source;
    /**
     * True only for entries built through the three-argument constructor, the ones with a bundled
     * thumbnail.
     */
    private final boolean isDefault;

    /**
     * Builds a default entry that ships with a bundled thumbnail resource.
     */
    public Substrate(Source source, String name, int thumbnail) {
        super(source);
        this.source = source;
        this.name = name;
        this.thumbnail = thumbnail;
        isDefault = true;
    }

    /**
     * Builds a non-default entry whose preview comes from the source, so loadPreview needs that
     * source to be an AGSource.
     */
    public Substrate(Source source, String name) {
        super(source);
        this.source = source;
        this.name = name;
        this.thumbnail = 0;
        isDefault = false;
    }

    @Override
    public Preview loadPreview(int w, int h) {
        Bitmap thumb = null;

        BitmapSize decodeSize = new BitmapSize(w, h);

        if (thumbnail != 0) {
            // Decodes the resource down-sampled toward w by h rather than at full size.
            thumb = BitmapUtils.decodeSampled(ADE.getResources(), thumbnail, decodeSize);
        } else {
            try {
                // If the fetch is interrupted, thumb stays null and the returned Preview carries
                // no bitmap.
                thumb = ((AGSource) source).getAGSThumbnail(w, h);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        return new Preview(thumb, true);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<LegendLayer> createLayers() throws Exception {
        Source source = this.getSource();
        TileServiceRenderingParameters renderingParams = AGSource.createTileRenderingParameters();
        int cacheSize = AGSource.createCacheParameters();
        var settingManager = new SettingsManager(ADE.getContext());
        // Type "osm" picks an OSM layer and the WMS item type name picks a WMS layer; any other
        // type falls through to an AGS tile layer.
        if ("osm".equals(source.getType())) {
            OsmMapLayer layer;
            // The setting only chooses the constructor; the cache size handed to the layer comes
            // from AGSource.createCacheParameters, not from the setting value.
            if (settingManager.getCacheSize() != 0L)
                layer = new OsmMapLayer(source.getPointer(), renderingParams, cacheSize);
            else
                layer = new OsmMapLayer(source.getPointer());

            // Each of the three branches gives its layer priority 0 and the same base-layer
            // description.
            layer.setPriority(0);
            String description = ADE.getString(R.string.frg_legend_base_layer_desc);
            // The title and description go into the layer's observables and are also passed to
            // LegendLayerImpl, so the map layer and the legend show the same text.
            layer.titleObservable.accept(name, true);
            layer.descriptionObservable.accept(description, true);
            return Collections.singletonList(new LegendLayerImpl(source, layer, name, description));
        }
        if (Place.Type.WMS_ITEM.name().equals(source.getType())) {
            WMSImageMapLayer layer;
            if (settingManager.getCacheSize() != 0L) {
                // Only the cached WMS layer also takes to-tile conversion parameters from
                // AGSource.
                ToTileServiceParameters toTileParams = AGSource.createToTileParameters();
                layer = new WMSImageMapLayer(source.getPointer(), toTileParams, renderingParams, cacheSize);
            } else {
                layer = new WMSImageMapLayer(source.getPointer());
            }
            layer.setPriority(0);
            String description = ADE.getString(R.string.frg_legend_base_layer_desc);
            layer.titleObservable.accept(name, true);
            layer.descriptionObservable.accept(description, true);
            return Collections.singletonList(new LegendLayerImpl(source, layer, name, description));
        } else {
            AGSTileMapLayer layer;
            if (settingManager.getCacheSize() != 0L)
                layer = new AGSTileMapLayer(source.getPointer(), renderingParams, cacheSize);
            else
                layer = new AGSTileMapLayer(source.getPointer());
            layer.setPriority(0);
            String description = ADE.getString(R.string.frg_legend_base_layer_desc);
            layer.titleObservable.accept(name, true);
            layer.descriptionObservable.accept(description, true);
            return Collections.singletonList(new LegendLayerImpl(source, layer, name, description));
        }
    }

    public boolean isDefault() {
        return isDefault;
    }

    private static double getQuality(final double serviceDpi) {
        final Resources resources = ADE.getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        int displayDpi = Math.min(326, metrics.densityDpi);
        double maxQualityDpi = 150.0;
        return ((maxQualityDpi - serviceDpi) / (displayDpi - serviceDpi));
    }
}
