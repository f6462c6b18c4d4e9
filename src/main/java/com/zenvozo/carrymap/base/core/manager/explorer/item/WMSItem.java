/*
 * Item for a Web Map Service. Builder accepts sources typed as a WMS layer or as a WMS_ITEM place
 * and wraps them in a WMSSource. The item describes itself and is shared by the service address.
 * createLayers makes one WMSImageMapLayer from that address, using the tile, rendering and cache
 * parameters of AGSource. It titles the layer with the source name and returns it inside a single
 * legend layer.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.core.manager.explorer.source.WMSSource;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.sdk.services.wms.WMSImageMapLayer;

import java.util.Collections;
import java.util.List;

/**
 * Catalog item for a Web Map Service. It opens as one image layer cut into cached tiles.
 */
public class WMSItem extends ItemImpl implements ShareItem, LayerItem {

    private static final long serialVersionUID = 1833349357018519880L;

    /**
     * The constructor is protected, so items come from Builder, which always supplies a WMSSource.
     */
    protected WMSItem(Source source) {
        super(source);
    }

    @Override
    public WMSSource getSource() {
        // Every WMSItem is built with a WMSSource, so this cast holds.
        return (WMSSource) super.getSource();
    }

    @Override
    public Preview loadPreview(int width, int height) {
        Bitmap bitmap = BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.img_catalog_file_wms,
                new BitmapSize(width, height));
        return new Preview(bitmap, true);
    }

    @Override
    public CharSequence getDescription() {
        // The description is the service address itself.
        return getSource().getPointer();
    }

    @Override
    public String getShareType() {
        // "pointer" shares the address instead of a file, unlike the "file" share type of file
        // items.
        return "pointer";
    }

    @Override
    public List<LegendLayer> createLayers() throws Exception {
        WMSSource source = getSource();
        WMSImageMapLayer mapLayer = new WMSImageMapLayer(source.getPointer(),
                AGSource.createToTileParameters(), AGSource.createTileRenderingParameters(),
                AGSource.createCacheParameters());

        String title = source.getName();
        String description = ADE.getString(R.string.frg_legend_base_layer_desc);
        // The same title and description are set on the map layer and passed to LegendLayerImpl,
        // so the map and the legend show the same text.
        mapLayer.titleObservable.accept(title, true);
        mapLayer.descriptionObservable.accept(description, true);

        return Collections.singletonList(new LegendLayerImpl(source, mapLayer, title, description));
    }

    /**
     * Строитель
     */
    public static class Builder implements ItemBuilder {

        private static final long serialVersionUID = -1493893780035306437L;

        @Override
        public boolean isSuitable(Source source) {
            // Sources of WMS places carry the place type name, sources of layers the layer type.
            String type = source.getType();
            // Example: a place source of type "WMS_ITEM", the enum name, passes; so does a layer
            // source of type WMSImageMapLayer.TYPE.
            return WMSImageMapLayer.TYPE.equals(type) || Place.Type.WMS_ITEM.name().equals(type);
        }

        @Override
        public WMSItem build(Source source) {
            if (!isSuitable(source)) {
                // A null result tells the factory the source is not a WMS one.
                return null;
            }
            // A source that is already a WMSSource is kept as it is; any other is wrapped.
            Source internal = source instanceof WMSSource ? source : new WMSSource(source);
            return new WMSItem(internal);
        }
    }
}
