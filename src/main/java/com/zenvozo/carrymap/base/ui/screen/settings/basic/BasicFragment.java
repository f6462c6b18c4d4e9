/*
 * Builds the basic settings screen: it looks up preferences by string-resource keys, fills their
 * titles, summaries, icons and visibility from SettingsManager, the branding data and the tile
 * cache, and attaches listeners that write the user's choices back to SettingsManager or Cache and
 * log a named event for each. The preference fields are filled in onFindPreference and
 * dereferenced in onPostFindPreference and onSetListeners, so those two hooks depend on running
 * after it. Meters and feet are two check boxes kept mutually exclusive by hand, and the area-unit
 * list is shown only while meters are chosen. The icon pickers and the cache, author and
 * coordinate-system flows go through dialogs or a child activity, and their results update the
 * same preferences.
 */
package com.zenvozo.carrymap.base.ui.screen.settings.basic;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.validation.validator.Result;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.BrendData;
import com.zenvozo.carrymap.base.core.IconStyle;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.carrymap.base.core.manager.settings.model.MeasureUnits;
import com.zenvozo.carrymap.base.ui.SettingsFragment;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolAdapter;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.BitmapUtils;
import com.zenvozo.carrymap.base.ui.screen.settings.SettingsActivity;
import com.zenvozo.carrymap.sdk.common.Cache;
import com.zenvozo.iservices.ILog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each preference field below comes from an androidx findPreference lookup, which gives null when
 * the layout has no preference with that key; apart from circularCursor, the code uses the results
 * without null checks.
 */
@Layout(layoutName = "settings_basic")
public class BasicFragment extends SettingsFragment {
    /**
     * Created once in onCreate from the host activity; every read of a current value and every
     * write of a changed choice goes through it.
     */
    private SettingsManager settingsManager;
    /**
     * Paired with measureUnitsFeet as a radio group: the listeners leave exactly one of the two
     * checked and give only the checked one the checkbox icon.
     */
    private CheckBoxPreference measureUnitsMeters;
    private CheckBoxPreference measureUnitsFeet;
    /**
     * Visible only while meters are chosen; its summary shows the area units read from
     * SettingsManager.
     */
    private ListPreference measureAreaUnits;
    /**
     * Shown together with author only when the branding data defines an author.
     */
    private Preference authorSection;
    private Preference author;
    /**
     * Its title holds the device ID label, which the click handler copies to the clipboard.
     */
    private Preference deviceId;
    private Preference clearCacheButton;
    private Preference pushpinIcon;
    private Preference myLocationIcon;
    private Preference systemCoordinate;
    private ListPreference cacheMaxSize;
    /**
     * Display entries of cacheMaxSize, read in onPostFindPreference and indexed by
     * findIndexOfValue to turn a stored size value into its summary text; setMaxCacheSize reads
     * it, so it must be filled before any size change.
     */
    private CharSequence[] cacheMaxSizeValues;

    private SwitchPreference switchOffScreen;
    private SwitchPreference cascadeVisibilityMode;
    private SwitchPreference locationFiltering;
    private SwitchPreference showGPSInfo;
    private ListPreference featureCreationMethods;
    private SwitchPreference autoTrackSaving;
    private SwitchPreference creatingPolygonByTrack;

    /**
     * Analytics log created in onCreate; each listener passes it a fixed event name.
     */
    private ILog logEvent;

    /**
     * Last copy-confirmation toast, kept so that a repeated click cancels it before a new one is
     * shown.
     */
    private Toast toast;
    /**
     * Most recent icon-picker dialog from showSymbols; the item click handlers dismiss it after
     * storing the chosen icon.
     */
    private AlertDialog symbolDialog;

    private DisplayMetrics metrics;

    /**
     * Ties the result of the coordinate-system activity back to onActivityResult.
     */
    private final int REQUEST_CODE_SYSTEM_COORDINATE = 213;

    /**
     * Parallel lists from two string arrays: the alias at index i is the display name for the WKID
     * string at index i of systemCoordinatesValues.
     */
    private List<String> systemCoordinatesAliases;
    private List<String> systemCoordinatesValues;

