/*
 * The settings container shows a single settings page in its content frame. The page is picked by
 * a fragment class passed in the intent extra. The toolbar's up button closes the screen with a
 * slide-out animation.
 */
package com.zenvozo.carrymap.base.ui.screen.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.screen.settings.basic.BasicFragment;

import java.io.Serializable;

/**
 * The settings screen: shows the page whose fragment class the intent names, the basic settings
 * otherwise.
 */
@Layout(layoutName = "act_settings", toolbarName = "tool_bar")
public class SettingsActivity extends Activity {

    /**
     * Its value is a Class object, put in as a Serializable, whose fragment opens first.
     */
    public static final String KEY_INTENT_START_FRAGMENT_CLASS = SettingsActivity.class.getName() + ".key_intent_start_fragment_class";

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager already holds the page, so a new one is added only
        // on first creation.
        if (getSupportFragmentManager().findFragmentById(R.id.act_settings_frm_content) == null) {
            Serializable fragmentClass = getIntent().getSerializableExtra(KEY_INTENT_START_FRAGMENT_CLASS);
            // A missing extra, or one that is not a Class, falls back to BasicFragment.
            Class<?> clazz = fragmentClass instanceof Class ? (Class<?>) fragmentClass : BasicFragment.class;
            // The class is built by name through the fragment factory, and the same name serves as
            // the fragment's tag.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), clazz.getName());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_settings_frm_content, fragment, clazz.getName())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar finishes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
