/*
 * Shows an OpenStreetMap tile source as an explorer item with fixed descriptive info and a single
 * map layer. The preview is a bundled world drawable, and the info is built from constant strings
 * plus the source name instead of being fetched. createLayers reuses the rendering and tile cache
 * settings defined on AGSource, so this base layer and the service layers share one configuration.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.core.manager.explorer.source.OSMSource;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.item.Info;
import com.zenvozo.carrymap.controls.core.explorer2.item.InfoItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.map.renderer.TileServiceRenderingParameters;
import com.zenvozo.carrymap.sdk.osm.OsmMapLayer;

import java.util.Collections;
import java.util.List;

public class OSMItem extends ItemImpl implements InfoItem, LayerItem {

    public static final String TYPE = "osm";


    protected OSMItem(Source source) {
        super(source);
    }


    @Override
    @NonNull
    public OSMSource getSource() {
        return (OSMSource) super.getSource();
    }


    @NonNull
    @Override
    public Preview loadPreview(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        // Размер изображения
        BitmapSize size = new BitmapSize(width, height);
        // Возвращаем изображение
        Bitmap bitmap = BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.img_catalog_world_osm, size);
        // This bundled image is returned with false, the same flag the service items use for
        // loaded thumbnails, not the true used for generic fallbacks.
        return new Preview(bitmap, false);
    }


    @Nullable
    @Override
    public Info loadInfo() {

        // Создаем информацию
        Info info = new Info(getSource().getName());
        info.setPublisher("OpenStreetMap Community");
        info.setCompany("OpenStreetMap Foundation");
        info.setEmail("press@osmfoundation.org");
        info.setUrl("http://www.openstreetmap.org");
        info.setAdditionalInfo("OpenStreetMap is built by a community of mappers that contribute and maintain data about roads, trails, cafés, railway stations, and much more, all over the world.");

        // Возвращаем ее
        return info;
    }


    /**
     * Builds one OsmMapLayer from the source pointer with the shared rendering and cache settings.
     * The source name becomes the title and the common base-layer string the description.
     */
    @NonNull
    @Override
    public List<LegendLayer> createLayers() throws Exception {

        // Источник
        Source source = getSource();

        // Адрес сервиса
        String service = source.getPointer();

        // Параметры рендера
        TileServiceRenderingParameters parameters = AGSource.createTileRenderingParameters();

        // Размер тайлового кэша
        int cacheSize = AGSource.createCacheParameters();

        // Создаем слой
        MapLayer mapLayer = new OsmMapLayer(service, parameters, cacheSize);

        String title;

        title = source.getName();

        // A null source name becomes an empty title, so the observables and the legend entry do
        // not receive null.
        if (title == null) {
            title = "";
        }

        // Наименование и описание слоя
        String description = ADE.getString(R.string.frg_legend_base_layer_desc);

        // Составляем легенду слоя
        mapLayer.titleObservable.accept(title, true);
        // The same title and description go to the layer observables and to LegendLayerImpl.
        mapLayer.descriptionObservable.accept(description, true);

        // Возвращаем список слоев
        return Collections.singletonList(new LegendLayerImpl(source, mapLayer, title, description));
    }


    /**
     * Строитель
     */
    public static class Builder implements ItemBuilder {

        private static final long serialVersionUID = 8381976593090622205L;


        @Override
        public boolean isSuitable(@NonNull Source source) {
            // Exact, case-sensitive match on "osm".
            return TYPE.equals(source.getType());
        }


        /**
         * Returns null for other types and wraps a non-OSMSource source in an OSMSource, so the
         * cast in getSource holds.
         */
        @Override
        public OSMItem build(@NonNull Source source) {
            if (!isSuitable(source))
                return null;
            Source internal = !(source instanceof OSMSource) ? new OSMSource(source) : source;
            return new OSMItem(internal);
        }
    }

}
