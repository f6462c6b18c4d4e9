/*
 * Android screen that shows and edits the display properties of a GeoPackage map layer: its
 * fields, symbology, fill color and labels. onActivityCreate reads a caption and a serialized
 * GPKGMapLayer from the intent, and onFindViews binds the rows and hides the ones that depend on
 * the layer's state. Each onResume waits for a pre-draw pass, loads the layer through LayerLoader,
 * keeps its FeatureLayer, and scans its renderers to fill the symbology and label rows. Every
 * label or color edit writes the FeatureLayer back with LayerSerializer. finish returns the map
 * layer to the caller with RESULT_OK.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.carrymap.base.core.DefaultIcons;
import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.ColorAction;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.screen.dialog.ChooseStringDialog;
import com.zenvozo.carrymap.base.ui.screen.gpkg.fields.FieldsActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.dialog.ColorDialog;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.labeling.LabelsActivity;
import com.zenvozo.carrymap.controls.LayerLoader;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.FeatureRenderer;
import com.zenvozo.carrymap.sdk.carto.LabelRenderer;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer;
import com.zenvozo.carrymap.sdk.carto.SimpleSymbolAssigner;
import com.zenvozo.carrymap.sdk.carto.SymbolAssigner;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import java.util.List;

/**
 * Implements ColorAction.Handler so the ColorDialog opened from the fill color row reports the
 * picked color back through onColorSelected.
 */
@Layout(layoutName = "act_layer_properties", toolbarName = "tool_bar")
public class LayerPropertiesActivity extends Activity implements ColorAction.Handler {

    /**
     * Used as a prefix so the intent keys below do not clash with keys of other screens.
     */
    private static final String TAG = LayerPropertiesActivity.class.getName();

    public static final String KEY_INTENT_CAPTION = TAG + ".key_intent_caption";
    /**
     * Used both for the layer passed in and for the layer handed back in finish.
     */
    public static final String KEY_INTENT_MAP_LAYER = TAG + ".key_intent_map_layer";

    private ColorDialog colorDialog;

    private GPKGMapLayer mapLayer;
    /**
     * Set only in the loader callback started from onResume, so it stays null until the first load
     * completes; loadRenderers returns early while it is null.
     */
    private FeatureLayer featureLayer;
    private LayerLoader layerLoader;
    private String caption;

    private LinearLayout fieldsLinearLayout;

    private TextView symbolCategoryText;
    private SymbologyView symbologyView;
    private View fillColorDivider;
    private LinearLayout fillColorLinearLayout;
    private ImageView colorImageView;
    private LinearLayout customizeSymbologyLinearLayout;

    private LinearLayout labelsLinearLayout;
    private SwitchCompat labelsSwitchCompat;

    private View labelFieldDivider;
    private LinearLayout labelFieldLinearLayout;
    private Button labelFieldButton;

    private View customizeLabelsDivider;
    private LinearLayout customizeLabelsLinearLayout;

