/*
 * Hosts the symbol editor for one category. The category is read from the intent, and when the
 * content area is empty a SymbolFragment is added with the category's symbol source and the
 * geometry type from the intent. Closing through finish or the up arrow first asks that fragment
 * to save the symbol. It then returns RESULT_OK with the category under the same key it arrived
 * with.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.symbol;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.CategorySymbol;
import com.zenvozo.carrymap.base.ui.Activity;

/**
 * Edits the symbol of one category in a {@link SymbolFragment}; on close the category goes back to
 * the caller with its saved symbol.
 */
@Layout(layoutName = "act_symbol", toolbarName = "tool_bar")
public class SymbolActivity extends Activity {

    /**
     * The caller reads the result under the key it used to send the category.
     */
    public static final String KEY_INTENT_CATEGORY_SYMBOL = SymbolActivity.class.getName() + ".key_intent_category_symbol";
    public static final String KEY_INTENT_GEOMETRY_TYPE = SymbolActivity.class.getName() + ".key_intent_geometry_type";

    private CategorySymbol categorySymbol;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
        // Null when the intent carries no category; then no fragment is added.
        categorySymbol = (CategorySymbol) getIntent().getSerializableExtra(KEY_INTENT_CATEGORY_SYMBOL);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Requiring an empty container avoids a duplicate fragment after recreation, and requiring
        // a category avoids reading a symbol source from null.
        if (getSupportFragmentManager().findFragmentById(R.id.act_symbol_frm_content) == null && categorySymbol != null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(SymbolFragment.KEY_BUNDLE_SYMBOL_SOURCE, categorySymbol.getSymbolSource());
            arguments.putSerializable(SymbolFragment.KEY_BUNDLE_GEOMETRY_TYPE,
                    getIntent().getSerializableExtra(KEY_INTENT_GEOMETRY_TYPE));
            SymbolFragment fragment = new SymbolFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_symbol_frm_content, fragment, SymbolFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void finish() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.act_symbol_frm_content);
        if (fragment instanceof SymbolFragment) {
            ((SymbolFragment) fragment).saveSymbol();
        }
        // The result is RESULT_OK even when no fragment was shown, and then it carries whatever
        // category the intent held, possibly null.
        setResult(RESULT_OK, new Intent().putExtra(KEY_INTENT_CATEGORY_SYMBOL, categorySymbol));
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes through finish, so the symbol is saved on this path as well.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
