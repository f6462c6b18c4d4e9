/*
 * Hosts the symbology editor for one layer. The caption and layer are read from the intent when
 * the screen is created. After the views are found, the title is set and a CategoryFragment is
 * added with the layer, but only when the content area is empty. Every close goes through finish,
 * whether from the up button or from changeSymbology. finish first asks the content fragment to
 * save, then returns RESULT_OK with the layer.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.ResetActivity;

/**
 * The symbology of a GeoPackage layer: its categories and their symbols, in a
 * {@link CategoryFragment}. The symbology is saved when the screen closes.
 */
@Layout(layoutName = "act_symbology", toolbarName = "tool_bar")
public class SymbologyActivity extends Activity {

    /**
     * Each key is prefixed with the class name so it does not clash with other extras in the same
     * intent.
     */
    public static final String KEY_INTENT_CAPTION = SymbologyActivity.class.getName() + ".key_intent_caption";
    public static final String KEY_INTENT_MAP_LAYER = SymbologyActivity.class.getName() + ".key_intent_map_layer";
    public static final String KEY_INTENT_SYMBOL_TYPE = SymbologyActivity.class.getName() + ".key_intent_symbol_type";

    private GPKGMapLayer mapLayer;
    private String caption;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
        caption = getIntent().getStringExtra(KEY_INTENT_CAPTION);
        // Null when the intent carries no layer; the null is still passed on to the fragment and
        // the result.
        mapLayer = (GPKGMapLayer) getIntent().getSerializableExtra(KEY_INTENT_MAP_LAYER);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (caption != null) {
            setTitle(caption);
        }
        // After recreation the fragment manager already holds the fragment, so this check keeps a
        // second one from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.act_symbology_frm_content) == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(CategoryFragment.KEY_BUNDLE_MAP_LAYER, mapLayer);
            CategoryFragment fragment = new CategoryFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_symbology_frm_content, fragment, CategoryFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Opens the reset screen for the whole layer, which gives it a new symbology and returns here.
     * This screen saves and closes first.
     */
    public void changeSymbology() {
        Intent intent = new Intent(this, ResetActivity.class);
        // The reset screen receives the same caption and layer that this screen was opened with.
        intent.putExtra(ResetActivity.KEY_INTENT_CAPTION, caption);
        intent.putExtra(ResetActivity.KEY_INTENT_MAP_LAYER, mapLayer);
        startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
        finish();
    }

    private void save() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.act_symbology_frm_content);
        // Only a fragment that implements SymbologyFragment is saved; any other content is left as
        // it is.
        if (fragment instanceof SymbologyFragment) {
            ((SymbologyFragment) fragment).onSave();
        }
    }

    @Override
    public void finish() {
        // Saving runs before the result is set, so the caller is answered only after the fragment
        // has written its changes.
        save();
        setResult(RESULT_OK, new Intent().putExtra(KEY_INTENT_MAP_LAYER, mapLayer));
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow uses finish as well, so it saves and returns the layer in the same way as
        // any other close.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
