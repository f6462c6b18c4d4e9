/*
 * Keeps the services as one JSON array under a single preference key, each entry an object with a
 * name, an address, a type and the time it was added. Every change reads the whole array, drops
 * the entries with the same address and writes the result back, so the address identifies a
 * service. The synchronized methods keep one change from losing another's. Reading rebuilds a
 * Place of the matching kind from each entry.
 */
package com.zenvozo.carrymap.base.core.manager.explorer;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.core.manager.explorer.item.AGPlace;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.core.manager.explorer.source.WMSSource;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The online services the user added: ArcGIS servers to browse, single ArcGIS services and Web
 * Map Services, kept in the preferences with the time they were added.
 */
public class AGSPlaceManager {

    private static final String PREFERENCES = "ags_places";
    /**
     * The whole list lives under this one key as a JSON array string, not one key per service.
     */
    private static final String KEY_PLACES = "places";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_URL = "url";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_TIME = "time";

    private final SharedPreferences preferences;

    public AGSPlaceManager() {
        preferences = ADE.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The added services as places, oldest first within each kind. */
    public List<Place> getPlaces() {
        List<Place> places = new ArrayList<>();
        JSONArray stored = read();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject object = stored.optJSONObject(i);
            // Entries that are not JSON objects are skipped rather than failing the whole list.
            if (object == null) {
                continue;
            }
            Place.Type type;
            try {
                // An entry whose type is missing or is not a name of Place.Type makes valueOf
                // throw, and only that entry is left out.
                type = Place.Type.valueOf(object.optString(FIELD_TYPE));
            } catch (IllegalArgumentException e) {
                continue;
            }
            Place place = createPlace(object.optString(FIELD_NAME), object.optString(FIELD_URL), type);
            // A missing time reads as 0.
            place.setCreationTime(object.optLong(FIELD_TIME));
            places.add(place);
        }
        Collections.sort(places, new Place.TimeComparator());
        return places;
    }

    /**
     * Adds a service under the name; one with the same address is replaced.
     *
     * @param type {@link Place.Type#ARC_GIS} for a server, {@link Place.Type#ARC_GIS_ITEM} for an
     *             ArcGIS service or {@link Place.Type#WMS_ITEM}
     */
    public synchronized void putAGS(String name, String url, Place.Type type) {
        // Removing any entry with this address first means adding the same address again replaces
        // it with the new name, type and time instead of listing it twice.
        JSONArray updated = without(url);
        try {
            updated.put(new JSONObject()
                    .put(FIELD_NAME, name)
                    .put(FIELD_URL, url)
                    .put(FIELD_TYPE, type.name())
                    .put(FIELD_TIME, System.currentTimeMillis()));
        } catch (Exception e) {
            // If building the entry fails, nothing is written and the stored list stays as it was.
            return;
        }
        write(updated);
    }

    /** The items that are added services. */
    public List<Item> getAGSPlaces(Collection<? extends Item> items) {
        List<Item> result = new ArrayList<>();
        for (Item item : items) {
            if (item instanceof Place && isService(((Place) item).getType())) {
                result.add(item);
            }
        }
        return result;
    }

    /** Forgets the service of the place; true when it was added by the user. */
    public synchronized boolean deleteAGS(Place place) {
        if (place == null || !isService(place.getType())) {
            return false;
        }
        // The pointer of the place's source is what is matched against the stored addresses.
        String url = place.getSource().getPointer();
        JSONArray stored = read();
        JSONArray updated = without(url);
        // without drops every entry with this address, so an unchanged length means none was
        // stored under it, and nothing is written.
        if (updated.length() == stored.length()) {
            return false;
        }
        write(updated);
        return true;
    }

    private static boolean isService(Place.Type type) {
        return type == Place.Type.ARC_GIS || type == Place.Type.ARC_GIS_ITEM || type == Place.Type.WMS_ITEM;
    }

    private static Place createPlace(String name, String url, Place.Type type) {
        switch (type) {
            case ARC_GIS_ITEM:
                // ARC_GIS_ITEM is a single service and WMS_ITEM a Web Map Service; every other
                // type, ARC_GIS among them, becomes a folder-type source to browse.
                return new AGPlace(new AGSource(url, "ags"), name, url);
            case WMS_ITEM:
                Source wms = new WMSSource(new SourceImpl(url, Place.Type.WMS_ITEM.name()));
                return new Place(wms, type, name, url);
            default:
                return new Place(new AGSource(url, AGSource.FOLDER_TYPE), type, name, url);
        }
    }

    private JSONArray without(String url) {
        JSONArray stored = read();
        JSONArray updated = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject object = stored.optJSONObject(i);
            // Non-object entries are dropped here as well, so the next write also clears them from
            // the stored list.
            if (object != null && !url.equals(object.optString(FIELD_URL))) {
                updated.put(object);
            }
        }
        return updated;
    }

    private JSONArray read() {
        try {
            // No stored list reads as an empty array, and so does text that is not a JSON array;
            // the next write then replaces it.
            return new JSONArray(preferences.getString(KEY_PLACES, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void write(JSONArray places) {
        preferences.edit().putString(KEY_PLACES, places.toString()).apply();
    }

}
