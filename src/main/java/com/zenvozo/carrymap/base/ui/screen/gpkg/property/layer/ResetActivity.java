/*
 * Shows a map layer's current symbols and lets the user reset either the whole layer symbology or
 * one symbol. It works on the whole layer when neither a symbol source nor a category symbol
 * arrives in the intent. Arguments are read in onActivityCreate, and onLoad fills SymbologyView,
 * getting a single symbol asynchronously through a callback when a source is given. Tapping the
 * reset row asks for confirmation. A whole reset then asks for a category field and builds
 * categories, while a single reset makes a random-colour symbol; each path ends by opening
 * SymbologyActivity or returning a result, then finishing.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.ProgressDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.carrymap.base.core.manager.gpkg.BuildResult;
import com.zenvozo.carrymap.base.core.manager.gpkg.GpkgSymbolManager;
import com.zenvozo.carrymap.base.core.manager.gpkg.LayerManager;
import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.CategorySymbol;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.SymbolSource;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.base.ui.screen.dialog.ChooseStringDialog;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.SymbologyActivity;
import com.zenvozo.carrymap.controls.LayerLoader;
import com.zenvozo.carrymap.sdk.carto.SimpleSymbolAssigner;
import com.zenvozo.carrymap.sdk.carto.SymbolAssigner;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Окно со сбросом симовлов слоя
 */
@Layout (layoutName = "act_reset_symbology", toolbarName = "tool_bar")
public class ResetActivity extends Activity {

    // Keys are prefixed with the class name so they stay distinct from other screens' extras. Only
    // whether a symbol source or a category symbol is present decides the reset mode, and the
    // category symbol is checked first.
    public static final String KEY_INTENT_CAPTION = ResetActivity.class.getName() + ".key_intent_caption";
    public static final String KEY_INTENT_MAP_LAYER = ResetActivity.class.getName() + ".key_intent_map_layer";
    public static final String KEY_INTENT_SYMBOL_SOURCE = ResetActivity.class.getName() + ".key_intent_symbol_source";
    public static final String KEY_INTENT_CATEGORY_SYMBOL = ResetActivity.class.getName() + ".key_intent_category_symbol";

    private static final String TAG = ResetActivity.class.getName();

