/*
 * Lists the coordinate systems as a single-choice list, with the stored WKID checked. A tap writes
 * the chosen WKID and finishes the host activity with RESULT_OK. The two resource arrays are read
 * as parallel lists, where the entry shown at position i matches the value at position i.
 */
package com.zenvozo.carrymap.base.ui.screen.settings.basic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;

import java.util.Arrays;
import java.util.List;

/**
 * Chooses the coordinate system in which coordinates are shown: the pick is stored in the settings
 * as its WKID, and the screen closes.
 */
public class SystemCoordinateFragment extends ListFragment {

    private SettingsManager settingsManager;
    private List<String> values;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingsManager = new SettingsManager(requireContext());
        String[] entries = getResources().getStringArray(R.array.system_coordinates_entries);
        // Values are kept as strings, both for the indexOf lookup and for parsing on click.
        values = Arrays.asList(getResources().getStringArray(R.array.system_coordinates_entries_values));
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, entries));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The stored WKID is turned into text and looked up; a WKID absent from the list leaves no
        // item checked.
        int index = values.indexOf(String.valueOf(settingsManager.getMainWkid()));
        if (index >= 0) {
            getListView().setItemChecked(index, true);
        }
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        // The value at the tapped position must parse as an int to be stored.
        settingsManager.setMainWkid(Integer.parseInt(values.get(position)));
        Activity activity = getActivity();
        if (activity != null) {
            // The caller learns through RESULT_OK that the coordinate system may have changed.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
