/*
 * Wraps a service source of type "ags" as an explorer catalog item that can show a thumbnail,
 * report descriptive info and produce one map layer. Both loadPreview and getResourceInfo match
 * the source pointer against the resource arrays substrate_url, substrate_thumbnail and
 * substrate_info, which are parallel: entries at the same index describe the same preset base
 * layer. For presets, thumbnails and info come from bundled drawables and raw JSON, while other
 * sources are queried through the source's AGS object after connect. createLayers chooses a tile
 * layer or an image layer depending on whether the service reports a single fused map cache.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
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
import com.zenvozo.carrymap.sdk.map.service.ToTileServiceParameters;
import com.zenvozo.carrymap.sdk.services.ags.AGS;
import com.zenvozo.carrymap.sdk.services.ags.image.AGSImageMapLayer;
import com.zenvozo.carrymap.sdk.services.ags.image.AGSImageService;
import com.zenvozo.carrymap.sdk.services.ags.model.data.Data;
import com.zenvozo.carrymap.sdk.services.ags.tile.AGSTileMapLayer;
import com.zenvozo.carrymap.sdk.services.ags.tile.AGSTileService;
import com.zenvozo.web_utils.exception.ConnectionException;
import com.zenvozo.web_utils.exception.RequestException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

public class AGItem extends ItemImpl implements ShareItem, InfoItem, LayerItem {

    /**
     * Canonical source type; Builder also accepts "ags_tile" and "ags_image" but rebuilds those
     * sources with this type.
     */
    public static final String TYPE = "ags";


    /**
     * Instances come from Builder, which always passes an AGSource of type "ags", so the cast in
     * getSource holds.
     */
    protected AGItem(Source source) {
        super(source);
    }


    @Override
    @NonNull
    public AGSource getSource() {
        return (AGSource) super.getSource();
    }


    /**
     * Resolves a thumbnail in three steps: first the disk image cache, then a bundled drawable for
     * preset base layers, then a download from the service, which is then written to the cache.
     * Any failure other than interruption falls back to a generic drawable. Interruption is
     * rethrown, not swallowed by the generic catch.
     */
    @Override
    @NonNull
    public Preview loadPreview(@IntRange(from = 0) int width, @IntRange(from = 0) int height) throws InterruptedException {
        // Размер изображения
        BitmapSize size = new BitmapSize(width, height);

        try {
            // Источник
            final AGSource source = getSource();

            // Ключ кэша
            String key = size.clarifyKey(source.getUid());

            // Кэш с миниатюрами
            Application app = (Application) ADE.getContext();
            // The key built above comes from both the requested size and the source uid, so one
            // source at different sizes gets separate cache entries.
            Cache<Bitmap> cache = app.getDiskImageCache();

            // Пытаемся загрузить миниатюру из кэша
            Bitmap bitmap = cache.get(key);
            // A cache hit returns at once, and the preset lookup and network fetch below are
            // skipped.
            if (bitmap != null)
                return new Preview(bitmap, false);

            // Проверяем, не входит ли подложка в список подложек с заранее готовыми миниатюрами
            String[] substrateUrls = app.getResources().getStringArray(R.array.substrate_url);
            // Read in parallel with substrate_url: the thumbnail at index i belongs to the URL at
            // index i, so both arrays must keep the same length and order.
            String[] substrateThumbnails = app.getResources().getStringArray(R.array.substrate_thumbnail);
            String thumbnailName = null;
            for (int i = 0; i < substrateUrls.length; i++) {
                // The pointer must equal a URL exactly; the break keeps the first match.
                if (substrateUrls[i].equals(source.getPointer())) {
                    thumbnailName = substrateThumbnails[i];
                    break;
                }
            }

            // Preset thumbnails are decoded from drawables on every call and are never written
            // into the disk cache.
            if (thumbnailName != null) {

                // Найдем миниатюру подложки в ресурсах
                int id = UiUtils.deserializeResource(app, new Pair<>(thumbnailName, "drawable"));

                // Загружаем и возвращаем изображение
                bitmap = BitmapUtils.decodeSampled(ADE.getResources(), id, size);
                return new Preview(bitmap, false);
            } else {

                // Пытаемся загрузить изображение
                bitmap = Reduction.assertNull((source.getAGS().getPreview(width, height)));

                // Кэшируем изображение
                cache.put(key, bitmap);

                // Возвращаем изображение
                return new Preview(bitmap, false);
            }
        } catch (InterruptedException e) {
            // This catch must stay before the generic one; otherwise a cancelled load would be
            // turned into a fallback preview.
            throw e;
        } catch (Exception e) {

            // Возвращаем дефолтное изображение
            Bitmap bitmap = BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.img_catalog_file_arcgis, size);
            // Within this method the second Preview argument is true only on this fallback path;
            // all three success paths pass false.
            return new Preview(bitmap, true);
        }
    }


    @NonNull
    @Override
    public CharSequence getDescription() {
        // The item description is the raw service pointer.
        return getSource().getPointer();
    }


    @NonNull
    @Override
    public String getShareType() {
        return "pointer";
    }


    @Nullable
    @Override
    public Info loadInfo() throws Exception {

        // Получаем информацию по ресурсу, если это один из предустановленных
        Info info = getResourceInfo(getSource());
        if (info != null)
            return info;

        // Источник и сервис ArcGIS
        AGSource source = getSource();

        source.connect();

        // The condition below calls loadInfo only when isLoadInfo is false, so info fetched
        // earlier is reused, and a false result from loadInfo aborts with RequestException.
        AGS ags = source.getAGS();

        // Загружаем информацию, если она не была загружена ранее
        if (!ags.isLoadInfo() && !ags.loadInfo()) {
            throw new RequestException();
        }

        // Создаем информацию
        info = new Info(ags.getInfo().getName());
        info.setPublisher(ags.getData().getDocumentInfo().getAuthor());
        info.setUrl(ags.getInfo().getUrl());
        info.setAdditionalInfo(ags.getData().getDescription());
        info.setCopyrightText(ags.getData().getCopyrightText());

        return info;
    }


    /**
     * Возвращает информацию по ресурсу, если это один из предустановленных ресурсов
     */
    @Nullable
    public static Info getResourceInfo(@NonNull Source source) {
        // Any exception during the lookup or while reading the result yields null, which callers
        // treat the same as a non-preset source.
        try {

            // Ресурсы
            Resources res = ADE.getResources();

            // Определяем, является ли ресурс предустановленным. Для этого смотрим,
            // есть ли его url в массиве substrate_url. Если да, то это предустановленный ресурс,
            // в противном случае, это пользовательский ресурс
            String[] urls = res.getStringArray(R.array.substrate_url);
            // Parallel to substrate_url: entry i names the raw resource holding the JSON data for
            // URL i.
            String[] infos = res.getStringArray(R.array.substrate_info);
            String name = null;
            for (int i = 0; i < urls.length; i++) {
                // There is no break, so if a URL appears more than once, the last matching index
                // supplies the name.
                if (urls[i].equals(source.getPointer())) {
                    name = infos[i];
                }
            }

            // Если ресурс не является предустановленным, то возвращам 'null'
            if (name == null)
                return null;

            // Информация по ресурсу
            Data data = getData(UiUtils.deserializeResource(ADE.getContext(), new Pair<>(name, "raw")));
            // getData returns null when reading or parsing fails, and that case is reported as not
            // preset.
            if (data == null)
                return null;
            else {
                // Unlike loadInfo, preset info uses the document title as its name and sets no
                // URL.
                Info info = new Info(data.getDocumentInfo().getTitle());
                info.setPublisher(data.getDocumentInfo().getAuthor());
                info.setAdditionalInfo(data.getDescription());
                info.setCopyrightText(data.getCopyrightText());
                return info;
            }
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Возвращет информацию по ресурсу
     */
    private static Data getData(@RawRes int resourceID) {
        // Reads the whole raw resource as UTF-8 text in 1024-char chunks, then maps it onto Data
        // with Gson; any failure returns null.
        try {

            InputStream is = ADE.getResources().openRawResource(resourceID);
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // The stream is closed in finally even when a read throws.
                is.close();
            }
            String jsonString = writer.toString();

            Gson gson = new GsonBuilder().serializeNulls().create();
            return gson.fromJson(jsonString, Data.class);
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Picks the layer kind by connecting and reading isSingleFusedMapCache. If connect throws
     * ConnectionException, the pointer is probed first as a tile service and then as an image
     * service, and ConnectionException is rethrown when neither connects. A single fused map cache
     * gets a tile layer; anything else gets an image layer converted to tiles. The item name is
     * the title unless the source is a preset.
     */
    @NonNull
    @Override
    public List<LegendLayer> createLayers() throws Exception {
        // Источник
        AGSource source = getSource();

        // Сервис
        AGS ags = source.getAGS();

        // Определяем тип данных
        boolean singleFusedMapCache = false;
        try {
            source.connect();

            // Получаем данные по сервису
            Data data = ags.getData();

            singleFusedMapCache = data.isSingleFusedMapCache();

        } catch (ConnectionException ex) {

            // Проверяем, является ли этот сервис tile-сервисом
            singleFusedMapCache = new AGSTileService(source.getPointer()).connect();

            // Если это не так, то проверяем, может быть это сервис изображений
            if (!singleFusedMapCache && !new AGSImageService(source.getPointer()).connect()) {
                throw new ConnectionException();
            }
        }

        // Слой
        MapLayer mapLayer;

        // Параметры рендера
        TileServiceRenderingParameters parameters = AGSource.createTileRenderingParameters();

        // Размер тайлового кэша
        int cacheSize = AGSource.createCacheParameters();

        // Создаем слой карты
        if (singleFusedMapCache)
            mapLayer = new AGSTileMapLayer(source.getPointer(), parameters, cacheSize);
        else {

            // Получаем параметры конвертирования изображение в TMS
            ToTileServiceParameters toTileServiceParameters = AGSource.createToTileParameters();

            // Only the image layer needs the to-tile conversion parameters; both kinds share the
            // same rendering parameters and cache size.
            mapLayer = new AGSImageMapLayer(source.getPointer(), toTileServiceParameters, parameters, cacheSize);
        }

        // Наименование слоя
        String title = getName().toString();

        // Получаем информацию по ресурсу, если это один из предустановленных
        Info info = getResourceInfo(source);

        // For a preset, the bundled info name replaces the item name as the layer title.
        if (info != null) {
            title = info.getName();
        }

        // Описание слоя
        String description = ADE.getString(R.string.frg_legend_base_layer_desc);

        // Составляем легенду слоя
        mapLayer.titleObservable.accept(title, true);
        // The same title and description go to the layer observables and to LegendLayerImpl, so
        // both stay in step.
        mapLayer.descriptionObservable.accept(description, true);

        // Возвращаем список слоев
        return Collections.singletonList(new LegendLayerImpl(source, mapLayer, title, description));
    }


    /**
     * Строитель
     */
    public static class Builder implements ItemBuilder {

        private static final long serialVersionUID = -8845958275346147243L;


        /**
         * Accepts exactly three source types, "ags", "ags_tile" and "ags_image", compared
         * case-sensitively.
         */
        @Override
        public boolean isSuitable(@NonNull Source source) {
            String type = source.getType();
            return TYPE.equals(type)
                    || "ags_tile".equals(type)
                    || "ags_image".equals(type);
        }


        /**
         * Returns null for unsuitable sources. A source that is not an AGSource, or whose type is
         * one of the two variants, is replaced by a new AGSource with the same pointer and type
         * "ags". Example: an AGSource of type "ags_tile" is rebuilt as AGSource(pointer, "ags").
         */
        @Override
        public AGItem build(@NonNull Source source) {
            // Если источник не подходит, то выходим
            if (!isSuitable(source))
                return null;
            // Преобразуем источник
            Source internal = !(source instanceof AGSource) || !TYPE.equals(source.getType())
                    ? new AGSource(source.getPointer(), TYPE) : source;
            return new AGItem(internal);
        }
    }
}
