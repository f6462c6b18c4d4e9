/*
 * Lets the user pick a layer from GeoPackage data, as a LibraryActivity built for a geometry type
 * passed in the intent. onActivityCreate reads that type and makes the item factory, which
 * getContentFragment then wraps in a DataScanner inside the arguments of a plain ItemsFragment, so
 * the factory must be set before that fragment is requested. The tab adapter, library type and
 * import data are all null, and the screen reports itself as always in add mode and never opened
 * from the plus button.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.zenvozo.ade.R;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.core.manager.explorer.Factories;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.DataScanner;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

@Layout(layoutName = "act_library", toolbarName = "tool_bar")
public class GpkgActivity extends LibraryActivity {

    /**
     * Intent extra keys built in the static block from the fully qualified class name plus a
     * suffix.
     */
    public static final String KEY_INTENT_IS_NEED_DRAW_FEATURE;
    public static final String KEY_INTENT_GEOMETRY_TYPE;
    private static final String TAG = GpkgActivity.class.getName();

    static {
        String className = GpkgActivity.class.getName();
        KEY_INTENT_IS_NEED_DRAW_FEATURE = className + ".key_intent_is_need_draw_feature";
        KEY_INTENT_GEOMETRY_TYPE = className + ".key_intent_geometry_type";
    }

    private ItemFactory itemFactory;
    private Geometry.Type geometryType;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);
        setTitle(com.zenvozo.carrymap.base.R.string.act_gpkg_select_layer_txt_caption);
        readArguments();
        itemFactory = Factories.gpkgLibrary(geometryType);
    }

    private void readArguments() {
        // Null when the extra is missing, and that null is what gpkgLibrary then receives.
        geometryType = (Geometry.Type) getIntent().getSerializableExtra(KEY_INTENT_GEOMETRY_TYPE);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when none was set, so the home button is only enabled when it
        // exists.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected ExplorerFragment getContentFragment() {
        ItemsFragment fragment = new ItemsFragment();
        Bundle bundle = new Bundle();
        // Stored with putSerializable, so the scanner is kept in the fragment's arguments and is
        // there again when the fragment is recreated.
        bundle.putSerializable(ExplorerFragment.KEY_BUNDLE_SCANNER, new DataScanner(itemFactory));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    Uri getImportData() {
        return null;
    }

    @Override
    protected TabAdapter getAdapter() {
        return null;
    }

    @Override
    public Library libraryType() {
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

}
