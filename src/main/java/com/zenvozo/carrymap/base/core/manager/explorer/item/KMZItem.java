/*
 * Shows a kmz or kml file as a shareable file item backed by a FileSource. It has a generic kmz
 * drawable as its preview and the source's spannable name tinted gray, and it is shared as a file.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import java.io.File;

public final class KMZItem extends ItemImpl implements ShareItem {

    public static final String TYPE = "kmz";
    /**
     * Also accepted by Builder, so kml files become the same item type as kmz files.
     */
    public static final String KML_TYPE = "kml";


    protected KMZItem(@NonNull Source source) {
        super(source);
    }


    @Override
    @NonNull
    public FileSource getSource() {
        return (FileSource) super.getSource();
    }


    /**
     * Возвращает файл
     *
     * @return файл
     */
    @NonNull
    public File getFile() {
        return getSource().getFile();
    }


    @NonNull
    @Override
    public Preview loadPreview(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {

        // Размер изображения
        BitmapSize size = new BitmapSize(width, height);

        // Загружаем дефолтное изображение
        Bitmap bitmap = BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.img_catalog_file_kmz, size);
        return new Preview(bitmap, true);
    }


    @NonNull
    @Override
    public CharSequence getName() {
        // Цвет текста
        @ColorInt int color = ADE.getColor(R.color.text_gray_light);
        // Создаем наименование
        return getSource().getSpannableName(color);
    }


    @NonNull
    @Override
    public String getShareType() {
        return "file";
    }


    /**
     * Строитель
     */
    public static class Builder implements ItemBuilder {

        private static final long serialVersionUID = 447764393911287109L;


        @Override
        public boolean isSuitable(@NonNull Source source) {
            // Both comparisons ignore case, so "KML" or "Kmz" also match.
            return TYPE.equalsIgnoreCase(source.getType())
                    || KML_TYPE.equalsIgnoreCase(source.getType());
        }


        /**
         * Returns null for other types and wraps a non-FileSource source, so the cast in getSource
         * holds.
         */
        @Override
        public KMZItem build(@NonNull Source source) {
            if (!isSuitable(source))
                return null;
            Source internal = !(source instanceof FileSource) ? new FileSource(source) : source;
            return new KMZItem(internal);
        }
    }

}
