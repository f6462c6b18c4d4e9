package com.zenvozo.carrymap.base.core.manager.substrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.core.manager.substrate.model.Substrate;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The base maps that can be put under a map: the bundled ones, listed in the substrate arrays of
 * the resources, and those the user added, kept in the preferences in the order they were added.
 */
public class SubstrateManager {

    private static final String PREFERENCES = "substrates";
    private static final String KEY_SUBSTRATES = "user_substrates";
    private static final String FIELD_POINTER = "pointer";
    private static final String FIELD_TYPE = "type";

    private final Context context;
    private final SharedPreferences preferences;

    public SubstrateManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The bundled base maps. The name, address, type and thumbnail arrays are read as parallel
     * lists; a thumbnail name that is not a drawable gives no thumbnail.
     */
    public List<Substrate> loadDefaultItems() {
        List<Substrate> result = new ArrayList<>();
        Resources resources = context.getResources();
        String[] names = resources.getStringArray(R.array.substrate_name);
        String[] urls = resources.getStringArray(R.array.substrate_url);
        String[] types = resources.getStringArray(R.array.substrate_type);
        String[] thumbnails = resources.getStringArray(R.array.substrate_thumbnail);
        // Thumbnails are left out of the count: a missing one only means no thumbnail. Names,
        // addresses or types beyond the shortest of those three arrays are ignored.
        int count = Math.min(Math.min(names.length, urls.length), types.length);
        for (int i = 0; i < count; i++) {
            // getIdentifier gives 0 when no drawable has that name, and 0 is then treated as no
            // thumbnail.
            int thumbnail = i < thumbnails.length
                    ? resources.getIdentifier(thumbnails[i], "drawable", context.getPackageName()) : 0;
            // Substrates without a bundled thumbnail ask the service for one, which needs an AGSource.
            Source source = new AGSource(urls[i], types[i]);
            result.add(thumbnail != 0 ? new Substrate(source, names[i], thumbnail) : new Substrate(source, names[i]));
        }
        return result;
    }

    /** The base maps the user added. */
    public List<Substrate> getAllNonDefaultItems() {
        List<Substrate> result = new ArrayList<>();
        JSONArray stored = read();
        for (int i = 0; i < stored.length(); i++) {
            // Entries that are not JSON objects are skipped.
            JSONObject object = stored.optJSONObject(i);
            if (object == null) {
                continue;
            }
            AGSource source = new AGSource(object.optString(FIELD_POINTER), object.optString(FIELD_TYPE));
            // No name is stored, so the name comes from the source.
            result.add(new Substrate(source, source.getName()));
        }
        return result;
    }

    /** Adds an ArcGIS service as a base map; one already added is kept once. */
    public synchronized void put(AGSource source) {
        JSONArray stored = read();
        JSONArray updated = new JSONArray();
        try {
            // An entry with the same address is dropped and the new one is appended. Adding a map
            // again moves it to the end, so each address is kept once.
            for (int i = 0; i < stored.length(); i++) {
                JSONObject object = stored.optJSONObject(i);
                if (object != null && !source.getPointer().equals(object.optString(FIELD_POINTER))) {
                    updated.put(object);
                }
            }
            updated.put(new JSONObject()
                    .put(FIELD_POINTER, source.getPointer())
                    .put(FIELD_TYPE, source.getType()));
        } catch (Exception e) {
            // If the new entry cannot be built, the stored list is left as it was.
            return;
        }
        write(updated);
    }

    /** Takes the added base map with the source's address off the list. */
    public synchronized void delete(Source source) {
        JSONArray stored = read();
        JSONArray updated = new JSONArray();
        // Entries match by address only; the type is ignored.
        for (int i = 0; i < stored.length(); i++) {
            JSONObject object = stored.optJSONObject(i);
            if (object != null && !source.getPointer().equals(object.optString(FIELD_POINTER))) {
                updated.put(object);
            }
        }
        write(updated);
    }

    /**
     * A missing key reads as an empty list. Unparsable stored text also reads as empty, so the
     * next put or delete overwrites it.
     */
    private JSONArray read() {
        try {
            return new JSONArray(preferences.getString(KEY_SUBSTRATES, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void write(JSONArray substrates) {
        // apply writes to disk later, but the preferences already hold the new value for the next
        // read.
        preferences.edit().putString(KEY_SUBSTRATES, substrates.toString()).apply();
    }
}