    private TextView titleTextView;
    private SymbologyView symbologyView;
    private TextView messageTextView;
    private RelativeLayout resetRelativeLayout;
    private Button resetButton;
    private GPKGMapLayer mapLayer;
    private String caption;
    private SymbolSource symbolSource;
    private CategorySymbol categorySymbol;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right);
        // Runs before views are found and before onLoad, both of which read the fields filled
        // here.
        readArguments();
    }

    private void readArguments() {
        Intent intent = getIntent();
        // Absent extras leave the fields null; with both symbolSource and categorySymbol null the
        // screen is in whole-symbology mode.
        if (intent != null) {
            caption = intent.getStringExtra(KEY_INTENT_CAPTION);
            mapLayer = (GPKGMapLayer) intent.getSerializableExtra(KEY_INTENT_MAP_LAYER);
            symbolSource = (SymbolSource) intent.getSerializableExtra(KEY_INTENT_SYMBOL_SOURCE);
            categorySymbol = (CategorySymbol) intent.getSerializableExtra(KEY_INTENT_CATEGORY_SYMBOL);
        }
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        titleTextView = findViewById(com.zenvozo.carrymap.base.R.id.act_reset_symbology_txt_title);
        symbologyView = findViewById(com.zenvozo.carrymap.base.R.id.act_reset_symbology_view_symbols);
        messageTextView = findViewById(com.zenvozo.carrymap.base.R.id.act_reset_symbology_txt_message);
        resetRelativeLayout = findViewById(com.zenvozo.carrymap.base.R.id.act_reset_symbology_rel_reset);
        resetButton = findViewById(com.zenvozo.carrymap.base.R.id.act_reset_symbology_btn_reset);
    }

    @Override
    protected void onPostFindViews(@Nullable Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        // The up arrow is handled in onOptionsItemSelected by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (caption != null) {
            setTitle(caption);
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        resetRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the layer has loaded, because both reset paths read its
                // feature layer and feature class.
                if (mapLayer.isLoad()) {
                    onReset();
                }
            }
        });
    }

    @Override
    protected void onLoad(@Nullable Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        // Shared by both symbol sources: it shows the one symbol and switches the title and button
        // text to the single-symbol wording.
        SymbolSource.Callback callback = new SymbolSource.Callback() {
            @Override
            public void onObtainSymbol(Symbol symbol) {
                symbologyView.setMapLayer(mapLayer, symbol);
                titleTextView.setText(com.zenvozo.carrymap.base.R.string.act_reset_caption_symbol);
                resetButton.setText(com.zenvozo.carrymap.base.R.string.act_reset_symbol_btn_reset);
                invalidate();
            }
        };
        // A category symbol wins over a symbol source if both are given.
        if (categorySymbol != null) {
            categorySymbol.getSymbol(getActivityDisposeHelper(), callback);

        } else if (symbolSource != null) {
            symbolSource.getSymbol(getActivityDisposeHelper(), callback);

        } else {
            // Whole-layer mode: the view draws the layer's legend entries instead of one symbol.
            symbologyView.setMapLayer(mapLayer);
            invalidate();
        }
    }

    // If the layer is not loaded yet, waits for it and then redraws the view; SymbologyView draws
    // nothing for an unloaded layer, so without this the preview would stay empty.
    private void invalidate() {
        if (mapLayer != null && !mapLayer.isLoad()) {
            LayerLoader layerLoader = new LayerLoader(getDisposeHelper());
            layerLoader.waitLoad(mapLayer, new LayerLoader.Callback() {
                @Override
                public void onLoad(MapLayer mapLayer) {
                    symbologyView.invalidateViews();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Only the home item is handled here; every other item reports false.
        return false;
    }

    private void onReset() {
        // Uses the same mode test as the result listener below, so the question matches the action
        // that follows.
        int message = (symbolSource == null && categorySymbol == null)
                ? com.zenvozo.carrymap.base.R.string.msg_are_you_sure_reset_symbology
                : com.zenvozo.carrymap.base.R.string.msg_are_you_sure_reset_symbol;

        InfoDialog dialog = new InfoDialog(this, true);
        dialog.show(new Message(com.zenvozo.carrymap.base.R.string.header_attention, message),
                new String[]{getString(com.zenvozo.carrymap.base.R.string.dlg_btn_cancel), getString(com.zenvozo.carrymap.base.R.string.dlg_btn_ok)});
        dialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(Dialog dialog) {
                // Only OK starts a reset; cancel just closes the dialog.
                if (dialog.getResult() == android.app.Activity.RESULT_OK) {
                    if (symbolSource == null && categorySymbol == null) {
                        resetSymbology();
                    } else {
                        resetSymbol();
                    }
                }
                return true;
            }
        });
    }

    // Offers the fields SymbologyUtils considers usable for categories; the chosen name goes on to
    // setSymbolAssigner.
    private void resetSymbology() {
        List<Field> fields = SymbologyUtils.getCategoryFields(mapLayer.getFeatureLayer());
        ChooseStringDialog dialog = new ChooseStringDialog(this);
        dialog.show(new Message(com.zenvozo.carrymap.base.R.string.act_choose_symbology_choose_field, null),
                SymbologyUtils.getFieldsNames(fields),
                true);
        dialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(Dialog dialog) {
                if (dialog.getResult() == Activity.RESULT_OK) {
                    // The dialog's data is the selected field name.
                    String fieldName = (String) dialog.getData();
                    setSymbolAssigner(fieldName);
                }
                return true;
            }
        });
    }

    // A progress dialog covers the category build, and the completion callback dismisses it after
    // starting the symbology screen.
    private void setSymbolAssigner(@NonNull String fieldName) {
        ProgressDialog dlgProgress = new ProgressDialog(this);
        dlgProgress.show(new com.zenvozo.ade.core.message.Message(null, com.zenvozo.carrymap.base.R.string.msg_loading));

        mapLayer.getFeatureLayer();
        FeatureClass fc = mapLayer.getFeatureClass();
        Field keyField = fc.getField(fieldName);
        fc.getGeometryType();

        // Builds categories on keyField; the callback is a Kotlin Function1, so it returns null to
        // stand for Unit.
        LayerManager.Companion.setupCategories(mapLayer, keyField, new Function1<BuildResult, Unit>() {
            @Override
            public Unit invoke(BuildResult result) {
                // When the result is truncated (too many unique values) a toast warns the user,
                // but the partial categories are still shown.
                if (result.isTruncatedResult()) {
                    Toast.makeText(ResetActivity.this, com.zenvozo.carrymap.base.R.string.frg_categories_too_much_unique_values, Toast.LENGTH_SHORT).show();
                }
                showSymbology(result.getSymbolAssigner());
                dlgProgress.dismiss();
                return null;
            }
        });
    }

    // Makes a fresh symbol for the layer's geometry type with a random colour. With a simple
    // assigner the symbol is set on it and the symbology screen opens. Otherwise the symbol is
    // saved through the category symbol's source, and the layer and category symbol are returned
    // to the caller as an OK result.
    private void resetSymbol() {
        GpkgSymbolManager manager = new GpkgSymbolManager();
        SymbolAssigner symbolAssigner = SymbologyUtils.getSymbolAssigner(SymbologyUtils.getShapeRenderer(mapLayer));
        Symbol symbol = manager.getSymbol(mapLayer.getFeatureClass().getGeometryType(), SymbologyUtils.getRandomSymbolColor());
        if (symbolAssigner instanceof SimpleSymbolAssigner) {
            ((SimpleSymbolAssigner) symbolAssigner).setSymbol(symbol);
            showSymbology(symbolAssigner);
        } else {
            categorySymbol.getSymbolSource().saveSymbol(symbol);
            Intent intent = new Intent();
            intent.putExtra(KEY_INTENT_MAP_LAYER, mapLayer);
            intent.putExtra(KEY_INTENT_CATEGORY_SYMBOL, categorySymbol);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    // Opens SymbologyActivity with the layer name as caption and the assigner's type. This screen
    // finishes so back does not return to it.
    private void showSymbology(@NonNull SymbolAssigner symbolAssigner) {
        Intent intent = new Intent(this, SymbologyActivity.class);
        intent.putExtra(SymbologyActivity.KEY_INTENT_CAPTION, mapLayer.getName());
        intent.putExtra(SymbologyActivity.KEY_INTENT_MAP_LAYER, mapLayer);
        intent.putExtra(SymbologyActivity.KEY_INTENT_SYMBOL_TYPE, symbolAssigner.getType());
        startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
        finish();
    }
}
