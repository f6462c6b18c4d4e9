/*
 * Reads and writes the user's settings in the app's default shared preferences. Most keys are
 * string resources looked up through the context on each call, so they match the keys the settings
 * screen writes; the pushpin and location icon names use fixed keys. Every getter falls back to a
 * default when a value is missing or malformed. Every setter saves with apply, which changes the
 * values in memory at once and writes them to disk in the background without reporting failure.
 */
package com.zenvozo.carrymap.base.core.manager.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.BrendData;
import com.zenvozo.carrymap.base.core.manager.settings.model.MeasureUnits;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;

import java.util.List;

/**
 * The user's settings, kept in the default shared preferences under the keys of the settings
 * screen, so values changed there are read here.
 */
public class SettingsManager {

    private static final String KEY_PUSHPIN_NAME = "pushpin_image_name";
    private static final String KEY_MY_LOCATION_ICON_NAME = "my_location_image_name";
    private static final int DEFAULT_WKID = 4326;

    private final Context context;
    private final SharedPreferences preferences;

    public SettingsManager(Context context) {
        // The application context is kept instead of a screen's context, which brendData also
        // relies on to reach the brand data.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Turns a string resource id into the preference key it holds.
     */
    private String key(int rid) {
        return context.getString(rid);
    }

    private boolean getBoolean(int rid, boolean def) {
        return preferences.getBoolean(key(rid), def);
    }

    private void putBoolean(int rid, boolean value) {
        preferences.edit().putBoolean(key(rid), value).apply();
    }

    public String getAuthor() {
        return preferences.getString(key(R.string.settings_author_key), "");
    }

    public void setAuthor(String author) {
        preferences.edit().putString(key(R.string.settings_author_key), author).apply();
    }

    public MeasureUnits getMeasureUnits() {
        // The units are stored by enum name; an unknown stored name gives METERS instead of
        // throwing.
        String name = preferences.getString(key(R.string.settings_measure_units_key), MeasureUnits.METERS.name());
        try {
            return MeasureUnits.valueOf(name);
        } catch (IllegalArgumentException e) {
            return MeasureUnits.METERS;
        }
    }

    public void setMeasureUnits(MeasureUnits units) {
        preferences.edit().putString(key(R.string.settings_measure_units_key), units.name()).apply();
    }

    public boolean useHectaresAreaUnits() {
        return getBoolean(R.string.settings_measure_area_units_use_hectares, false);
    }

    public void setUseHectaresAreaUnits(boolean useHectares) {
        putBoolean(R.string.settings_measure_area_units_use_hectares, useHectares);
    }

    /**
     * The area units as the settings screen shows them.
     */
    public String getAreaUnits() {
        return context.getString(useHectaresAreaUnits()
                ? R.string.settings_measure_units_hectares
                : R.string.settings_measure_units_square_meters_kilometers);
    }

    public Calculator getLengthCalculator() {
        return getMeasureUnits().getLengthCalculator();
    }

    public boolean isFeatureCreationStraightLineMethod() {
        return getBoolean(R.string.settings_creation_features_method_use_straight_line, true);
    }

    public void setFeatureCreationStraightLineMethod(boolean straight) {
        putBoolean(R.string.settings_creation_features_method_use_straight_line, straight);
    }

    /**
     * The feature creation method as the settings screen shows it.
     */
    public String getFeatureCreationMethod() {
        return context.getString(isFeatureCreationStraightLineMethod()
                ? R.string.settings_creating_features_method_straight
                : R.string.settings_creating_features_method_freehand);
    }

    /**
     * Largest size of the tile cache in bytes, as chosen in the cache size list; 0 turns caching
     * off.
     */
    public double getCacheSize() {
        // The default is the last entry of the cache size values array; when that array is missing
        // or empty, the default is "0".
        String def = "0";
        try {
            String[] values = context.getResources().getStringArray(R.array.cacheSizeValues);
            if (values.length > 0) def = values[values.length - 1];
        } catch (Exception e) { /* NOP */ }
        String value = preferences.getString(key(R.string.settings_max_size_cache_key), def);
        try {
            // Unparsable stored text gives 0, which turns caching off.
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * WKID of the coordinate system that coordinates are shown in.
     */
    public int getMainWkid() {
        // Reading through getAll avoids a type error: setMainWkid stores an Integer while a list
        // setting stores text. "3857" gives 3857; any other type or unparsable text gives 4326.
        Object value = preferences.getAll().get(key(R.string.settings_section_wkid_key));
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) { /* default */ }
        }
        return DEFAULT_WKID;
    }

    public void setMainWkid(int wkid) {
        preferences.edit().putInt(key(R.string.settings_section_wkid_key), wkid).apply();
    }

    public String getPushpinName() {
        // Null until a pushpin is chosen, which makes getPushpinId return -1.
        return preferences.getString(KEY_PUSHPIN_NAME, null);
    }

    public void setPushpinName(String resourceName) {
        preferences.edit().putString(KEY_PUSHPIN_NAME, resourceName).apply();
    }

    public String getMyLocationIconName() {
        return preferences.getString(KEY_MY_LOCATION_ICON_NAME, null);
    }

    public void setMyLocationIconName(String resourceName) {
        preferences.edit().putString(KEY_MY_LOCATION_ICON_NAME, resourceName).apply();
    }

    /**
     * Position of the chosen pushpin among the brand's marker images, or -1 when none was chosen.
     */
    public int getPushpinId() {
        BrendData brendData = brendData();
        return brendData == null ? -1 : indexOf(brendData.getMarkerImages().rids, getPushpinName());
    }

    /**
     * Position of the chosen location icon among the brand's icons, or -1 when none was chosen.
     */
    public int getMyLocationId() {
        BrendData brendData = brendData();
        return brendData == null ? -1 : indexOf(brendData.getMyLocationIcons().rids, getMyLocationIconName());
    }

    private BrendData brendData() {
        // Null unless the kept context is this app's Application, so both id getters return -1
        // then.
        return context instanceof Application ? ((Application) context).getBrendData() : null;
    }

    private int indexOf(List<Integer> rids, String resourceName) {
        if (resourceName == null) return -1;
        // With no type or package given, the name must be fully qualified as package:type/entry;
        // an unknown name gives 0 and so -1, as does an image missing from the brand's list.
        int id = context.getResources().getIdentifier(resourceName, null, null);
        return id == 0 ? -1 : rids.indexOf(id);
    }

    public boolean isDebugModeOn() {
        return getBoolean(R.string.settings_debug_mode_key, false);
    }

    public void setDebugMode(boolean on) {
        putBoolean(R.string.settings_debug_mode_key, on);
    }

    public boolean isLocationAccuracyModeOn() {
        return getBoolean(R.string.settings_location_accuracy_mode_key, false);
    }

    public boolean isKeepScreenOn() {
        return getBoolean(R.string.settings_device_blocking_title_key, false);
    }

    /**
     * Zoom buttons and the fading scale bar are on by default; most other switches here default to
     * off.
     */
    public boolean isShowZoomButtons() {
        return getBoolean(R.string.settings_zoom_buttons_key, true);
    }

    public boolean isFadeScaleBar() {
        return getBoolean(R.string.settings_scale_bar_key, true);
    }

    public boolean isCircularRulerOn() {
        return getBoolean(R.string.settings_circular_ruler_key, false);
    }

    public boolean isAutoTrackSaving() {
        return getBoolean(R.string.settings_auto_track_saving_key, false);
    }

    public void setAutoTrackSaving(boolean on) {
        putBoolean(R.string.settings_auto_track_saving_key, on);
    }

    public void setCreatingPolygonByTrack(boolean on) {
        putBoolean(R.string.settings_polygon_by_track_key, on);
    }
}
