/*
 * Runs the library screen in add mode for data, maps and gallery content. On create it sets the
 * slide-out animation and title, builds the tab adapter and picks three item factories. The
 * GeoPackage-slot factory depends on the lite flag, which also hides the tab strip in onFindViews.
 * A page-change listener is added in onSetListeners and removed in onDestroy. The overrides report
 * the ADD_DATA library, no import data and multi-choice selection.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.net.Uri;
import android.os.Bundle;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

@Layout(
        layoutName = "act_library",
        toolbarName = "tool_bar"
)
public class AddActivity extends LibraryActivity {

    private static final String TAG = AddActivity.class.getName();

    private static final int DATA_INDEX = 0;
    private static final int MAPS_INDEX = 1;
    private static final int GALLERY_INDEX = 2;
    private TabLayout tabLayout;
    private ItemFactory mapsFactory;
    private ItemFactory galleryFactory;
    /**
     * Holds the KMZ/shape library factory in the lite build and the data library factory
     * otherwise, as chosen in readArguments.
     */
    private ItemFactory gpkgFactory;
    private TabAdapter tabAdapter;

    @Override
    protected void onActivityCreate(Bundle arguments) {
        super.onActivityCreate(arguments);
        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);
        setTitle(com.zenvozo.carrymap.base.R.string.act_add_txt_caption);
        // getAdapter returns this field, so it returns null until this line has run.
        this.tabAdapter = new TabAdapter();
        readArguments();
    }

    protected void readArguments() {
        mapsFactory = Factories.maps();
        galleryFactory = Factories.gallery();
        // The same boolean resource is read again in onFindViews, so the factory chosen here and
        // the hidden tab strip always match.
        if (ADE.getBool(com.zenvozo.carrymap.base.R.bool.is_lite_carrymap)) {
            gpkgFactory = Factories.kmzShapeLibrary();
        } else {
            gpkgFactory = Factories.dataLibrary();
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        tabLayout = findViewById(com.zenvozo.carrymap.base.R.id.tabs);
        if (ADE.getBool(com.zenvozo.carrymap.base.R.bool.is_lite_carrymap)) {
            tabLayout.setSelectedTabIndicatorColor(ADE.getColor(com.zenvozo.carrymap.base.R.color.bg_fully_transparent));
            // Zero width and height, together with the transparent indicator set above, collapse
            // the tab strip in the lite build.
            tabLayout.setLayoutParams(new AppBarLayout.LayoutParams(0, 0));
        }
    }

    @Override
    protected void onPostFindViews(Bundle arguments) {
        super.onPostFindViews(arguments);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        // The listener registered here is unregistered in onDestroy; keep the two calls paired.
        viewPager.addOnPageChangeListener(changeListener);
    }

    @Override
    protected TabAdapter getAdapter() {
        return tabAdapter;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown runs.
        viewPager.removeOnPageChangeListener(changeListener);
        super.onDestroy();
    }

    @Override
    public Library libraryType() {
        return Library.ADD_DATA;
    }

    @Override
    Uri getImportData() {
        // Null means this screen was not opened to import external data.
        return null;
    }

    @Override
    public boolean isAddMode() {
        return true;
    }

    @Override
    public boolean isFromPlusButton() {
        return false;
    }

    @Override
    public boolean isMultiChoiceMode() {
        // Returns true, while BaseMapActivity returns false.
        return true;
    }
}
