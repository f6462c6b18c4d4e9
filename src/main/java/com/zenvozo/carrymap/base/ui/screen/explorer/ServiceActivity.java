/*
 * Adds an online service to the places from a name, a url and a chosen kind. The kind is kept in
 * the saved state and shown as a check mark beside one of two rows, and tapping a row switches it.
 * The done or apply menu button checks the url, then the name, then whether that name is already
 * taken. An accepted service is stored through AGSPlaceManager, DBNameVersionManager is cleared,
 * and the screen finishes with RESULT_OK; every refused input shows a message and leaves the
 * screen open.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.clouds.DBNameVersionManager;
import com.zenvozo.carrymap.base.core.manager.explorer.AGSPlaceManager;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.ui.Activity;

import java.util.ArrayList;

/**
 * Adds an online service to the places: an ArcGIS server, browsed as a folder, or a web map
 * service, opened as a layer. The names of the places already added come in
 * {@link #KEY_INTENT_PLACE_NAMES}; a new place may not take one of them.
 */
@Layout(layoutName = "act_service", toolbarName = "tool_bar", optionsMenuName = "act_service")
public class ServiceActivity extends Activity {

    /**
     * The extra is read in addService as an ArrayList of names; without it the duplicate check is
     * skipped.
     */
    public static final String KEY_INTENT_PLACE_NAMES = ServiceActivity.class.getName() + ".key_intent_place_names";

    /**
     * Saved-state key for the chosen kind, so a recreated screen keeps the user's choice.
     */
    private static final String KEY_BUNDLE_TYPE = ServiceActivity.class.getName() + ".key_bundle_type";

    private EditText nameEditText;
    private EditText urlEditText;
    private View arcGisItem;
    private View arcGisCheck;
    private View webMapItem;
    private View webMapCheck;

    /**
     * The kind is ARC_GIS unless a saved state or a tap on a row changes it.
     */
    private Place.Type type = Place.Type.ARC_GIS;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
        // When nothing was saved under the key, the default ARC_GIS stays.
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_BUNDLE_TYPE) != null) {
            type = (Place.Type) savedInstanceState.getSerializable(KEY_BUNDLE_TYPE);
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        nameEditText = findViewById(R.id.act_service_edt_name);
        urlEditText = findViewById(R.id.act_service_edt_url);
        arcGisItem = findViewById(R.id.act_service_arcgis_item);
        arcGisCheck = findViewById(R.id.act_service_arcgis_item_chek);
        webMapItem = findViewById(R.id.act_service_web_map_item);
        webMapCheck = findViewById(R.id.act_service_web_map_item_chek);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.act_service_txt_caption);
        // Marks the current kind, which may be one restored from the saved state; it needs the
        // check views bound in onFindViews.
        showType();
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        arcGisItem.setOnClickListener(v -> {
            type = Place.Type.ARC_GIS;
            showType();
        });
        webMapItem.setOnClickListener(v -> {
            type = Place.Type.WMS_ITEM;
            showType();
        });
    }

    private void showType() {
        // INVISIBLE rather than GONE keeps the room of the hidden mark, so the rows do not shift
        // when the kind changes.
        arcGisCheck.setVisibility(type == Place.Type.ARC_GIS ? View.VISIBLE : View.INVISIBLE);
        webMapCheck.setVisibility(type == Place.Type.WMS_ITEM ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_BUNDLE_TYPE, type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow finishes without setting a result, so the caller does not receive
        // RESULT_OK.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Both the done and the apply ids run the same check and save.
        if (id == R.id.menu_btn_done || id == R.id.menu_btn_apply) {
            addService();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the url and the name (an empty name takes the default one) and adds the service.
     */
    @SuppressWarnings("unchecked")
    private void addService() {
        // The checks run in order: empty url, then url shape, then name; for example, a url of
        // only spaces trims to empty and stops at the first check.
        String url = urlEditText.getText().toString().trim();
        if (url.isEmpty()) {
            showInfo(new Message(R.string.header_attention, R.string.msg_url_not_specified));
            return;
        }
        // The whole trimmed url must match the platform's web url pattern, not just a part of it.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            showInfo(new Message(R.string.header_attention, R.string.msg_failed_url));
            return;
        }
        String name = nameEditText.getText().toString().trim();
        // The default name is put in before the duplicate check, so a second unnamed service is
        // refused when the default name is already in the list.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.act_service_default_service_name);
        }
        ArrayList<String> placeNames = (ArrayList<String>) getIntent().getSerializableExtra(KEY_INTENT_PLACE_NAMES);
        // ArrayList.contains compares with equals, so names that differ only in case both pass.
        if (placeNames != null && placeNames.contains(name)) {
            showInfo(new Message(R.string.header_attention, R.string.msg_place_exist));
            return;
        }
        new AGSPlaceManager().putAGS(name, url, type);
        new DBNameVersionManager().clear();
        // RESULT_OK is set only here, after the service has been stored.
        setResult(RESULT_OK);
        finish();
    }
}
