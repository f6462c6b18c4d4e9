/*
 * A non-directory place entry shared by pointer whose preview is delegated to an AGItem built from
 * the same source, so it shows the same cached, preset or fallback thumbnail as that item.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

public class AGPlace extends Place implements ShareItem {

    public AGPlace(@NonNull Source source, @NonNull String name, @NonNull String pointer) {
        super(source, Type.ARC_GIS_ITEM, name, pointer);
    }


    @NonNull
    @Override
    public String getShareType() {
        return "pointer";
    }


    @NonNull
    @Override
    public Preview loadPreview(@IntRange(from = 0) int width, @IntRange(from = 0) int height) throws InterruptedException {
        // Создаем элемент каталога
        AGItem item = new AGItem.Builder().build(getSource());
        // Превью
        return item.loadPreview(width, height);
    }


    @Override
    public boolean isDirectory() {
        return false;
    }
}
