/*
 * Edits a GeoPackage layer's unique-value (category) symbology. onLoad waits for the layer through
 * LayerLoader. The callback onLoad(MapLayer) then takes the UniqueValueSymbolAssigner from the
 * layer's ShapeRenderer and lists its entries in a drag-and-drop list. That list has two header
 * rows: the field/add-category header and the default-category row. Adding, renaming, reordering
 * and symbol results from SymbolActivity or ResetActivity all write into that shared assigner, and
 * LayerSerializer.save then persists the feature layer. The handlers return early until
 * featureLayer has been set by onLoad(MapLayer). The order of setup is onCreate, then
 * onCreateView, then onFindViews, then onLoad.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.util.bitmap.BitmapSource;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.dialog.InfoDialog;
import com.zenvozo.ade.ui.dialog.ProgressDialog;
import com.zenvozo.ade.ui.dialog.listener.ResultListener;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.ade.ui.view.list.vertical.ListView;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.gpkg.BuildResult;
import com.zenvozo.carrymap.base.core.manager.gpkg.GpkgSymbolManager;
import com.zenvozo.carrymap.base.core.manager.gpkg.LayerManager;
import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.CategorySymbol;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.SymbolSource;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.UniqueSymbolSource;
import com.zenvozo.carrymap.base.ui.Fragment;
import com.zenvozo.carrymap.base.ui.RenameAction;
import com.zenvozo.carrymap.base.ui.screen.dialog.ChooseStringDialog;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.ResetActivity;
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology.symbol.SymbolActivity;
import com.zenvozo.carrymap.controls.LayerLoader;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.model.InfoAction;
import com.zenvozo.carrymap.controls.ui.action.ActionMenu;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer;
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.ViewAnimator;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Layout(layoutName = "frg_layout_style_categories")
public class CategoryFragment extends Fragment<SymbologyActivity> implements LayerLoader.Callback, SymbologyFragment,
        RenameAction.Handler<CategorySymbol>, InfoAction.Handler<CategorySymbol>,
        ActionListener<CategorySymbol> {
    private static final String TAG = CategoryFragment.class.getCanonicalName();
    /**
     * Request codes that tell onActivityResult whether a result came from the symbol editor (1) or
     * the reset screen (2).
     */
    private static final int REQUEST_CODE_PROPERTY_SYMBOL = 1;
    private static final int REQUEST_CODE_RESET_SYMBOL = 2;

    /**
     * Argument key under which the serializable GPKGMapLayer is passed in; it is read once in
     * readArguments.
     */
    public static final String KEY_BUNDLE_MAP_LAYER = CategoryFragment.class.getName() + ".key_bundle_map_layer";

    /**
     * Actions offered by actionMenu. Only the default-category row's button opens this menu.
     */
    private Actions actions;
    private ActionMenu actionMenu;
    /**
     * Waits for the map layer to be ready and then calls this fragment back as
     * LayerLoader.Callback.
     */
    private LayerLoader layerLoader;
    /**
     * Creates fresh symbols for the layer's geometry type when a category is added or a default
     * entry is created.
     */
    private GpkgSymbolManager symbolManager;

    /**
     * Holds the non-default categories. It is created on the first load and reused on later loads,
     * while the animation wrappers around it are rebuilt.
     */
    private CategoriesAdapter categoriesAdapter;
    /**
     * Set in onLoad(MapLayer). Entries are indexed from 0, field index 0 names the categorizing
     * field, and each entry keeps its single value at value index 0.
     */
    private UniqueValueSymbolAssigner symbolAssigner;

    private Geometry.Type geometryType;
    private GPKGMapLayer mapLayer;
    private FeatureLayer featureLayer;
    private FeatureClass featureClass;

    //Header view
    private View headerView;
    private RelativeLayout changeRelativeLayout;
    private RelativeLayout fieldRelativeLayout;

    private Button fieldButton;
    private Button addCategoryButton;

    private ListView categoriesListView;
    /**
     * Swing-in wrapper around categoriesAdapter that is actually set on the list.
     */
    private AnimationAdapter animationAdapter;

    /**
     * Second header row of the list. It shows the default category, which is not an adapter item.
     */
    private View defaultCategoryView;
    private LinearLayout defaultCategoryCell;
    private ImageView defaultCategorySymbolImage;
    private TextView defaultCategoryLabelText;
    private TextView defaultCategoryValueText;
    private ImageView defaultCategoryActionButton;
    /**
     * Replaced each time getCategorySymbols runs. The action menu and the default cell click
     * always act on this instance.
     */
    private CategorySymbol defaultCategorySymbol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the assigner, adapter and loaded
        // layer survive while views are recreated; onDestroyView drops some view references for
        // that reason.
        setRetainInstance(true);

        // mapLayer must be read before onLoad passes it to the layer loader.
        readArguments();
        actions = new Actions();
        actionMenu = new ActionMenu<>();
        // Action picks from the menu come back through onActionClick.
        actionMenu.setActionListener(this);
        // Adding rename action.
        actions.add(new RenameAction());
        // Adding information action.
        actions.add(new InfoAction(SimpleIconName.img_action_info.action(), com.zenvozo.carrymap.base.R.string.action_properties));
        layerLoader = new LayerLoader(getDisposeHelper());
        symbolManager = new GpkgSymbolManager();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments leave mapLayer null.
            mapLayer = (GPKGMapLayer) arguments.getSerializable(KEY_BUNDLE_MAP_LAYER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both header views are inflated without a parent because they are attached to the list as
        // header rows in onFindViews, not to a container. They are inflated before the superclass
        // builds the layout.
        headerView = getLayoutInflater().inflate(com.zenvozo.carrymap.base.R.layout.inc_frg_categories_header, null);
        defaultCategoryView = getLayoutInflater().inflate(com.zenvozo.carrymap.base.R.layout.lst_categories_item, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        // Setting views from header.
        changeRelativeLayout = headerView.findViewById(com.zenvozo.carrymap.base.R.id.frg_categories_rel_change);
        fieldRelativeLayout = headerView.findViewById(com.zenvozo.carrymap.base.R.id.frg_categories_rel_field);
        fieldButton = headerView.findViewById(com.zenvozo.carrymap.base.R.id.frg_categories_btn_name);
        addCategoryButton = headerView.findViewById(com.zenvozo.carrymap.base.R.id.frg_categories_btn_add_category);

        // Setting views from default category view.
        defaultCategoryCell = defaultCategoryView.findViewById(com.zenvozo.carrymap.base.R.id.lst_categories_item_cell);
        defaultCategorySymbolImage = defaultCategoryView.findViewById(com.zenvozo.carrymap.base.R.id.lst_categories_item_img_symbol);
        defaultCategoryLabelText = defaultCategoryView.findViewById(com.zenvozo.carrymap.base.R.id.lst_categories_item_txt_label);
        defaultCategoryValueText = defaultCategoryView.findViewById(com.zenvozo.carrymap.base.R.id.lst_categories_item_txt_value);
        defaultCategoryActionButton = defaultCategoryView.findViewById(com.zenvozo.carrymap.base.R.id.lst_categories_item_btn_action);
        // The default row is not built by the adapter, so its context-menu icon is set here by
        // hand.
        defaultCategoryActionButton.setImageDrawable(SimpleIconName.img_action_context_menu.cell());

        // Setting list of categories.
        categoriesListView = findViewById(com.zenvozo.carrymap.base.R.id.frg_categories_list_view);
        // Dragging is started manually from the long-click listener, not by a touch handle.
        categoriesListView.enableDragAndDrop();
        // Header order matters: this header sits at list position 0 and the default row at 1, so
        // adapter item 0 appears at list position 2. The long-click handler relies on that offset.
        categoriesListView.addHeaderView(headerView);
        categoriesListView.addHeaderView(defaultCategoryView);
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        // Setting listener to change symbology.
        changeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks the hosting SymbologyActivity to switch to another symbology type.
                getCastActivity().changeSymbology();
            }
        });

        // Changing the field rebuilds every category, so the user must confirm first. Nothing
        // happens before the layer has loaded.
        fieldRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (featureLayer == null) {
                    return;
                }

                InfoDialog dialog = new InfoDialog(getCastActivity());
                dialog.show(new Message(com.zenvozo.carrymap.base.R.string.header_attention,
                                com.zenvozo.carrymap.base.R.string.msg_recreate_category_symbology),
                        new String[]{getString(com.zenvozo.carrymap.base.R.string.dlg_btn_cancel),
                                getString(com.zenvozo.carrymap.base.R.string.dlg_btn_ok)});
                dialog.setResultListener(new ResultListener() {
                    public boolean onResult(Dialog dialog) {
                        // Only the positive button (OK) goes on to field selection; cancel just
                        // closes.
                        if (dialog.getResult() == DialogInterface.BUTTON_POSITIVE) {
                            changeCategoryField();
                        }
                        return true;
                    }
                });
            }
        });

        // Create the category listener.
        addCategoryButton.setOnClickListener(new View.OnClickListener() {
            // Appends a new entry at index count. Its name is "Category N" with N = count + 1, and
            // its value is also count + 1, adapted to the field type. For example, with 3 entries
            // on a string field the name is "Category 4" and the value is "4". On an integer field
            // the value stays the Integer 4. On a boolean field the first entry gets true, and the
            // second gets the opposite of the first entry's value.
            public void onClick(View view) {
                if (featureLayer == null) {
                    return;
                }

                Symbol symbol = symbolManager.getSymbol(geometryType, SymbologyUtils.getRandomSymbolColor());
                // Field index 0 of the assigner is the attribute the categories are built on.
                Field field = featureClass.getField(symbolAssigner.getFieldName(0));
                int count = symbolAssigner.getEntryCount();
                String name = "Category " + (count + 1);
                Object value = count + 1;

                Field.Type type = field.getType();
                if (type == Field.Type.STRING) {
                    value = String.valueOf(value);
                } else if (type == Field.Type.BOOLEAN) {
                    // Requires the previous entry's value to be a Boolean for the cast to succeed.
                    value = count == 0 || !((Boolean) symbolAssigner.getEntryValue(count - 1));
                }

                // addEntry appends, so index count now refers to the entry just added; its one
                // value is written at value index 0.
                symbolAssigner.addEntry(name, symbol);
                symbolAssigner.addEntryValue(count, 0, value);
                // The source is bound to the new entry's index, and saveSymbol stores the random
                // symbol on it before the editor opens.
                UniqueSymbolSource symbolSource = new UniqueSymbolSource(mapLayer, symbolAssigner, count);
                symbolSource.saveSymbol(symbol);
                CategorySymbol categorySymbol = new CategorySymbol(symbolSource, name, value);
                // Marking it new makes updateSymbol reload the whole list when the editor returns,
                // because the adapter has no row for it yet.
                categorySymbol.setNew(true);

                // The entry already exists in the assigner at this point, even if the editor is
                // later cancelled.
                showSymbolProperty(categorySymbol);

                // Because a boolean field can have only two values (true or false) disabling
                // the option to add categories if number of categories is 2.
                if (field.getType() == Field.Type.BOOLEAN && symbolAssigner.getEntryCount() == 2) {
                    addCategoryButton.setVisibility(View.GONE);
                }
            }
        });

        defaultCategoryCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The symbol is fetched before the editor opens, although showSymbolProperty
                // fetches it again itself; the value passed to this callback is not used.
                defaultCategorySymbol.getSymbol(getDisposeHelper(), new SymbolSource.Callback() {
                    @Override
                    public void onObtainSymbol(Symbol symbol) {
                        showSymbolProperty(defaultCategorySymbol);
                    }
                });
            }
        });

        categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition works on list positions, which include the two header rows.
                final CategorySymbol categorySymbol = (CategorySymbol) adapterView.getItemAtPosition(position);
                categorySymbol.getSymbol(getDisposeHelper(), new SymbolSource.Callback() {
                    @Override
                    public void onObtainSymbol(Symbol symbol) {
                        // A category with neither a name nor a symbol has no default entry yet. A
                        // default entry named "Default category" with a random symbol is written
                        // into the assigner, and its editor opens.
                        if (categorySymbol.getName() == null && symbol == null) {
                            if(featureLayer == null){
                                return;
                            }
                            String name = "Default category";
                            Symbol createdSymbol = symbolManager.getSymbol(geometryType, SymbologyUtils.getRandomSymbolColor());
                            symbolAssigner.setDefaultEntryName(name);
                            symbolAssigner.setDefaultEntrySymbol(createdSymbol);
                            // A UniqueSymbolSource built without an index refers to the default
                            // entry, as in getCategorySymbols.
                            UniqueSymbolSource symbolSource = new UniqueSymbolSource(mapLayer, symbolAssigner);
                            symbolSource.saveSymbol(createdSymbol);
                            // Shadows the clicked category so the new default entry, marked new,
                            // goes to the editor.
                            CategorySymbol categorySymbol = new CategorySymbol(symbolSource, name);
                            categorySymbol.setNew(true);

                            showSymbolProperty(categorySymbol);
                        } else {
                            showSymbolProperty(categorySymbol);
                        }
                    }
                });
            }
        });

        categoriesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracts the two header rows to turn the list position into an adapter index.
                // For example, a long press at list position 4 drags adapter item 2.
                categoriesListView.startDragging(position - 2);
                categoriesAdapter.setDragging(true);
                return true;
            }
        });

        defaultCategoryActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the rename/properties menu for the default category anchored on the tapped
                // button. The last argument is false.
                actionMenu.show(getCastActivity(), defaultCategorySymbol, actions, view, false);
            }
        });

        // Moves assigner entry originPosition to newPosition by shifting the entries between them
        // one slot. With entries [A,B,C,D], a move from 1 to 3 saves B, copies C into 1 and D into
        // 2, then writes B at 3, giving [A,C,D,B]. A move from 3 to 1 gives [A,D,B,C] in the same
        // way.
        categoriesListView.setOnItemMovedListener(new OnItemMovedListener() {
            public void onItemMoved(int originPosition, int newPosition) {
                String name = symbolAssigner.getEntryName(originPosition);
                Symbol symbol = symbolAssigner.getEntrySymbol(originPosition);
                Object value = symbolAssigner.getEntryValue(originPosition);
                if (newPosition > originPosition) {
                    for (int i = originPosition; i < newPosition; i++) {
                        symbolAssigner.setEntryName(i, symbolAssigner.getEntryName(i + 1));
                        symbolAssigner.setEntrySymbol(i, symbolAssigner.getEntrySymbol(i + 1));
                        // Values are cleared and only the neighbour's value at index 0 is copied,
                        // so each entry keeps a single value.
                        symbolAssigner.clearEntryValues(i);
                        symbolAssigner.addEntryValue(i, 0, symbolAssigner.getEntryValue(i + 1));
                    }
                } else if (newPosition < originPosition) {
                    for (int i = originPosition; i > newPosition; i--) {
                        symbolAssigner.setEntryName(i, symbolAssigner.getEntryName(i - 1));
                        symbolAssigner.setEntrySymbol(i, symbolAssigner.getEntrySymbol(i - 1));
                        symbolAssigner.clearEntryValues(i);
                        symbolAssigner.addEntryValue(i, 0, symbolAssigner.getEntryValue(i - 1));
                    }
                }
                symbolAssigner.setEntryName(newPosition, name);
                symbolAssigner.setEntrySymbol(newPosition, symbol);
                symbolAssigner.clearEntryValues(newPosition);
                symbolAssigner.addEntryValue(newPosition, 0, value);
                // Ends the drag state set by the long-click handler and redraws rows so they match
                // the reordered assigner.
                categoriesAdapter.setDragging(false);
                categoriesAdapter.notifyDataSetChanged();
                categoriesListView.invalidateViews();
            }
        });

        categoriesListView.enableSwipeToDismiss(new OnDismissCallback() {
            public void onDismiss(ViewGroup viewGroup, int[] reverseSortedPositions) {
                // Positions come in descending order, so removing higher indexes first keeps the
                // lower ones valid during the loop.
                for (int position : reverseSortedPositions) {
                    CategorySymbol categorySymbol = (CategorySymbol) categoriesAdapter.getItem(position);
                    categoriesAdapter.remove(categorySymbol);
                    Field field = featureClass.getField(symbolAssigner.getFieldName(0));

                    // Because a boolean field can have only two values (true or false) enabling
                    // the option to add categories if number of categories is lower than two.
                    if (field.getType() == Field.Type.BOOLEAN && symbolAssigner.getEntryCount() < 2) {
                        addCategoryButton.setVisibility(View.VISIBLE);
                    }
                    categoriesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onPostSetListeners(Bundle savedInstanceState) {
        super.onPostSetListeners(savedInstanceState);
        // Swipe gestures are turned off right after the dismiss callback is registered in
        // onSetListeners.
        categoriesListView.getSwipeTouchListener().disableSwipe();
    }

    @Override
    protected void onLoad(Bundle savedInstanceState, boolean isDataViewCreated) {
        super.onLoad(savedInstanceState, isDataViewCreated);
        // This fragment is passed as the callback. Its onLoad(MapLayer) fills the screen once the
        // layer is ready.
        layerLoader.waitLoad(mapLayer, this);
    }

    @Override
    public void onShowInfo(CategorySymbol item) {
        // The properties action opens the same symbol editor as tapping the row.
        showSymbolProperty(item);
    }

    @Override
    public void onRename(final CategorySymbol item) {
        // The fragment may be detached, in which case no dialog is shown.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        new MaterialDialog.Builder(activity)
                .title(com.zenvozo.carrymap.base.R.string.header_input_name)
                .content(com.zenvozo.carrymap.base.R.string.msg_category_name)
                .input(null, item.getName(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .positiveText(com.zenvozo.carrymap.base.R.string.dlg_btn_ok)
                .negativeText(com.zenvozo.carrymap.base.R.string.dlg_btn_cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText inputEditText = dialog.getInputEditText();
                        if (inputEditText == null) {
                            return;
                        }
                        String name = String.valueOf(inputEditText.getText());
                        // The default entry is not an adapter row, so its header label is updated
                        // directly. Other entries are renamed at the assigner index the adapter
                        // reports for the item.
                        if (item.isDefault()) {
                            symbolAssigner.setDefaultEntryName(name);
                            defaultCategoryLabelText.setText(name);
                        } else {
                            symbolAssigner.setEntryName(categoriesAdapter.getIndex(item), name);
                        }
                        item.setName(name);
                        categoriesAdapter.notifyDataSetChanged();
                        // Persists the rename immediately.
                        onSave();
                    }
                })
                .show();
    }

    @Override
    public void onLoad(MapLayer layer) {
        // Reads the layer objects from the mapLayer field; the layer parameter is not used.
        featureLayer = mapLayer.getFeatureLayer();
        featureClass = mapLayer.getFeatureClass();
        ShapeRenderer renderer = null;
        // A missing ShapeRenderer is swallowed here. The next line needs a ShapeRenderer whose
        // assigner is a UniqueValueSymbolAssigner.
        try {
            renderer = featureLayer.getRenderer(ShapeRenderer.class);
        } catch (IllegalArgumentException ignored) {
        }

        symbolAssigner = (UniqueValueSymbolAssigner) renderer.getSymbolAssigner();
        geometryType = featureClass.getGeometryType();

        // Field index 0 is the categorizing field, and its name is shown on the header button.
        Field field = featureClass.getField(symbolAssigner.getFieldName(0));
        fieldButton.setText(field.getName());

        // Because a boolean field can have only two values (true or false) disabling
        // the option to add categories if number of categories is 2.
        if (field.getType() == Field.Type.BOOLEAN && symbolAssigner.getEntryCount() == 2) {
            addCategoryButton.setVisibility(View.GONE);
        } else {
            // Every other case, including a boolean field with fewer than two entries, allows
            // adding.
            addCategoryButton.setVisibility(View.VISIBLE);
        }

        // The list is filled only after symbolAssigner and geometryType are set, because both are
        // used by the adapter and by getCategorySymbols.
        onLoadCategories();
    }

    @Override
    public void onActionClick(CategorySymbol symbol, Action action) {
        // The action always runs on defaultCategorySymbol, whatever item is passed. The menu is
        // opened only from the default row's button.
        action.perform(this, defaultCategorySymbol);
    }

    private void onLoadCategories() {
        // On a reload, the existing adapter is rewrapped in new animation adapters and refilled.
        // On the first load, the adapter is created with the current assigner and geometry type
        // before wrapping. The two branches set the animation delays and the items in a different
        // order.
        if (categoriesAdapter != null) {
            // Wraps the adapter twice, first with a right swing and then with a bottom swing, and
            // the outer adapter is the one given to the list.
            this.animationAdapter = new SwingRightInAnimationAdapter(categoriesAdapter);
            this.animationAdapter = new SwingBottomInAnimationAdapter(animationAdapter);
            animationAdapter.setAbsListView(categoriesListView);
            categoriesListView.setAdapter(animationAdapter);
            ViewAnimator listViewAnimator = animationAdapter.getViewAnimator();
            // getCategorySymbols also rebuilds defaultCategorySymbol and refreshes the default
            // row.
            categoriesAdapter.setAll(getCategorySymbols());
            categoriesListView.invalidateViews();
            listViewAnimator.setInitialDelayMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_initial_delay_fast));
            listViewAnimator.setAnimationDelayMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_delay));
            listViewAnimator.setAnimationDurationMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_duration));
        } else {
            this.categoriesAdapter = new CategoriesAdapter(this, symbolAssigner, geometryType);
            this.animationAdapter = new SwingRightInAnimationAdapter(categoriesAdapter);
            this.animationAdapter = new SwingBottomInAnimationAdapter(animationAdapter);
            animationAdapter.setAbsListView(categoriesListView);
            categoriesListView.setAdapter(animationAdapter);
            ViewAnimator listViewAnimator = animationAdapter.getViewAnimator();
            listViewAnimator.setInitialDelayMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_initial_delay_fast));
            listViewAnimator.setAnimationDelayMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_delay));
            listViewAnimator.setAnimationDurationMillis(getInteger(com.zenvozo.carrymap.base.R.integer.list_duration));
            categoriesAdapter.setAll(getCategorySymbols());
            categoriesListView.invalidateViews();
        }
    }

    /**
     * The loading method, which obtains a list with all categories {@link CategorySymbol},
     * using symbolAssigner
     *
     * @return a list with all categories as {@link CategorySymbol}
     */
    private List<CategorySymbol> getCategorySymbols() {
        // The default category is rebuilt first, and the header row is refreshed from it, before
        // the regular entries are collected in assigner order.
        List<CategorySymbol> categorySymbols = new ArrayList<>();
        String defaultName = symbolAssigner.getDefaultEntryName();
        UniqueSymbolSource symbolSource = new UniqueSymbolSource(mapLayer, symbolAssigner);
        defaultCategorySymbol = new CategorySymbol(symbolSource, defaultName);
        loadDefaultCategory(defaultCategorySymbol);

        for (int i = 0; i < symbolAssigner.getEntryCount(); i++) {
            String name = symbolAssigner.getEntryName(i);
            Object value = symbolAssigner.getEntryValue(i);
            // Calendar values are turned into display text with the "yyyy MM dd HH:mm" pattern in
            // Locale.US. The CategorySymbol then holds that string, not the calendar.
            if (value instanceof GregorianCalendar) {
                value = new SimpleDateFormat("yyyy MM dd HH:mm",
                        Locale.US).format(((GregorianCalendar) value).getTime());
            }
            // Each row's source is bound to its assigner index i, so adapter order must match
            // assigner order.
            symbolSource = new UniqueSymbolSource(mapLayer, symbolAssigner, i);
            CategorySymbol categorySymbol = new CategorySymbol(symbolSource, name, value);
            categorySymbols.add(categorySymbol);
        }
        return categorySymbols;
    }

    /**
     * The method to obtain the list of the categories,
     * which are displayed in this fragment.
     *
     * @return the list of the categories
     */
    public ListView getListView() {
        return categoriesListView;
    }

    /**
     * The method to show the symbol settings, or the reset screen
     * when the symbol is missing or not supported
     *
     * @param categorySymbol - the category contains the data,
     *                       which may be used for showing the settings
     */
    public void showSymbolProperty(final CategorySymbol categorySymbol) {
        // Null or unsupported symbols go to ResetActivity with the layer name as caption; other
        // symbols go to SymbolActivity along with the geometry type. Both results come back
        // through onActivityResult under their own request code.
        categorySymbol.getSymbol(getDisposeHelper(), new SymbolSource.Callback() {
            @Override
            public void onObtainSymbol(Symbol symbol) {
                if (symbol == null || !SymbologyUtils.isSupportedSymbols(symbol)) {
                    Intent intent = new Intent(getCastActivity(), ResetActivity.class);
                    intent.putExtra(ResetActivity.KEY_INTENT_CAPTION, mapLayer.getName());
                    intent.putExtra(ResetActivity.KEY_INTENT_MAP_LAYER, mapLayer);
                    intent.putExtra(ResetActivity.KEY_INTENT_CATEGORY_SYMBOL, categorySymbol);
                    startActivityForResult(intent, REQUEST_CODE_RESET_SYMBOL, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
                } else {
                    Intent intent = new Intent(getCastActivity(), SymbolActivity.class);
                    intent.putExtra(SymbolActivity.KEY_INTENT_CATEGORY_SYMBOL, categorySymbol);
                    intent.putExtra(SymbolActivity.KEY_INTENT_GEOMETRY_TYPE, geometryType);
                    startActivityForResult(intent, REQUEST_CODE_PROPERTY_SYMBOL, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left);
                }
            }
        });
    }

    private void changeCategoryField() {
        // Only the fields SymbologyUtils accepts for categories are offered, listed by name.
        final List<Field> fields = SymbologyUtils.getCategoryFields(featureLayer);
        ChooseStringDialog dialog = new ChooseStringDialog(getCastActivity());

        dialog.show(new Message(com.zenvozo.carrymap.base.R.string.act_choose_symbology_choose_field, null),
                SymbologyUtils.getFieldsNames(fields), true);

        dialog.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(Dialog dialog) {
                if (dialog.getResult() == DialogInterface.BUTTON_POSITIVE) {
                    final ProgressDialog progressDialog = new ProgressDialog(getCastActivity());
                    progressDialog.show(new Message(null, com.zenvozo.carrymap.base.R.string.msg_loading));
                    // The chosen entry's data is the field name.
                    String fieldName = (String) dialog.getData();
                    Field field = featureClass.getField(fieldName);

                    // Rebuilds the categories for the new field, then runs the callback. The
                    // callback refreshes the list, warns if the unique values were truncated,
                    // reloads through onLoad, and closes the progress dialog.
                    LayerManager.Companion.setupCategories(mapLayer, field,
                            new Function1<BuildResult, Unit>() {
                                @Override
                                public Unit invoke(BuildResult buildResult) {
                                    categoriesAdapter.notifyDataSetChanged();
                                    categoriesListView.invalidateViews();

                                    if (buildResult.isTruncatedResult()) {
                                        Toast.makeText(getContext(),
                                                com.zenvozo.carrymap.base.R.string.frg_categories_too_much_unique_values,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    // onLoad re-reads the renderer's assigner and field, resets
                                    // the add button and reloads the list for the new field.
                                    onLoad(mapLayer);
                                    progressDialog.dismiss();

                                    return null;
                                }
                            });
                }
                return true;
            }
        });
    }

    private void updateSymbol(final CategorySymbol categorySymbol) {
        // The assigner index is looked up before the symbol is fetched, so the callback writes to
        // the entry the category had at call time.
        final int index = categoriesAdapter.getIndex(categorySymbol);
        categorySymbol.getSymbol(getDisposeHelper(), new SymbolSource.Callback() {
            @Override
            public void onObtainSymbol(Symbol symbol) {
                // for default category
                if (categorySymbol.isDefault()) {
                    // Setting new name for default category.
                    symbolAssigner.setDefaultEntryName(categorySymbol.getName());
                    // Setting new symbol for default category.
                    symbolAssigner.setDefaultEntrySymbol(symbol);
                } else {
                    // Clear all values from category
                    symbolAssigner.clearEntryValues(index);
                    // Setting new name of the category
                    symbolAssigner.setEntryName(index, categorySymbol.getName());
                    // Setting new symbol of the category.
                    symbolAssigner.setEntrySymbol(index, symbol);
                    // Setting new value of the category and adding it to index '0',
                    // because only one value for the entry, who reference the category should exist.
                    symbolAssigner.addEntryValue(index, 0, categorySymbol.getValue());
                }

                // New categories reload the whole list because the adapter has no row for them.
                // Edited entries replace their row in place, and the default category only
                // refreshes its header row.
                if (categorySymbol.isNew()) {
                    onLoadCategories();
                } else if (!categorySymbol.isDefault()) {
                    int position = categoriesAdapter.getPosition(categorySymbol);
                    categoriesAdapter.set(categorySymbol, position);
                    categoriesAdapter.notifyDataSetChanged();
                } else {
                    loadDefaultCategory(categorySymbol);
                }

                // Saves the layer after every symbol update.
                LayerSerializer.save(featureLayer);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving before the layer has loaded are ignored.
        if (featureLayer == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_PROPERTY_SYMBOL && resultCode == Activity.RESULT_OK) {
            // The editor sends back the edited category, serialized, under the same key it
            // received it.
            CategorySymbol categorySymbol = (CategorySymbol) data.getSerializableExtra(SymbolActivity.KEY_INTENT_CATEGORY_SYMBOL);
            updateSymbol(categorySymbol);
        } else if (requestCode == REQUEST_CODE_RESET_SYMBOL && resultCode == Activity.RESULT_OK) {
            CategorySymbol categorySymbol = (CategorySymbol) data.getSerializableExtra(ResetActivity.KEY_INTENT_CATEGORY_SYMBOL);
            // After a reset, the new symbol is stored and the editor is opened straight away on
            // the reset category.
            updateSymbol(categorySymbol);
            showSymbolProperty(categorySymbol);
        }
    }

    @Override
    public void onSave() {
        // Nothing is saved before the layer has loaded.
        if (featureLayer != null) {
            LayerSerializer.save(featureLayer);
        }
    }

    @Override
    public void onDestroyView() {
        // The instance is retained across view recreation, so the header and view references are
        // dropped here.
        categoriesListView.removeHeaderView(headerView);
        headerView = null;
        categoriesListView = null;
        changeRelativeLayout = null;
        fieldRelativeLayout = null;
        fieldButton = null;
        addCategoryButton = null;
        super.onDestroyView();
    }

    /**
     * Shows the default row in one of three states. With no symbol and no name, it shows a "click
     * to choose" prompt and hides the image, action and value. A default entry shows image, action
     * and label but no value. Any other category shows its value text.
     */
    private void loadDefaultCategory(final CategorySymbol defaultCategory) {
        defaultCategory.getSymbol(getDisposeHelper(), new SymbolSource.Callback() {
            @Override
            public void onObtainSymbol(Symbol symbol) {
                // The thumbnail is drawn only when a symbol exists.
                if (symbol != null) {
                    loadPreview(symbol);
                }
                if (symbol == null && defaultCategory.getName() == null) {
                    defaultCategoryLabelText.setText(getString(com.zenvozo.carrymap.base.R.string.frg_categories_click_to_choose_symbol));
                    defaultCategoryActionButton.setVisibility(View.INVISIBLE);
                    defaultCategorySymbolImage.setVisibility(View.GONE);
                    defaultCategoryValueText.setVisibility(View.GONE);
                } else if (defaultCategory.isDefault()) {
                    defaultCategoryValueText.setVisibility(View.GONE);
                    defaultCategorySymbolImage.setVisibility(View.VISIBLE);
                    defaultCategoryActionButton.setVisibility(View.VISIBLE);
                    defaultCategoryLabelText.setVisibility(View.VISIBLE);
                } else {
                    Object value = defaultCategory.getValue();
                    defaultCategoryValueText.setText(String.valueOf(value));
                    defaultCategoryValueText.setVisibility(View.VISIBLE);
                }
            }
        });

        // The label is set right away from the name; the symbol callback may change it afterwards.
        String name = defaultCategory.getName();
        if (name != null) {
            defaultCategoryLabelText.setText(name);
        }
        categoriesListView.invalidateViews();
        defaultCategoryView.setVisibility(View.VISIBLE);
    }

    private void loadPreview(final Symbol symbol) {
        // Draws a square thumbnail, sized to the list item image dimension, for the layer's
        // geometry type off the main thread. The task is tied to the fragment's dispose helper.
        Task<Void, Void, Bitmap> previewTask = new Task<Void, Void, Bitmap>(getDisposeHelper()) {
            @Override
            protected Bitmap onBackground(Void... voids) throws InterruptedException {
                Reduction.assertThreadInterrupted();
                return symbol.getThumbnail(getResources().getDimensionPixelSize(com.zenvozo.carrymap.base.R.dimen.lst_categories_item_img_size),
                        getResources().getDimensionPixelSize(com.zenvozo.carrymap.base.R.dimen.lst_categories_item_img_size),
                        geometryType);
            }
        };

        // The default row's image view loads the preview from this source.
        BitmapSource bitmapSource = new BitmapSource(0, 0, previewTask);
        defaultCategorySymbolImage.loadImage(bitmapSource);
    }
}
