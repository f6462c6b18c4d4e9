/*
 * Represents a catalog location of a given kind, such as home, device, local folder or an ArcGIS
 * or WMS entry. Its kind fixes the thumbnail passed to the directory base class. Name and
 * description are stored as given, and a creation time can be set later. The nested comparator
 * sorts places by kind and then by creation time. The nested filter keeps only places of one kind.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import com.zenvozo.ade.core.util.collection.filter.Filter;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.explorer2.item.Directory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import java.util.Comparator;

/**
 * Место действия в {@code Catalog}.
 *
 */
public class Place extends Directory {

    /** Тип места действия. */
    public enum Type {
        /**
         * The declaration order matters: TimeComparator compares types by ordinal, so HOME places
         * sort before DEVICE, DEVICE before LOCAL, and so on down to KMZ.
         */
        HOME(0),
        DEVICE(0),
        LOCAL(R.drawable.img_catalog_directory),
        ARC_GIS(R.drawable.img_catalog_directory_arcgis),
        ARC_GIS_ITEM(R.drawable.img_catalog_file_arcgis),
        WMS_ITEM(R.drawable.img_catalog_file_wms),
        KMZ(0),
        ;

        /**
         * Drawable resource id used as the place thumbnail; HOME, DEVICE and KMZ pass 0 because no
         * drawable is given for them.
         */
        private final int thumbnail;

        Type(int thumbnail) {
            this.thumbnail = thumbnail;
        }

    }

    /** Время создания места действия. */
    private long creationTime;
    /**
     * Stays 0 until setCreationTime is called, so unset places sort first within their type.
     */
    private final Type type;
    private final String name;
    private final String description;

    /**
     * @param source источник данных
     * @param name   имя
     */
    public Place(Source source, Type type, String name, String description) {
        super(source, type.thumbnail);
        this.type = type;
        this.name = name;
        this.description = description;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public  String getDescription() {
        return description;
    }

    /**
     * @return время создания места действия
     */
    public long getCreationTime() {
        return creationTime;
    }

    /**
     * @param creationTime время создания места действия
     */
    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /** Компаратор для сортировки по времени создания. */
    public static class TimeComparator implements Comparator<Place> {

        @Override
        public int compare(Place lhs, Place rhs) {
            // Enum compareTo compares ordinals. For example, a LOCAL place against an ARC_GIS
            // place gives a negative result, so LOCAL comes first whatever the times are.
            int order = lhs.type.compareTo(rhs.type);
            if (order == 0) {
                // Reached only for equal types; earlier creation time sorts first, and equal times
                // return 0.
                return Long.valueOf(lhs.creationTime).compareTo(rhs.creationTime);
            }
            return order;
        }
    }

    /** Фильтр для разделения по типам. */
    public static class TypeFilter implements Filter<Type, Item> {
        @Override
        public boolean filter(Type type, Item source) {
            // The instanceof check lets the filter run over mixed item lists, so non-Place items
            // are rejected; type must not be null.
            return source instanceof Place
                    && type.equals(((Place) source).getType());
        }
    }

}
