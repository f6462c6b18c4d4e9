/*
 * Shows a single place-browsing fragment for adding a base map, with no tabs. onActivityCreate
 * stores the addSubstrate factory. onPostFindViews wraps it in a PlaceScanner, passes that through
 * the fragment's arguments and installs the fragment as the content. It relies on onActivityCreate
 * having run first. The overrides report add mode and add-basemap mode with single selection.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.net.Uri;
import android.os.Bundle;

import com.zenvozo.ade.R;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.PlaceScanner;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;

@Layout(
        layoutName = "act_library",
        toolbarName = "tool_bar"
)
public class BaseMapActivity extends LibraryActivity {

    private static final String TAG = BaseMapActivity.class.getName();

    private ItemFactory itemFactory;

    @Override
    protected void onActivityCreate(Bundle arguments) {
        super.onActivityCreate(arguments);
        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);
        setTitle(com.zenvozo.carrymap.base.R.string.act_add_txt_caption);
        // onPostFindViews reads this field when it builds the PlaceScanner, so a null factory here
        // would reach the fragment.
        itemFactory = Factories.addSubstrate();
    }

    @Override
    protected void onPostFindViews(Bundle arguments) {
        super.onPostFindViews(arguments);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle args = new Bundle();
        // The scanner travels in the Bundle through putSerializable, so PlaceScanner has to stay
        // Serializable.
        args.putBoolean(ExplorerFragment.KEY_BUNDLE_AGS_ONLY, false);
        args.putSerializable(ExplorerFragment.KEY_BUNDLE_SCANNER, new PlaceScanner(itemFactory));
        PlaceFragment fragment = new PlaceFragment();
        fragment.setArguments(args);
        setContentFragment(fragment);
    }

    @Override
    protected LibraryActivity.TabAdapter getAdapter() {
        // Null because the content is one fragment set in onPostFindViews rather than tabbed
        // pages.
        return null;
    }

    @Override
    public Library libraryType() {
        // Null: this screen is not one of the Library types.
        return null;
    }

    @Override
    public boolean isAddMode() {
        return true;
    }

    @Override
    public boolean isAddBasemapMode() {
        return true;
    }

    @Override
    public boolean isFromPlusButton() {
        return false;
    }

    @Override
    public boolean isMultiChoiceMode() {
        return false;
    }

    @Override
    Uri getImportData() {
        return null;
    }
}
