/*
 * Lets the user turn labeling on or off for a GeoPackage layer passed in the intent, pick the
 * label field, font color and font size, and saves the layer when the screen is destroyed. onLoad
 * loads the layer and fetches its FeatureLayer on a background Task; onFinished stores it together
 * with any existing LabelRenderer, and loadRenderer copies that renderer's settings into the
 * controls and reveals them. The switch listener adds or removes label renderers, while the field,
 * color and size controls edit the current renderer or its text symbol through getTextSymbol.
 * featureLayer and labelRenderer are shared by all handlers and stay null until the task finishes.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.labeling;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.ColorAction;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.screen.dialog.ChooseStringDialog;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.dialog.ColorDialog;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.LabelRenderer;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.carto.SimpleSymbolAssigner;
import com.zenvozo.carrymap.sdk.display.TextSymbol;
import com.zenvozo.carrymap.sdk.drawing.FontDef;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

import java.util.List;

@Layout(layoutName = "act_labels",
        toolbarName = "tool_bar")
public class LabelsActivity extends Activity implements ColorAction.Handler {

    private static final String TAG = LabelsActivity.class.getCanonicalName();
    /**
     * Extra key under which the caller puts the serialized GPKGMapLayer; readArguments reads it.
     */
    public static final String KEY_INTENT_GPKG_LAYER = LabelsActivity.class.getName() + ".key_intent_gpkg_layer";

    private GPKGMapLayer layer;
    private FeatureLayer featureLayer;
    private LabelRenderer labelRenderer;

    private LinearLayout labelsLinearLayout;
    private SwitchCompat labelsSwitchCompat;
    private View fieldDivider;
    private LinearLayout fieldLinearLayout;
    private Button labelFieldButton;
    private View fontColorDivider;
    private LinearLayout fontColorLinearLayout;
    private ImageView colorImageView;
    private ColorDialog colorDialog;
    private LinearLayout fontLinearLayout;
    private SeekBar fontSizeSeekBar;
    /**
     * Point size at seek bar progress 0; progress plus this value gives the font size in points.
     */
    private int minFontSize;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(R.anim.act_slide_in_right, R.anim.act_slide_out_right);
        readArguments();
    }

    private void readArguments() {
        Intent intent = getIntent();
        // Without an intent or the extra, layer stays null and onLoad returns before loading
        // anything.
        if (intent != null) {
            layer = (GPKGMapLayer) intent.getSerializableExtra(KEY_INTENT_GPKG_LAYER);
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        labelsLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_labels_labels);
        fieldDivider = findViewById(com.zenvozo.carrymap.base.R.id.act_labels_divider_field);
        fieldLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_labels_label_field);
        fontColorDivider = findViewById(com.zenvozo.carrymap.base.R.id.act_labels_divider_font_color);
        fontColorLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_labels_font_color);
        fontLinearLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_labels_lin_font);
        fontSizeSeekBar = findViewById(com.zenvozo.carrymap.base.R.id.act_labels_seek_bar_font_size);

        TextView labelsTextView = labelsLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption);
        labelsTextView.setText(getString(com.zenvozo.carrymap.base.R.string.act_labels_txt_caption));

        TextView fieldTextView = fieldLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption);
        fieldTextView.setText(getString(com.zenvozo.carrymap.base.R.string.act_labels_label_field_caption));

        TextView fontColorTextView = fontColorLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_text_caption);
        fontColorTextView.setText(getString(com.zenvozo.carrymap.base.R.string.act_labels_font_color));

        labelsSwitchCompat = labelsLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_switch);
        labelsSwitchCompat.setVisibility(View.VISIBLE);
        // Starts checked until loadRenderer sets the real state once the layer has loaded.
        labelsSwitchCompat.setChecked(true);

        labelFieldButton = fieldLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_field_label);
        labelFieldButton.setVisibility(View.VISIBLE);

        colorImageView = fontColorLinearLayout.findViewById(com.zenvozo.carrymap.base.R.id.lst_layer_properties_item_img);
        colorImageView.setImageResource(com.zenvozo.carrymap.base.R.drawable.bg_layer_color);
        colorImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        minFontSize = this.getInteger(com.zenvozo.carrymap.base.R.integer.act_labels_min_font);
        int maxFontSize = this.getInteger(com.zenvozo.carrymap.base.R.integer.act_labels_max_font);
        // The seek bar works in offsets from minFontSize. With a minimum of 8 and a maximum of 40
        // the bar runs from 0 to 32, and progress 4 means 12 pt.
        fontSizeSeekBar.setMax(maxFontSize - minFontSize);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        labelsLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the switch, which then runs the
                // checked-change listener below.
                labelsSwitchCompat.setChecked(!labelsSwitchCompat.isChecked());
            }
        });

        labelsSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A renderer is added only when none is held, so setChecked(true) from
                    // loadRenderer does not add a second one.
                    if (labelRenderer == null) {
                        addLabelRenderer();
                    }
                } else {
                    if (labelRenderer != null) {
                        // Removes every LabelRenderer on the layer, not just the one held in the
                        // field, looping until getRenderer finds none.
                        LabelRenderer labelRenderer = featureLayer.getRenderer(LabelRenderer.class);
                        while (labelRenderer != null) {
                            featureLayer.removeRenderer(labelRenderer);
                            labelRenderer = featureLayer.getRenderer(LabelRenderer.class);
                        }
                        LabelsActivity.this.labelRenderer = null;
                    }
                    // The field text is cleared and the settings rows are hidden even when no
                    // renderer was held; this is how setChecked(false) in loadRenderer hides them
                    // for a layer without labels.
                    labelFieldButton.setText("");
                    fieldDivider.setVisibility(View.GONE);
                    fieldLinearLayout.setVisibility(View.GONE);
                    fontColorDivider.setVisibility(View.GONE);
                    fontColorLinearLayout.setVisibility(View.GONE);
                    fontLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        fieldLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseStringDialog chooseStringDialog = new ChooseStringDialog(LabelsActivity.this);
                // Offers only the fields SymbologyUtils accepts for labels, shown by name.
                List<Field> labelFields = SymbologyUtils.getLabelFields(featureLayer);
                Message message = new Message(com.zenvozo.carrymap.base.R.string.header_select_label_field, "");
                chooseStringDialog.show(message, SymbologyUtils.getFieldsNames(labelFields), true);
                chooseStringDialog.setResultListener(new ResultListener() {
                    @Override
                    public boolean onResult(Dialog dialog) {
                        if (dialog.getResult() == RESULT_OK) {
                            try {
                                String data = String.valueOf(dialog.getData());
                                // The chosen field name becomes the renderer's expression. Any
                                // exception, including one from a null labelRenderer, is dropped
                                // and the button text stays as it was.
                                labelRenderer.setExpression(data, true);
                                labelFieldButton.setText(data);
                            } catch (Exception e) {
                            }
                        }
                        return true;
                    }
                });
            }
        });

        fontColorLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextSymbol textSymbol = getTextSymbol();
                // No dialog opens when getTextSymbol cannot read a text symbol from the renderer.
                if (textSymbol != null) {
                    FontDef fontDef = textSymbol.getFontDef();
                    colorDialog = new ColorDialog(LabelsActivity.this);
                    // The activity is the handler, so a picked color arrives in onColorSelected.
                    colorDialog.show(fontDef.getColor(), SymbologyUtils.getColorActions(), LabelsActivity.this);
                }
            }
        });

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is applied only when the drag ends, so each drag changes it once.
                // Points are converted to millimetres because the symbol size is kept in mm, as
                // loadRenderer's mmToPt shows.
                double sizeMm = SDKUtils.ptToMm(minFontSize + seekBar.getProgress());
                TextSymbol textSymbol = getTextSymbol();
                if (textSymbol != null) {
                    textSymbol.setSize(sizeMm);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    @Override
    public void onColorSelected(int color) {
        // The swatch drawable must be a GradientDrawable so its fill can be recolored in place.
        GradientDrawable d = (GradientDrawable) colorImageView.getDrawable();
        d.setColor(color);

        TextSymbol textSymbol = getTextSymbol();
        if (textSymbol != null) {
            FontDef fontDef = textSymbol.getFontDef();
            // The font definition is set back on the symbol after it is changed, so the change
            // takes effect whether or not getFontDef hands out a copy.
            fontDef.setColor(color);
            textSymbol.setFontDef(fontDef);
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);

        if (layer == null) {
            return;
        }

        // Load errors are ignored here; waitLoad on the background thread then blocks until
        // loading ends.
        try {
            layer.load();
        } catch (Exception e) {
        }

        Task<Void, Void, FeatureLayer> task = new Task<Void, Void, FeatureLayer>(this.getActivityDisposeHelper()) {

            @Override
            protected FeatureLayer onBackground(Void... voids) throws InterruptedException {
                layer.waitLoad();
                return layer.getFeatureLayer();
            }

            @Override
            protected void onFinished(FeatureLayer fLayer) {
                super.onFinished(fLayer);
                featureLayer = fLayer;
                try {
                    // An IllegalArgumentException from getRenderer leaves the controls as they are
                    // and skips loadRenderer.
                    labelRenderer = featureLayer.getRenderer(LabelRenderer.class);
                } catch (IllegalArgumentException e) {
                    return;
                }

                loadRenderer();
            }
        };
        task.execute();
    }

    private void loadRenderer() {
        // With no renderer the switch is turned off, and its listener hides the settings rows.
        if (labelRenderer == null) {
            labelsSwitchCompat.setChecked(false);
            return;
        }
        labelsSwitchCompat.setChecked(true);
        labelFieldButton.setText(labelRenderer.getExpression());

        TextSymbol textSymbol = getTextSymbol();
        if (textSymbol != null) {
            GradientDrawable d = (GradientDrawable) colorImageView.getDrawable();
            d.setColor(textSymbol.getFontDef().getColor());

            // The symbol size is in millimetres. It is converted to points and shifted by
            // minFontSize into the seek bar's range; for example, 12 pt with a minimum of 8 gives
            // progress 4.
            int fontSize = SDKUtils.mmToPt(textSymbol.getSize());
            fontSizeSeekBar.setProgress(fontSize - minFontSize);
        }
        fieldDivider.setVisibility(View.VISIBLE);
        fieldLinearLayout.setVisibility(View.VISIBLE);
        fontColorDivider.setVisibility(View.VISIBLE);
        fontColorLinearLayout.setVisibility(View.VISIBLE);
        fontLinearLayout.setVisibility(View.VISIBLE);
    }

    private TextSymbol getTextSymbol() {
        try {
            if (labelRenderer == null) {
                return null;
            }
            // Only a SimpleSymbolAssigner holding a TextSymbol yields a symbol. Any other assigner
            // or symbol makes a cast throw and null is returned, so callers skip the symbol edits.
            return (TextSymbol) ((SimpleSymbolAssigner) labelRenderer.getSymbolAssigner()).getSymbol();
        } catch (Exception e) {
            return null;
        }
    }

    private void addLabelRenderer() {
        // When SymbologyUtils cannot build a renderer, the switch is turned back off, which hides
        // the settings rows, and an info dialog explains that labeling could not be created.
        labelRenderer = SymbologyUtils.getLabelRenderer(featureLayer);
        if (labelRenderer == null) {
            labelsSwitchCompat.setChecked(false);
            InfoDialog infoDialog = new InfoDialog(this);
            Message message = new Message(com.zenvozo.carrymap.base.R.string.header_attention,
                    com.zenvozo.carrymap.base.R.string.msg_cant_create_labeling);
            infoDialog.show(message);
            return;
        }
        // The renderer is attached to the layer before loadRenderer fills in and shows the
        // controls.
        featureLayer.addRenderer(labelRenderer);
        loadRenderer();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored; only the home button is handled, and it finishes the
        // screen.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Edits made on this screen live on featureLayer's renderers and are saved only here. If
        // the load task never finished, featureLayer is null and nothing is saved; save errors are
        // dropped.
        if (featureLayer != null) {
            try {
                LayerSerializer.save(featureLayer);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

}
