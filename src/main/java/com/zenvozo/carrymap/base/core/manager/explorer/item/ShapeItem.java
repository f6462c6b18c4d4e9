/*
 * Presents a "zip" file as a shareable catalog item. Its preview is always a fixed
 * shapefile-archive image from resources, whatever the archive holds. The nested Builder accepts
 * sources whose type matches "zip" in any letter case and wraps them in a FileSource so the cast
 * in getSource holds.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.web_utils.util.bitmap.BitmapSize;
import com.zenvozo.web_utils.util.bitmap.BitmapUtils;

import java.io.File;

/**
 * Реализация элемента каталога с типом "zip".
 *
 */
public class ShapeItem extends ItemImpl implements ShareItem {

    public static final String TYPE = "zip";

    protected ShapeItem(Source source) {
        super(source);
    }

    @Override
    public FileSource getSource() {
        return (FileSource) super.getSource();
    }

    public File getFile() {
        return getSource().getFile();
    }

    /**
     * The file is never read; the bundled drawable is decoded down-sampled to the requested size.
     */
    @Override
    public Preview loadPreview(int width, int height)
            throws InterruptedException {
        BitmapSize size = new BitmapSize(width, height);
        Bitmap bitmap = BitmapUtils.decodeSampled(ADE.getResources(),
                R.drawable.img_catalog_file_shpzip, size);
        return new Preview(bitmap, true);
    }

    @Override
    public String getShareType() {
        return "file";
    }

    /** Реализация организатора создания элемента с типом "zip". */
    public static class Builder implements ItemBuilder {
        private static final long serialVersionUID = 447764393911287109L;

        @Override
        public boolean isSuitable(Source source) {
            // Case-insensitive, so "ZIP" and "Zip" sources also match.
            return TYPE.equalsIgnoreCase(source.getType());
        }

        @Override
        public ShapeItem build(Source source) {
            if (!isSuitable(source)) {
                return null;
            }

            // Wrapping guarantees that the cast in getSource and getFile succeeds.
            if (!(source instanceof FileSource)) {
                source = new FileSource(source);
            }

            return new ShapeItem(source);
        }
    }
}
