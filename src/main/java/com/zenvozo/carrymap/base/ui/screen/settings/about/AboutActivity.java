/*
 * Fills the about screen's title and version text views from the application object. The views are
 * found in onFindViews and filled in onPostFindViews, so that order of the two callbacks matters.
 * The toolbar's up button closes the screen.
 */
package com.zenvozo.carrymap.base.ui.screen.settings.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.Activity;

/**
 * About the program: its name and version.
 */
@Layout(layoutName = "act_about", toolbarName = "tool_bar")
public class AboutActivity extends Activity {

    private TextView titleTextView;
    private TextView versionTextView;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        // Either view may be missing from the layout, so each is checked before it is filled.
        titleTextView = findViewById(R.id.act_about_title);
        versionTextView = findViewById(R.id.act_about_version_website_info);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.settings_about_application_title);
        if (titleTextView != null) {
            // The name comes from the brand data, not from a string resource.
            titleTextView.setText(getCastApplication().getBrendData().getAppName());
        }
        if (versionTextView != null) {
            // Shows the version label, then a single space, then the application's version name.
            versionTextView.setText(getString(R.string.settings_about_version_title) + " " + getCastApplication().getVersionName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity and returns to the screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
