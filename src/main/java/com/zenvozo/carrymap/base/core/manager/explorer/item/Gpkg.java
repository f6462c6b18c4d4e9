/*
 * Shows a gpkg file in the explorer as a shareable file item backed by a FileSource. Its preview
 * is always a generic bundled drawable, and its name is the source's spannable name tinted gray.
 * Its description lists the file's dataset names by opening a GPKGWorkspace on the file and
 * disposing it afterwards. Builder matches the type case-insensitively and wraps sources in a
 * FileSource.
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
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public final class Gpkg extends ItemImpl implements ShareItem {

    public static final String TYPE = "gpkg";


    protected Gpkg(@NonNull Source source) {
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
        Bitmap bitmap = BitmapUtils.decodeSampled(ADE.getResources(), R.drawable.img_catalog_file_gpkg, size);
        return new Preview(bitmap, true);
    }


    @NonNull
    @Override
    public CharSequence getDescription() {

        // Если файла нет, то возвращаем описание по-умолчанию
        if (!getFile().exists())
            return super.getDescription();

        try {

            String[] layers;

            // Загружаем рабочую область
            GPKGWorkspace ws = new GPKGWorkspace(getFile(), false, false, true);

            // Имена наборов данных
            layers = ws.getDataSetNames();

            Workspace.setGlobal(null);
            ws.dispose();

            String description = Arrays.toString(layers);
            // Arrays.toString gives a bracketed, comma-separated list, and dropping its first and
            // last characters leaves just the names: [roads, rivers] becomes "roads, rivers", and
            // an empty array gives "".
            return description.substring(1, description.length() - 1);
        } catch (IOException e) {
            return super.getDescription();
        }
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


    @Override
    public int getPriority() {
        return 1000;
    }


    /**
     * Строитель
     */
    public static class Builder implements ItemBuilder {

        private static final long serialVersionUID = 447764393911287109L;


        @Override
        public boolean isSuitable(@NonNull Source source) {
            // Case-insensitive, so "GPKG" matches as well as "gpkg".
            return TYPE.equalsIgnoreCase(source.getType());
        }


        /**
         * Returns null for other types and wraps a non-FileSource source in a FileSource, so the
         * cast in getSource holds.
         */
        @Override
        public Gpkg build(@NonNull Source source) {
            if (!isSuitable(source))
                return null;
            Source internal = !(source instanceof FileSource) ? new FileSource(source) : source;
            return new Gpkg(internal);
        }
    }

}
