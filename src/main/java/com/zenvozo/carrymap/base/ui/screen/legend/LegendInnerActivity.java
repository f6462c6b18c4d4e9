/*
 * Lists the layers of a group layer, which arrive through a Keeper in the intent, with one switch
 * per row. A toggle sets the layer's visibility at once and records RESULT_OK with the group layer
 * extra. The list view is found in onFindViews and gets its adapter in onPostFindViews, and the
 * adapter reads the layers taken in onActivityCreate.
 */
package com.zenvozo.carrymap.base.ui.screen.legend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.controls.core.keeper.Keeper;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The layers inside a group layer, each with a switch that shows or hides it. When a switch was
 * used, the screen closes with RESULT_OK and the group layer under {@link #KEY_INTENT_MAP_LAYER},
 * so that the map redraws it.
 */
@Layout(layoutName = "act_legend_inner", toolbarName = "tool_bar")
public class LegendInnerActivity extends Activity {

    /**
     * The class name prefixes every intent key, so these keys cannot clash with another screen's.
     */
    private static final String TAG = LegendInnerActivity.class.getName();

    public static final String KEY_INTENT_MAP_LAYER = TAG + ".key_intent_map_layer";
    public static final String KEY_INTENT_TITLE = TAG + ".key_intent_title";
    /**
     * The layers come inside a Keeper rather than as a plain extra; onActivityCreate polls the
     * list out of it.
     */
    public static final String KEY_INTENT_KEEPER_LAYERS = TAG + ".key_intent_keeper_layers";

    /**
     * Holds the same MapLayer objects that were polled, so a switch changes the layer itself.
     */
    private final List<MapLayer> layers = new ArrayList<>();
    private ListView contentListView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
        // Unchecked cast. A missing extra gives a null keeper and leads to an empty list.
        Keeper<List<MapLayer>> keeper = (Keeper<List<MapLayer>>) getIntent().getSerializableExtra(KEY_INTENT_KEEPER_LAYERS);
        // A null keeper or a null poll both leave the list empty, so the screen shows no rows.
        List<MapLayer> kept = keeper == null ? null : keeper.poll();
        if (kept != null) {
            layers.addAll(kept);
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        contentListView = findViewById(R.id.act_legend_inner_lst_content);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getIntent().getStringExtra(KEY_INTENT_TITLE));
        contentListView.setAdapter(new LayersAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen like back. The result is RESULT_OK only if a switch
            // was used; otherwise it stays the platform's default RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells the opener that the group layer has to be redrawn. */
    private void onVisibilityChanged() {
        Intent data = new Intent();
        // The group layer extra goes back exactly as it came in; the change itself was made on the
        // sublayer through setVisible.
        Serializable groupLayer = getIntent().getSerializableExtra(KEY_INTENT_MAP_LAYER);
        data.putExtra(KEY_INTENT_MAP_LAYER, groupLayer);
        // Runs on every toggle; later toggles just set the same result again.
        setResult(RESULT_OK, data);
    }

    private class LayersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return layers.size();
        }

        @Override
        public Object getItem(int position) {
            return layers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since the list does not change while the screen is open.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lst_legend_inner_group, parent, false);
            }
            final MapLayer layer = layers.get(position);
            TextView labelText = view.findViewById(R.id.lst_legend_inner_group_txt_label);
            labelText.setText(layer.getName());
            View arrow = view.findViewById(R.id.lst_legend_inner_group_img_arrow);
            if (arrow != null) {
                // The shared row layout's arrow and symbol are hidden, leaving only the name and
                // the switch.
                arrow.setVisibility(View.GONE);
            }
            View symbol = view.findViewById(R.id.lst_legend_inner_group_img_symbol);
            if (symbol != null) {
                symbol.setVisibility(View.GONE);
            }
            CompoundButton visibleSwitch = view.findViewById(R.id.lst_legend_inner_group_sw_extent);
            // The listener is removed before setChecked. Otherwise a recycled row's old listener
            // would fire for its previous layer and change that layer's visibility.
            visibleSwitch.setOnCheckedChangeListener(null);
            visibleSwitch.setChecked(layer.isVisible());
            // The listener captures this row's layer, so a toggle acts on the layer shown now.
            visibleSwitch.setOnCheckedChangeListener((button, isChecked) -> {
                layer.setVisible(isChecked);
                onVisibilityChanged();
            });
            return view;
        }
    }
}
