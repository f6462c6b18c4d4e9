package com.zenvozo.carrymap.base.core.manager.project;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map left for the library to import data: its project and its layers, kept in the
 * preferences so the map is opened again with the imported data. Each is taken once.
 */
public class DataImportManager {

    private static final String KEY_PROJECT_SOURCE = "project_source";
    private static final String FIELD_POINTER = "pointer";
    private static final String FIELD_TYPE = "type";

    private final SharedPreferences preferences;
    private final String layersKey;

    public DataImportManager(Context context) {
        // The file name and the layers key both come from resources; anything else reading this
        // list must use the same ones.
        preferences = context.getSharedPreferences(context.getString(R.string.preferences_name_last_layers),
                Context.MODE_PRIVATE);
        layersKey = context.getString(R.string.preferences_string_name_last_layers);
    }

    /** The project of the map left; null when none is kept. */
    public ProjectSource getProjectSource() {
        String pointer = preferences.getString(KEY_PROJECT_SOURCE, null);
        // Only the pointer is stored, so the source is rebuilt with an empty type.
        return pointer == null ? null : new ProjectSource(new SourceImpl(pointer, ""));
    }

    public void removeProjectSource() {
        preferences.edit().remove(KEY_PROJECT_SOURCE).apply();
    }

    /**
     * The layers of the map left, opened again; null when none are kept. A layer that cannot be
     * opened now is left out.
     */
    public List<LegendLayerImpl> getLastLayers() {
        // Stored as a JSON array with one object per layer, each holding "pointer" and "type".
        String stored = preferences.getString(layersKey, null);
        if (stored == null) {
            return null;
        }
        List<LegendLayerImpl> layers = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries that are not objects are skipped; a missing pointer or type reads as an
                // empty string.
                if (object == null) {
                    continue;
                }
                Item item = Factories.global().build(
                        new SourceImpl(object.optString(FIELD_POINTER), object.optString(FIELD_TYPE)));
                // A source that builds nothing, or builds an item that is not a layer, is skipped.
                if (!(item instanceof LayerItem)) {
                    continue;
                }
                // A failing item loses only its own remaining layers; layers it added before the
                // failure stay, and the rest of the list still loads.
                try {
                    for (LegendLayer layer : ((LayerItem) item).createLayers()) {
                        layers.add((LegendLayerImpl) layer);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            // Text that is not a JSON array gives null, as if nothing were stored, even when some
            // layers were already opened.
            return null;
        }
        return layers;
    }

    public void removeLastLayers() {
        // Reading never removes the list; this call is what makes it taken once.
        preferences.edit().remove(layersKey).apply();
    }
}
