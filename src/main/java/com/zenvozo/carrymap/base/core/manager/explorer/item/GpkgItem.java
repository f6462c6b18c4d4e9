/*
 * Shows one layer inside a gpkg file as an explorer item of type "gpkg_layer", backed by a
 * GpkgSource. Its preview is a generic layer drawable, and its description names the containing
 * file through a string resource. createLayers turns the source into a single GPKGMapLayer entry
 * for the legend. Builder can limit matches to one geometry type.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class GpkgItem extends ItemImpl implements ShareItem, LayerItem {

    public static final String TYPE = "gpkg_layer";


    protected GpkgItem(Source source) {
        super(source);
    }


    @Override
    @NonNull
    public GpkgSource getSource() {
        return (GpkgSource) super.getSource();
    }


    @NonNull
    @Override
    public Preview loadPreview(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        // Размер изображения
        BitmapSize size = new BitmapSize(width, height);
        // Загружаем дефолтное изображение
        Bitmap bitmap = BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.img_catalog_file_layer, size);
        return new Preview(bitmap, true);
    }


    @NonNull
    @Override
    public CharSequence getDescription() {
        // Only the file name is used, not the full path.
        String name = getSource().getFile().getName();
        return ADE.getString(R.string.txt_layer_belongs_to_gpkg, name);
    }


    @NonNull
    @Override
    public String getShareType() {
        return "gpkg";
    }


    /**
     * Throws IOException when the source does not exist, before any layer is created. Otherwise it
     * builds one GPKGMapLayer from the pointer and pushes the title and description to both the
     * layer observables and the legend entry.
     */
    @NonNull
    @Override
    public List<LegendLayer> createLayers() throws Exception {
        // Источник
        GpkgSource source = getSource();

        // Проверяем, существует ли источник
        if (!source.exists())
            throw new IOException();

        // Создаем слой
        MapLayer mapLayer = new GPKGMapLayer(source.getPointer());

        // Наименование слоя
        String title = mapLayer.getName();
        // The layer's own name wins; the dataset name from the source is used only when the layer
        // reports none.
        if (title == null)
            title = source.getDataSetName();

        // Описание слоя
        String description = getDescription().toString();

        // Составляем легенду слоя
        mapLayer.titleObservable.accept(title, true);
        // The description reuses getDescription, so the legend shows the containing file name.
        mapLayer.descriptionObservable.accept(description, true);

        // Возвращаем слой
        return Collections.singletonList(new LegendLayerImpl(source, mapLayer, title, description));
    }


    /**
     * Строитель
     */
    public static class Builder implements ItemBuilder {

        private static final long serialVersionUID = -3654580429776973151L;


        /**
         * Null accepts every geometry type; it is set only through the constructors.
         */
        private final Geometry.Type geometryType;


        public Builder() {
            this(null);
        }


        public Builder(Geometry.Type geometryType) {
            this.geometryType = geometryType;
        }


        /**
         * Checks the exact type first. Only when a geometry type was requested does it wrap the
         * source in a GpkgSource if needed and compare geometry types with equals. Example: a
         * Builder for one geometry type rejects a gpkg_layer source whose getGeometryType returns
         * a different type or null.
         */
        @Override
        public boolean isSuitable(@NonNull Source argument) {

            // Если тип не слой geopackage, то выходим
            if (!TYPE.equals(argument.getType()))
                return false;

            // Если тип геометрии не определен, то все нормально
            if (geometryType == null)
                return true;

            // Преобразуем источник к GPKG источнику
            GpkgSource source = (GpkgSource) (!(argument instanceof GpkgSource)
                    ? new GpkgSource(argument) : argument);

            // Тип геометрии в источнике
            Geometry.Type type = source.getGeometryType();

            // Сравниваем типы
            return geometryType.equals(type);
        }


        /**
         * The GpkgSource made in isSuitable is local to it, so a non-GpkgSource argument is
         * wrapped again here before building.
         */
        @Override
        public GpkgItem build(@NonNull Source argument) {
            // Если источник не подходит, то выходим
            if (!isSuitable(argument))
                return null;
            // Преобразуем источник
            Source internal = !(argument instanceof GpkgSource) ? new GpkgSource(argument) : argument;
            return new GpkgItem(internal);
        }
    }
}
