/*
 * Hosts one ObjectsFragment in the content frame. The serializable extra that the starting intent
 * carries under KEY_INTENT_KEEPER_DETECT_DATA is moved into the fragment's arguments under the
 * fragment's own key. The toolbar's up arrow finishes the activity.
 */
package com.zenvozo.carrymap.base.ui.screen.objects;

import android.os.Bundle;
import android.view.MenuItem;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.Activity;

/**
 * Lists the objects of a layer (or of several) that the intent's keeper holds, in an
 * {@link ObjectsFragment}.
 */
@Layout(layoutName = "act_objects", toolbarName = "tool_bar")
public class ObjectsActivity extends Activity {

    /**
     * The intent extra key starts with the class name, so it cannot clash with the extras of other
     * screens.
     */
    public static final String KEY_INTENT_KEEPER_DETECT_DATA = ObjectsActivity.class.getName() + ".key_intent_keeper_detect_data";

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
        // A restored fragment keeps its own state; only the first start hands the keeper on.
        if (getSupportFragmentManager().findFragmentById(R.id.act_objects_frm_content) == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(ObjectsFragment.KEY_BUNDLE_KEEPER_DETECT_DATA,
                    getIntent().getSerializableExtra(KEY_INTENT_KEEPER_DETECT_DATA));
            ObjectsFragment fragment = new ObjectsFragment();
            fragment.setArguments(arguments);
            // Replacing with the class name as tag lets the fragment also be found again by that
            // tag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_objects_frm_content, fragment, ObjectsFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