    /**
     * Creates the settings store and the analytics log, which the preference hooks and listeners
     * use later; the log comes from the host application through getCastActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        metrics = getResources().getDisplayMetrics();

        settingsManager = new SettingsManager(getActivity());
        logEvent =  getCastActivity().getCastApplication().createLog(getContext());
    }

    /**
     * Read from the application on each call, not cached in a field.
     */
    private BrendData getBrendData() {
        return getCastActivity().getCastApplication().getBrendData();
    }

    /**
     * Resolves every preference by its string-resource key and casts it to the widget type its
     * listeners expect; a preference of another type under one of these keys makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void onFindPreference() {
        super.onFindPreference();

        measureUnitsMeters = (CheckBoxPreference) findPreference(getString(R.string.settings_measure_units_meters_key));
        measureUnitsFeet = (CheckBoxPreference) findPreference(getString(R.string.settings_measure_units_feet_key));
        this.measureAreaUnits = (ListPreference) findPreference(getString(R.string.settings_measure_area_units_key));

        authorSection = findPreference(getString(R.string.settings_section_author_key));
        author = findPreference(getString(R.string.settings_author_key));
        deviceId = findPreference(getString(R.string.settings_device_id_key));

        clearCacheButton = findPreference(getString(R.string.settings_clear_cache_key));
        pushpinIcon = findPreference(getString(R.string.settings_section_pushpin_key));

        myLocationIcon = findPreference(getString(R.string.settings_section_my_location_key));

        systemCoordinate = findPreference(getString(R.string.settings_section_system_coordinate_key));
        cacheMaxSize = (ListPreference) findPreference(getString(R.string.settings_max_size_cache_key));

        switchOffScreen = (SwitchPreference) findPreference(getString(R.string.settings_device_blocking_title_key));
        switchOffScreen = (SwitchPreference) findPreference(getString(R.string.settings_device_blocking_title_key));
        cascadeVisibilityMode = (SwitchPreference) findPreference(getString(R.string.settings_cascade_mode_key));
        locationFiltering = (SwitchPreference) findPreference(getString(R.string.settings_location_filtering_key_2));
        showGPSInfo = (SwitchPreference) findPreference(getString(R.string.settings_gps_info_mode_key));

        featureCreationMethods = (ListPreference) findPreference(getString(R.string.settings_creation_features_method_key));
        autoTrackSaving = (SwitchPreference) findPreference(getString(R.string.settings_auto_track_saving_key));

        creatingPolygonByTrack = (SwitchPreference) findPreference(getString(R.string.settings_polygon_by_track_key));
    }

    /**
     * Pushes stored state into the preferences before any user interaction: author visibility, the
     * debug-only location filter, unit check marks, cache size and limit, chosen icons, coordinate
     * system and device ID.
     */
    @Override
    protected void onPostFindPreference(Bundle savedInstanceState) {
        super.onPostFindPreference(savedInstanceState);

        BrendData.Settings.Author authorVal = getBrendData().getSettings().getAuthor();

        // Section and item are hidden together when the branding has no author, and their titles
        // are then left as they are.
        authorSection.setVisible(authorVal != null);
        author.setVisible(authorVal != null);

        if (authorVal != null) {
            authorSection.setTitle(authorVal.getTitle());
            author.setTitle(settingsManager.getAuthor());
        }

        // Outside debug mode the location-filtering switch is removed from its parent group rather
        // than hidden, while the field still refers to the detached preference.
        if (!settingsManager.isDebugModeOn()) {
            PreferenceGroup preferenceGroup = locationFiltering.getParent();
            if (preferenceGroup != null) preferenceGroup.removePreference(locationFiltering);
        }

        // Any unit other than FEET falls into the meters branch, so meters is what the screen
        // shows by default.
        if (settingsManager.getMeasureUnits().equals(MeasureUnits.FEET)) {
            measureUnitsFeet.setChecked(true);
            measureUnitsFeet.setIcon(SimpleIconName.img_checkbox_on.cell((IconStyle.MARKED.INSTANCE)));
            measureUnitsMeters.setChecked(false);
            measureUnitsMeters.setIcon(null);
            measureAreaUnits.setVisible(false);
        } else {
            measureUnitsFeet.setChecked(false);
            measureUnitsFeet.setIcon(null);
            measureUnitsMeters.setChecked(true);
            measureUnitsMeters.setIcon(SimpleIconName.img_checkbox_on.cell((IconStyle.MARKED.INSTANCE)));
            measureAreaUnits.setVisible(true);
            measureAreaUnits.setSummary(settingsManager.getAreaUnits());
        }

        featureCreationMethods.setSummary(settingsManager.getFeatureCreationMethod());

        String deviceIdTitle = new com.zenvozo.carrymap.controls.core.security.SecurityManager().getDeviceID().getLabel();

        NumberFormat formatter = new DecimalFormat("#0.00");

        // Stored size and the size read from Cache are compared, and the smaller one is shown in
        // the clear-cache title.
        double cacheSize = settingsManager.getCacheSize();
        double cacheSizeBySystem = 0;
        // A failing read leaves 0 here, and 0 then wins the comparison below, so the title shows
        // 0.00.
        try {
            cacheSizeBySystem = Cache.getCacheSize();
        } catch (Exception e) { /* NOP */
        }
        // Проверяем кол-во выделенной памяти в кеше и кол-во прочитанной памяти.

        // Берем наименьшее из двух значений.
        if (!(cacheSizeBySystem > cacheSize)) {
            // Also taken when the two sizes are equal, and when a failed read left 0.
            cacheSize = cacheSizeBySystem;
        }

        // The value is treated as bytes and divided twice by 1024: for example, 10485760 becomes
        // 10.0 and the #0.00 format renders it as 10.00; the zero check only skips dividing zero.
        if (cacheSize != 0) {
            cacheSize = cacheSize / 1024 / 1024;
        }

        // Title is the clear-cache string resource followed, in parentheses, by the formatted size
        // and the megabyte label from resources.
        String clearCacheTitle = getString(R.string.settings_clear_cache_title)
                + " (" + formatter.format(cacheSize) + " " + getString(R.string.settings_information_megabyte) + ")";

        // разрешаем перенос многострочной надписи в настройках
        switchOffScreen.setSingleLineTitle(false);
        cascadeVisibilityMode.setSingleLineTitle(false);

        clearCacheButton.setTitle(clearCacheTitle);

        //  Инициализируем настройку максимального размера кеша.
        Long maxCachesValue = Long.valueOf(cacheMaxSize.getValue());
        // The stored value must parse as a long and be one of the list's values, because
        // findIndexOfValue finds its position in the values array and the same position is used in
        // the entries array for the summary.
        cacheMaxSizeValues = cacheMaxSize.getEntries();
        cacheMaxSize.setSummary(cacheMaxSizeValues[cacheMaxSize.findIndexOfValue(maxCachesValue.toString())]);

        BrendData brendData = getBrendData();
        // Icon is the bitmap that the branding marker set returns for the stored pushpin name.
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), brendData.getMarkerImages().getBitmap(settingsManager.getPushpinName()));
        pushpinIcon.setIcon(bitmapDrawable);

        // Skipped when the fragment has no context.
        if (getContext() != null) {
            BrendData.ImagesSet imageDrawablePack = brendData.getMyLocationIcons();
            String myLocationIconName = settingsManager.getMyLocationIconName();
            final BitmapDrawable myLocationIcon = new BitmapDrawable(getResources(), imageDrawablePack.getBitmap(myLocationIconName));
            this.myLocationIcon.setIcon(myLocationIcon);
        }

        systemCoordinatesAliases = Arrays.asList(getResources().getStringArray(R.array.system_coordinates_entries));
        systemCoordinatesValues = Arrays.asList(getResources().getStringArray(R.array.system_coordinates_entries_values));

        int coordinateSystemWkid = settingsManager.getMainWkid();

        // The stored WKID is matched as a string against the values array, and the alias at the
        // same index becomes the summary, so the WKID has to appear in that array.
        int index = systemCoordinatesValues.indexOf(String.valueOf(coordinateSystemWkid));

        systemCoordinate.setSummary(systemCoordinatesAliases.get(index));

        deviceId.setTitle(deviceIdTitle);
        // The copy icon goes with the click handler that copies this title to the clipboard.
        deviceId.setIcon(SimpleIconName.img_action_copy.cell());
    }

    /**
     * Attaches one listener per preference; returning true from a change listener lets the
     * preference keep the new value, while a click listener's return value only tells the
     * framework whether it handled the click.
     */
    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        // Looked up here instead of in onFindPreference and null-checked; clicking it only logs an
        // event.
        SwitchPreference circularCursor = (SwitchPreference) findPreference(getString(R.string.settings_circular_ruler_key));
        if (circularCursor != null) {
            circularCursor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    logEvent.logEvent("settings_show_circular_ruler");

                    return true;
                }
            });
        }

        // При нажатии на раздел "автора" показываем поле ввода текста
        author.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning false leaves the click unhandled for the framework after the dialog
                // has been requested.
                presentAuthorEditing();
                return false;
            }
        });

        // При нажатии на "метры" сбрасываем состояние на "футы"
        measureUnitsMeters.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logEvent.logEvent("settings_measure_units_m_km");

                // Because && binds tighter than ||, the test reads (clicked is not feet and feet
                // is checked) or clicked is meters; this listener is attached to meters, so the
                // second part holds and the block runs on every click, re-asserting meters even
                // when it is already selected.
                if (!measureUnitsFeet.getKey().equals(preference.getKey()) && measureUnitsFeet.isChecked() || measureUnitsMeters.getKey().equals(preference.getKey())) {
                    measureUnitsFeet.setChecked(false);
                    // Both boxes are set explicitly after the framework has toggled the clicked
                    // one, so a second tap on meters cannot leave neither box checked.
                    measureUnitsMeters.setChecked(true);

                    measureUnitsFeet.setIcon(null);
                    measureUnitsMeters.setIcon(SimpleIconName.img_checkbox_on.cell((IconStyle.MARKED.INSTANCE)));

                    settingsManager.setMeasureUnits(MeasureUnits.METERS);

                    // Area units come back into view with meters and show the stored area unit.
                    measureAreaUnits.setVisible(true);
                    measureAreaUnits.setSummary(settingsManager.getAreaUnits());

                }
                return false;
            }
        });

        // Mirror of the meters handler: its condition holds on every click for the same reason,
        // and choosing feet hides the area-unit list without touching the stored area unit.
        measureUnitsFeet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logEvent.logEvent("settings_measure_units_mil_acr");

                if (!measureUnitsMeters.getKey().equals(preference.getKey()) && measureUnitsMeters.isChecked() || measureUnitsFeet.getKey().equals(preference.getKey())) {
                    measureUnitsMeters.setChecked(false);
                    measureUnitsFeet.setChecked(true);

                    measureUnitsMeters.setIcon(null);
                    measureUnitsFeet.setIcon(SimpleIconName.img_checkbox_on.cell((IconStyle.MARKED.INSTANCE)));

                    settingsManager.setMeasureUnits(MeasureUnits.FEET);

                    measureAreaUnits.setVisible(false);
                }

                return false;
            }
        });

        // Shows the raw new value as the summary and stores only a boolean, set by comparing that
        // value with the hectares string resource, so every value that differs from that string
        // stores false.
        measureAreaUnits.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                ListPreference list = (ListPreference) preference;
                String oldValue = String.valueOf(list.getValue());
                String newValueAsString = String.valueOf(newValue);

                // An unchanged value is still accepted by returning true, but nothing is logged or
                // stored again.
                if (oldValue.equals(newValueAsString)) return true;

                list.setSummary(newValueAsString);

                boolean isHectares = getString(R.string.settings_measure_units_hectares).equals(newValueAsString);

                if (isHectares) {
                    logEvent.logEvent("settings_area_units_ha");
                } else {
                    logEvent.logEvent("settings_area_units_m_km");
                }

                settingsManager.setUseHectaresAreaUnits(isHectares);

                return true;
            }
        });

        // Only logs that the list was opened.
        featureCreationMethods.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logEvent.logEvent("settings_creating_features_method");

                return true;
            }
        });

        // Same pattern as the area-unit listener: an unchanged value returns early, and otherwise
        // a boolean is stored that is true only when the new value equals the straight-line string
        // resource.
        featureCreationMethods.setOnPreferenceChangeListener((preference, newValue) -> {
            ListPreference list = (ListPreference) preference;
            String oldValue = String.valueOf(list.getValue());
            String newValueAsString = String.valueOf(newValue);

            if (oldValue.equals(newValueAsString)) return true;

            list.setSummary(newValueAsString);

            boolean isStraightMethod = getString(R.string.settings_creating_features_method_straight).equals(newValueAsString);

            if (isStraightMethod) {
                logEvent.logEvent("settings_creating_features_straight_line");
            } else {
                logEvent.logEvent("settings_creating_features_freehand_line");
            }

            settingsManager.setFeatureCreationStraightLineMethod(isStraightMethod);

            return true;
        });

        // Opens the confirmation dialog; the cache is cleared only from its positive button.
        clearCacheButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showClearCacheDialog();

                return false;
            }
        });
        // Opens a six-column grid of the branding marker images; tapping one updates the icon at
        // once, stores that image's resource name as the pushpin name and closes the dialog.
        pushpinIcon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                logEvent.logEvent("settings_icns_pshpn");

                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        final SymbolModel symbolItem = (SymbolModel) parent.getAdapter().getItem(position);

                        pushpinIcon.setIcon(new BitmapDrawable(getResources(), BitmapUtils.getBitmap(symbolItem, preference.getContext())));

                        // getResourceName returns the full package:type/entry name, and that is
                        // the name onPostFindPreference later passes to the marker set's
                        // getBitmap.
                        String resourceImageName = getResources().getResourceName(symbolItem.getResId());
                        settingsManager.setPushpinName(resourceImageName);

                        if (symbolDialog != null) symbolDialog.dismiss();
                    }
                };

                showSymbols(getSymbols(), onItemClickListener);

                return true;
            }

            // Builds one SymbolModel per marker resource ID, passing the ID and its position in
            // the list; an empty list gives an empty grid.
            private List<SymbolModel> getSymbols() {
                List<SymbolModel> icons = new ArrayList<>();

                BrendData brendData = getBrendData();
                List<Integer> rids = brendData.getMarkerImages().rids;

                 for (int i = 0; i < rids.size(); i++) {
                    int id = rids.get(i);
                    icons.add(new SymbolModel(id, i));
                }

                return icons;
            }
        });

        // Same flow as the pushpin picker, but it uses the branding location icon set and stores
        // the chosen name through setMyLocationIconName.
        myLocationIcon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                logEvent.logEvent("settings_icns_lctn");

                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        final SymbolModel symbolItem = (SymbolModel) parent.getAdapter().getItem(position);
                        myLocationIcon.setIcon(new BitmapDrawable(getResources(), BitmapUtils.getBitmap(symbolItem, preference.getContext())));
                        settingsManager.setMyLocationIconName(getResources().getResourceName(symbolItem.getResId()));

                        if (symbolDialog != null) {
                            symbolDialog.dismiss();
                        }
                    }
                };

                showSymbols(getSymbols(), onItemClickListener);

                return false;
            }

            // Builds the grid items from the location icon IDs, passing each ID and its position,
            // just as the pushpin version does.
            private List<SymbolModel> getSymbols() {
                List<SymbolModel> icons = new ArrayList<>();

                BrendData brendData = getBrendData();
                List<Integer> rids = brendData.getMyLocationIcons().rids;

                for (int i = 0; i < rids.size(); i++) {
                    int id = rids.get(i);
                    icons.add(new SymbolModel(id, i));
                }

                return icons;
            }
        });

        // A nonzero size is applied at once; zero first asks for confirmation to clear the cache.
        // The listener returns true before the dialog is answered, so the list already holds 0 and
        // the No button writes the old value back.
        cacheMaxSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                final ListPreference list = (ListPreference) preference;

                String oldValue = String.valueOf(list.getValue());
                // Values are numeric strings; the unchanged test compares them as text.
                long newMaxSize = Long.parseLong(String.valueOf(newValue));

                if (oldValue.equals(String.valueOf(newValue))) {
                    return true;
                }

                // Если не 0
                if (newMaxSize != 0) {
                    // For example, choosing a value of 100 finds that value's entry, sets the
                    // Cache limit to 100, shows the entry as the summary and logs it.
                    setMaxCacheSize(newMaxSize, list);

                    return true;
                }

                // Without an activity the new value is accepted with no dialog, and the Cache
                // limit is left unchanged.
                FragmentActivity activity = getActivity();
                if (activity == null) return true;
                new MaterialDialog.Builder(activity)
                        .content(ADE.getString(R.string.settings_clear_cache_dialog))
                        .positiveText(ADE.getString(R.string.yes))
                        .negativeText(ADE.getString(R.string.no))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Clears first, then records 0 as the limit, which also updates
                                // the summary and logs the choice.
                                clearCache();

                                setMaxCacheSize(0L, list);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            // setValue does not call this change listener again, so on this path
                            // only the list's shown value goes back; the Cache limit was never
                            // changed.
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Если отмена, и до этого был не 0.
                                if (!"0".equals(oldValue)) {
                                    // Возвращение значение в список настроек из той что была ранее.
                                    cacheMaxSize.setValue(oldValue);
                                }
                            }
                        })
                        .show();

                return true;
            }
        });

        // Opens SettingsActivity hosting SystemCoordinateFragment; the choice is not read from the
        // result data, and onActivityResult reads the WKID again from SettingsManager.
        systemCoordinate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logEvent.logEvent("settings_projection_coord_system");

                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.putExtra(SettingsActivity.KEY_INTENT_START_FRAGMENT_CLASS, SystemCoordinateFragment.class);
                startActivityForResult(intent, REQUEST_CODE_SYSTEM_COORDINATE, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);

                return true;
            }
        });

        deviceId.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // убираем последний toast
                if (toast != null)
                    toast.cancel();

                logEvent.logEvent("settings_copy_id");

                // пишем в Clipboard
                if (getActivity() != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the title text, which onPostFindPreference set to the device ID
                    // label.
                    ClipData clip = ClipData.newPlainText("Device ID", deviceId.getTitle().toString());
                    if (clipboard != null)
                        clipboard.setPrimaryClip(clip);
                }

                // Toast is stored in the field so that the next click can cancel it.
                toast = Toast.makeText(getActivity(), R.string.msg_copy_in_clipboard, Toast.LENGTH_LONG);
                toast.show();

                return true;
            }
        });

        // Applies the keep-screen-on flag to the host window straight away; returning true lets
        // the switch keep the new value itself.
        switchOffScreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Window currentWindow = getCastActivity().getWindow();
                // SwitchPreference passes its new state as a Boolean.
                if (((Boolean) newValue)) {
                    currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    currentWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                return true;
            }
        });
        // Only logs the change; returning true lets the switch keep the new value.
        showGPSInfo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                logEvent.logEvent("settings_show_GPS_info");

                return true;
            }
        });

        // Stores the new value through SettingsManager and also returns true so the switch keeps
        // it.
        autoTrackSaving.setOnPreferenceChangeListener((preference, newValue) -> {
            logEvent.logEvent("settings_creating_track_method");

            settingsManager.setAutoTrackSaving((Boolean) newValue);

            return true;
        });

        // Same as the auto-saving listener: it stores the value through SettingsManager and lets
        // the switch keep it.
        creatingPolygonByTrack.setOnPreferenceChangeListener((preference, newValue) -> {
            logEvent.logEvent("settings_\u0441reating_polygon_by_track");

            settingsManager.setCreatingPolygonByTrack((Boolean) newValue);

            return true;
        });
    }

    /**
     * Sets the host title on every resume, including the return from the coordinate-system screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        getCastActivity().setTitle(getString(R.string.act_settings_txt_caption));
    }

    /**
     * Maps a size to its position in the list, applies it to Cache, shows the matching entry as
     * the summary and logs that entry's text under cacheMaxSize. The size must be one of the
     * list's values, and cacheMaxSizeValues must already be filled; for example, 0L from the clear
     * flow looks up "0" and shows its entry.
     */
    private void setMaxCacheSize(long sizeCache, ListPreference list) {
        int index = list.findIndexOfValue(String.valueOf(sizeCache));

        Cache.setMaxSize(sizeCache);

        list.setSummary(cacheMaxSizeValues[index]);

        Bundle eventValues = new Bundle();
        eventValues.putString("cacheMaxSize", cacheMaxSizeValues[index].toString());
        logEvent.logEvent("settings_cache_size", eventValues);
    }

    /**
     * Without an activity nothing is shown; the No button only closes the dialog.
     */
    private void showClearCacheDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .content(ADE.getString(R.string.settings_clear_cache_dialog))
                .positiveText(ADE.getString(R.string.yes))
                .negativeText(ADE.getString(R.string.no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clearCache();
                    }
                })
                .show();
    }

    /**
     * Cache size is not read again after clearing: the title is set straight to the zero form,
     * which the #0.00 format renders as 0.00.
     */
    private void clearCache() {
        Cache.clearCache();

        logEvent.logEvent("settings_clear_cache");

        NumberFormat formatter = new DecimalFormat("#0.00");

        String clearCacheTitle = getString(R.string.settings_clear_cache_title)
                + " (" + formatter.format(0L) + " " + getString(R.string.settings_information_megabyte) + ")";

        clearCacheButton.setTitle(clearCacheTitle);
    }

    /**
     * Builds the grid in code and shows it in a plain AlertDialog; the dialog is kept in
     * symbolDialog so that the given item click listener can close it, and each call replaces the
     * stored reference.
     */
    private void showSymbols(List<SymbolModel> symbols, AdapterView.OnItemClickListener onItemClickListener) {
        GridView gridsymbols = new GridView(getContext());
        gridsymbols.setAdapter(new SymbolAdapter(getActivity(), R.layout.grid_symbol_item, symbols));
        gridsymbols.setNumColumns(6);
        gridsymbols.setOnItemClickListener(onItemClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(gridsymbols);
        symbolDialog = builder.show();
    }

    /**
     * Shows an input dialog that cannot be cancelled and is prefilled with the stored author; each
     * edit is checked by the validator and turns Save on or off, and Save stores the text.
     */
    private void presentAuthorEditing() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        new MaterialDialog.Builder(context)
                .title(R.string.header_input_value)

                .inputRange(0, 255)

                .input(null, settingsManager.getAuthor(), false, new MaterialDialog.InputCallback() {
                    // alwaysCallInputCallback makes this run on each text change, so Save follows
                    // validity while the user types.
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        BrendData.Settings.Author.AuthorValidator authorValidator = new BrendData.Settings.Author.AuthorValidator();

                        EditText textInputEditText = dialog.getInputEditText();
                        if (textInputEditText == null) return;

                        String enterValue = String.valueOf(textInputEditText.getText());
                        Result result = authorValidator.validate(enterValue);

                        if (!result.isValid()) {
                            Message message = result.getMessage();

                            // Falls back to the generic author-name error string when the
                            // validator gives no message.
                            textInputEditText.setError(message == null ? getString(R.string.msg_failed_name_author) : String.valueOf(message.getDescription()));
                        }

                        // Save is enabled only for valid text of at most 255 characters, the same
                        // upper bound as inputRange; with 0 as the lower bound, only the validator
                        // decides whether an empty name is allowed.
                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(result.isValid() && enterValue.length() <= 255);
                    }
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .alwaysCallInputCallback()
                .positiveText(R.string.dlg_btn_save)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The field text is read again here because the positive callback gets no
                        // input argument.
                        EditText textInputEditText = dialog.getInputEditText();
                        if (textInputEditText == null) return;
                        String enterValue = String.valueOf(textInputEditText.getText());

                        settingsManager.setAuthor(enterValue);

                        // Title is read back from settingsManager, not taken from the typed text,
                        // so it shows whatever setAuthor stored.
                        author.setTitle(settingsManager.getAuthor());
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Acts only on the coordinate request code and ignores resultCode, so the summary is refreshed
     * even when the child screen returns no result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == this.REQUEST_CODE_SYSTEM_COORDINATE){
            int coordinateSystemWkid = settingsManager.getMainWkid();

            int i = systemCoordinatesValues.indexOf(String.valueOf(coordinateSystemWkid));

            systemCoordinate.setSummary(systemCoordinatesAliases.get(i));
        }
    }

    /**
     * Clears these five preference fields before calling the base class teardown.
     */
    @Override
    public void onDestroyView() {
        measureUnitsMeters = null;
        measureUnitsFeet = null;
        deviceId = null;
        switchOffScreen = null;
        cascadeVisibilityMode = null;

        super.onDestroyView();
    }
}