    /**
     * Both renderers are cached from featureLayer by getRenderers; whether labelRenderer is null
     * decides which label rows invalidateLabelView shows.
     */
    private ShapeRenderer shapeRenderer;
    private LabelRenderer labelRenderer;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);
        // Arguments are read before anything else uses caption or mapLayer; the loader is tied to
        // the activity's dispose helper.
        readArguments();
        layerLoader = new LayerLoader(getActivityDisposeHelper());
    }

    private void readArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            caption = intent.getStringExtra(KEY_INTENT_CAPTION);
            // This deserialized layer is what the fields, symbology and labels screens receive,
            // and what finish returns.
            mapLayer = (GPKGMapLayer) intent.getSerializableExtra(KEY_INTENT_MAP_LAYER);
        }
    }

    /**
     * Several rows reuse one item layout with the same child ids, so each caption, image, switch
     * or button lookup is scoped to its row's LinearLayout rather than the activity.
     */
    @Override
    protected void onFindViews() {
        super.onFindViews();

        fieldsLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_fields);
        ((TextView) fieldsLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption))
                .setText(getString(com.zenvozo.carrymap.base.R.string.act_layer_properties_fields));

        symbolCategoryText = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_txt_symbology_subtitle);
        symbologyView = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_symbology_layout);

        fillColorDivider = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_fill_color_divider);
        fillColorLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_fill_color);
        ((TextView) fillColorLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption))
                .setText(getString(com.zenvozo.carrymap.base.R.string.act_layer_properties_select_fill_color));

        colorImageView = fillColorLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_img);
        colorImageView.setImageDrawable(DefaultIcons.simple_cell_arrow());
        Button buttonIcon = fillColorLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_field_label);
        buttonIcon.setVisibility(View.VISIBLE);
        // Replaces the arrow set just above; loadSimpleSymbol and onColorSelected cast this
        // image's drawable to GradientDrawable to recolor it.
        colorImageView.setImageResource(com.zenvozo.carrymap.base.R.drawable.bg_layer_color);
        colorImageView.setVisibility(View.VISIBLE);
        // The fill color row stays hidden until loadSimpleSymbol finds a simple symbol that has a
        // color.
        fillColorDivider.setVisibility(View.GONE);
        fillColorLinearLayout.setVisibility(View.GONE);

        customizeSymbologyLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_customize_symbology);
        ((TextView) customizeSymbologyLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption))
                .setText(getString(com.zenvozo.carrymap.base.R.string.act_layer_properties_customize_symbology));
        ImageView imageView = customizeSymbologyLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_img);
        imageView.setImageDrawable(DefaultIcons.simple_cell_arrow());
        imageView.setVisibility(View.VISIBLE);

        labelsLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_labels);
        ((TextView) labelsLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption))
                .setText(getString(com.zenvozo.carrymap.base.R.string.act_layer_properties_labels));
        labelsSwitchCompat = labelsLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_switch);
        labelsSwitchCompat.setVisibility(View.VISIBLE);

        labelFieldDivider = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_label_field_divider);
        labelFieldLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_label_field);
        // Label field and customize-label rows start hidden; invalidateLabelView shows them once a
        // label renderer exists.
        labelFieldDivider.setVisibility(View.GONE);
        labelFieldLinearLayout.setVisibility(View.GONE);
        ((TextView) labelFieldLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption))
                .setText(getString(com.zenvozo.carrymap.base.R.string.act_layer_properties_label_field));
        labelFieldButton = labelFieldLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_field_label);
        labelFieldButton.setVisibility(View.VISIBLE);

        customizeLabelsDivider = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_customize_labels_divider);
        customizeLabelsLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_layer_properties_lin_customize_labels);
        customizeLabelsDivider.setVisibility(View.GONE);
        customizeLabelsLinearLayout.setVisibility(View.GONE);
        ((TextView) customizeLabelsLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption))
                .setText(getString(com.zenvozo.carrymap.base.R.string.act_layer_properties_customize_label));
        imageView = customizeLabelsLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_img);
        imageView.setImageDrawable(DefaultIcons.simple_cell_arrow());
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        // The up arrow is handled as a finish in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (caption != null) {
            setTitle(caption);
        }
        // The symbology preview gets the layer here, before it is loaded; loadRenderers and
        // onColorSelected later refresh it.
        symbologyView.setMapLayer(mapLayer);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        fieldsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("gpkg_prprt_field");
                Intent intent = new Intent(LayerPropertiesActivity.this, FieldsActivity.class);
                intent.putExtra(FieldsActivity.KEY_INTENT_CAPTION, mapLayer.getName());
                intent.putExtra(FieldsActivity.KEY_INTENT_MAP_LAYER, mapLayer);
                startActivity(intent, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
            }
        });

        fillColorLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Symbol stored by loadSimpleSymbol; this row is only made
                // visible after that tag is set.
                Symbol symbol = (Symbol) colorImageView.getTag();
                int color = SymbologyUtils.getColor(symbol, false);
                Actions actions = SymbologyUtils.getColorActions();
                colorDialog = new ColorDialog(LayerPropertiesActivity.this);
                // This activity is the handler, so the chosen color arrives in onColorSelected.
                colorDialog.show(color, actions, LayerPropertiesActivity.this);
            }
        });

        customizeSymbologyLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("gpkg_prprt_customize_syml");
                // Passes the cached shapeRenderer, which is null until getRenderers has found one.
                Intent intent = SymbologyUtils.startSymbology(LayerPropertiesActivity.this, mapLayer, shapeRenderer);
                startActivity(intent, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
            }
        });

        labelsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the switch fires its checked listener below, so the row click and the
                // switch share one code path.
                labelsSwitchCompat.setChecked(!labelsSwitchCompat.isChecked());
            }
        });

        // Also fires when getRenderers or addLabelRenderer call setChecked; the null checks on
        // labelRenderer make those programmatic calls no-ops, so a loaded label renderer is not
        // added again and a missing one is not removed.
        labelsSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logEvent("gpkg_prprt_use_label");
                if (isChecked) {
                    if (labelRenderer == null) {
                        addLabelRenderer();
                    }
                } else {
                    if (labelRenderer != null) {
                        // Removes every LabelRenderer on the layer, not just the cached one,
                        // repeating until none is left.
                        LabelRenderer renderer = featureLayer.getRenderer(LabelRenderer.class);
                        while (renderer != null) {
                            featureLayer.removeRenderer(renderer);
                            renderer = featureLayer.getRenderer(LabelRenderer.class);
                        }
                        // Saved once after all removals; clearing the cache then lets
                        // invalidateLabelView hide the label rows.
                        LayerSerializer.save(featureLayer);
                        labelRenderer = null;
                        invalidateLabelView();
                    }
                }
            }
        });

        labelFieldLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseStringDialog chooseStringDialog = new ChooseStringDialog(LayerPropertiesActivity.this);
                // Only the fields returned for labeling are offered, shown by name.
                List<Field> fields = SymbologyUtils.getLabelFields(featureLayer);
                chooseStringDialog.show(new Message(com.zenvozo.carrymap.base.R.string.header_select_label_field, ""), SymbologyUtils.getFieldsNames(fields), true);
                chooseStringDialog.setResultListener(new ResultListener() {
                    @Override
                    public boolean onResult(Dialog dialog) {
                        switch (dialog.getResult()) {
                            case DialogInterface.BUTTON_POSITIVE:
                                logEvent("gpkg_prprt_use_label_field");
                                String value = (String) dialog.getData();
                                // The expression is read back after being set, so the button shows
                                // the value the renderer actually stored, not the raw choice. Only
                                // the positive result is handled; any other result leaves the label
                                // unchanged.
                                labelRenderer.setExpression(value, true);
                                LayerSerializer.save(featureLayer);
                                value = labelRenderer.getExpression();
                                labelFieldButton.setText(value);
                                break;
                        }
                        return true;
                    }
                });
            }
        });

        customizeLabelsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LayerPropertiesActivity.this, LabelsActivity.class);
                intent.putExtra(LabelsActivity.KEY_INTENT_GPKG_LAYER, mapLayer);
                startActivity(intent, R.anim.act_slide_in_left, R.anim.act_slide_out_left);
            }
        });
    }

    /**
     * Keeps the label rows in step with labelRenderer: when one exists, the field button shows its
     * expression and both rows appear; when null, the button is cleared and both rows and their
     * dividers are hidden.
     */
    private void invalidateLabelView() {
        if (labelRenderer != null) {
            labelFieldButton.setText(labelRenderer.getExpression());
            labelFieldDivider.setVisibility(View.VISIBLE);
            labelFieldLinearLayout.setVisibility(View.VISIBLE);
            customizeLabelsDivider.setVisibility(View.VISIBLE);
            customizeLabelsLinearLayout.setVisibility(View.VISIBLE);
        } else {
            labelFieldButton.setText("");
            labelFieldDivider.setVisibility(View.GONE);
            labelFieldLinearLayout.setVisibility(View.GONE);
            customizeLabelsDivider.setVisibility(View.GONE);
            customizeLabelsLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the color but keeps the symbol's existing alpha. For example, if the stored color
     * has alpha 128 and the user picks opaque red, the symbol receives red with alpha 128, while
     * the swatch drawable is set to the picked value as given.
     */
    @Override
    public void onColorSelected(int color) {
        Symbol symbol = (Symbol) colorImageView.getTag();
        int sColor = SymbologyUtils.getColor(symbol, true);
        int alpha = Color.alpha(sColor);
        SymbologyUtils.setColor(symbol, color, alpha);
        Drawable drawable = colorImageView.getDrawable();
        ((GradientDrawable) drawable).setColor(color);
        // The change is persisted and the symbology preview redrawn right away.
        LayerSerializer.save(featureLayer);
        symbologyView.invalidateViews();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so renderers are reloaded after returning from the symbology or
        // label screens.
        super.onResume();
        // Wait for the first draw before loading the layer's renderers
        labelsSwitchCompat.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the load is started once per resume, not on every draw.
                labelsSwitchCompat.getViewTreeObserver().removeOnPreDrawListener(this);
                layerLoader.waitLoad(mapLayer, new LayerLoader.Callback() {
                    @Override
                    public void onLoad(MapLayer mapLayer) {
                        // The callback's parameter shadows the field; it is cast to GPKGMapLayer
                        // to reach its FeatureLayer.
                        LayerPropertiesActivity.this.featureLayer = ((GPKGMapLayer) mapLayer).getFeatureLayer();
                        loadRenderers();
                    }
                });
                // Returning false cancels the current draw pass.
                return false;
            }
        });
    }

    /**
     * Resets the subtitle and hides the fill row before any early return, so stale state is not
     * shown when the layer, shape renderer or symbol assigner is missing.
     */
    private void loadRenderers() {
        symbolCategoryText.setText("");
        symbologyView.invalidateViews();
        fillColorDivider.setVisibility(View.GONE);
        fillColorLinearLayout.setVisibility(View.GONE);

        if (featureLayer == null) {
            return;
        }

        getRenderers();

        if (shapeRenderer == null) {
            return;
        }

        SymbolAssigner symbolAssigner = shapeRenderer.getSymbolAssigner();
        if (symbolAssigner == null) {
            return;
        }

        // SIMPLE sets the subtitle and may show the fill row; UNIQUE_VALUE only sets the subtitle;
        // any other type leaves the subtitle blank.
        switch (symbolAssigner.getType()) {
            case SIMPLE:
                symbolCategoryText.setText(getString(com.zenvozo.carrymap.base.R.string.act_layer_properties_single_symbol));
                loadSimpleSymbol(((SimpleSymbolAssigner) symbolAssigner).getSymbol());
                break;
            case UNIQUE_VALUE:
                symbolCategoryText.setText(getString(com.zenvozo.carrymap.base.R.string.act_layer_properties_categories));
                break;
        }

    }

    /**
     * Clears both caches, then walks the renderers by index. When several share a type the last
     * one wins: for renderers [shape, label, label], labelRenderer ends as the one at index 2.
     */
    private void getRenderers() {
        labelRenderer = null;
        shapeRenderer = null;

        int count = featureLayer.getRendererCount();
        for (int i = 0; i < count; i++) {
            FeatureRenderer renderer = null;
            try {
                // An index whose lookup throws leaves renderer null and is skipped by both
                // instanceof checks.
                renderer = featureLayer.getRenderer(i);
            } catch (Exception ignored) {
            }
            if (renderer instanceof LabelRenderer) {
                labelRenderer = (LabelRenderer) renderer;
                // Setting the switch here is a no-op in its listener because labelRenderer is
                // already set.
                labelsSwitchCompat.setChecked(true);
                invalidateLabelView();
            } else if (renderer instanceof ShapeRenderer) {
                shapeRenderer = (ShapeRenderer) renderer;
            }
        }

        // With no label renderer found, the switch and label rows are reset, which also clears
        // state left from an earlier resume.
        if (labelRenderer == null) {
            labelsSwitchCompat.setChecked(false);
            invalidateLabelView();
        }
    }

    private void loadSimpleSymbol(Symbol symbol) {
        // Without a color the tag stays unset and the fill row stays hidden, so the color click
        // and onColorSelected are only reachable for symbols that have one.
        if (SymbologyUtils.hasColor(symbol)) {
            Drawable drawable = colorImageView.getDrawable();
            ((GradientDrawable) drawable).setColor(SymbologyUtils.getColor(symbol, false));
            fillColorDivider.setVisibility(View.VISIBLE);
            fillColorLinearLayout.setVisibility(View.VISIBLE);
            // The symbol is stored on the view so the click handler and onColorSelected can read
            // and change it.
            colorImageView.setTag(symbol);
        }
    }

    private void addLabelRenderer() {
        // A null result means no label renderer could be made for this layer.
        labelRenderer = SymbologyUtils.getLabelRenderer(featureLayer);
        if (labelRenderer == null) {
            // Unchecking here reaches the listener with labelRenderer null, so nothing is removed.
            labelsSwitchCompat.setChecked(false);
            InfoDialog infoDialog = new InfoDialog(this);
            infoDialog.show(new Message(com.zenvozo.carrymap.base.R.string.header_attention, com.zenvozo.carrymap.base.R.string.msg_cant_create_labeling));
        } else {
            // Added, saved, then the rows are shown with the new renderer's expression.
            featureLayer.addRenderer(labelRenderer);
            LayerSerializer.save(featureLayer);
            invalidateLabelView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored; only the up arrow is handled, and other items return
        // false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Every exit, whether up arrow or back, goes through here and returns the layer with
     * RESULT_OK.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(LayerPropertiesActivity.KEY_INTENT_MAP_LAYER, mapLayer);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so back also sets the result.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Skipped if the layer never loaded; save errors are swallowed so they cannot stop
        // destruction.
        if (featureLayer != null) {
            try {
                LayerSerializer.save(featureLayer);
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

}
