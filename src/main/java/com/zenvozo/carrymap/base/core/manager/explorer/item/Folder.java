/*
 * A named explorer directory tagged with a Type, which selects through Factories the item factory
 * that lists its contents. It also carries a custom-folder flag that can be set in a chain after
 * construction.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Directory;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

public class Folder extends Directory {

    /**
     * Тип папки.
     */
    public enum Type {

        /**
         * Картографические проекты.
         */
        MAPS,

        /**
         * Проекты пользователя.
         */
        MY_PROJECTS,

        /**
         * Автосохранённые проекты
         */
        AUTOSAVED_PROJECTS,

        /**
         * Библиотека данных.
         */
        DATA,

        /**
         * Библиотека фигур KMZ.
         */
        KMZ_SHAPE,

        /**
         * Неизвестно
         */
        UNKNOWN
    }


    private final String name;
    private final Type type;
    /**
     * Not final and false by default; set only through the chainable setCustomFolder.
     */
    private boolean isCustomFolder;


    public Folder(@NonNull Source source, @NonNull String name, @NonNull Type type) {
        super(source, 0);
        this.name = name;
        this.type = type;
    }


    /**
     * Задаем новой папке признак того, что она является пользовательской
     */
    public Folder setCustomFolder(boolean isCustomFolder) {
        this.isCustomFolder = isCustomFolder;
        return this;
    }


    public boolean isCustomFolder() {
        return isCustomFolder;
    }


    @NonNull
    @Override
    public String getName() {
        return name;
    }


    @NonNull
    public Type getType() {
        return type;
    }


    /**
     * Maps each content type to its factory. UNKNOWN has no case and falls through to null, so
     * callers must handle a missing factory.
     */
    @Nullable
    public ItemFactory getItemFactory() {
        switch (type) {
            case MAPS:
                return Factories.maps();
            case MY_PROJECTS:
                return Factories.myProjects();
            case AUTOSAVED_PROJECTS:
                return Factories.autosavedProjects();
            case DATA:
                return Factories.dataLibrary();
            case KMZ_SHAPE:
                return Factories.kmzShapeLibrary();
        }

        return null;
    }
}
