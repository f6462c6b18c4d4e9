/*
 * Keeps the rows of a list of unique value categories and binds each row to a reusable view.
 * setAll fills the rows, and getView shows each row's name, value and menu button. Each row's
 * symbol thumbnail is loaded in the background, and the row's image view is tagged with its
 * category so that a late result for a recycled row is dropped. remove takes the row and the
 * assigner entry at the same index, and it finds that index through getPosition, which matches
 * first by identity or equals and then by the value's text. Menu actions run against the fragment
 * with the tapped row's category.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.util.Swappable;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.CategorySymbol;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.SymbolSource;
import com.zenvozo.carrymap.base.ui.RenameAction;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.model.InfoAction;
import com.zenvozo.carrymap.controls.ui.action.ActionMenu;
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The categories of a unique value symbology, in the order of the assigner's entries: each row
 * shows the symbol, the name and the value, with a menu to rename the category or open it.
 * Dragging swaps rows; removing a row removes its entry from the assigner.
 */
public class CategoriesAdapter extends BaseAdapter implements Swappable {

    /**
     * Provides the activity for the row menu, the resources for the thumbnail size, and the
     * dispose helper that is handed to symbol loading and to each thumbnail task.
     */
    private final CategoryFragment fragment;
    private final UniqueValueSymbolAssigner symbolAssigner;
    private final Geometry.Type geometryType;
    /**
     * Rows in display order; remove depends on a row's index being the index of its assigner
     * entry.
     */
    private final List<CategorySymbol> items = new ArrayList<>();
    private final Actions actions = new Actions();
    private final ActionMenu<CategorySymbol> actionMenu = new ActionMenu<>();
    /**
     * Read only in getView, so a change shows on each row only when that row is next bound.
     */
    private boolean isDragging;

    public CategoriesAdapter(CategoryFragment fragment, UniqueValueSymbolAssigner symbolAssigner,
                             Geometry.Type geometryType) {
        this.fragment = fragment;
        this.symbolAssigner = symbolAssigner;
        this.geometryType = geometryType;
        // Every row's menu shows this one list, with rename first and properties second.
        actions.add(new RenameAction());
        actions.add(new InfoAction(SimpleIconName.img_action_info.action(), R.string.action_properties));
        // The chosen action runs with the fragment as host and the category of the row whose
        // button was tapped.
        actionMenu.setActionListener((item, action) -> action.perform(fragment, item));
    }

    /**
     * The caller's categories are copied into the adapter's own list, so later changes to the
     * caller's list do not move rows.
     */
    public void setAll(List<CategorySymbol> categories) {
        items.clear();
        items.addAll(categories);
        notifyDataSetChanged();
    }

    /** Puts the category in place of the row at the position. */
    public void set(CategorySymbol category, int position) {
        // A position outside the rows is ignored, and the list is not redrawn here.
        if (position >= 0 && position < items.size()) {
            items.set(position, category);
        }
    }

    /** Removes the category's row and its entry of the assigner. */
    public void remove(CategorySymbol category) {
        // The index is taken once and used for both lists; for example, a category found at row 2
        // removes row 2 and assigner entry 2.
        int index = getIndex(category);
        if (index < 0) {
            return;
        }
        items.remove(index);
        symbolAssigner.removeEntry(index);
    }

    /**
     * Row of the category: the same object, else the category with the same value (the values of
     * a unique value symbology differ); -1 when there is none.
     */
    public int getPosition(CategorySymbol category) {
        int position = items.indexOf(category);
        // A null category returns what indexOf gives, so it never reaches the value comparison
        // below.
        if (position >= 0 || category == null) {
            return position;
        }
        for (int i = 0; i < items.size(); i++) {
            // Values are compared as text, so an Integer 5 and a String "5" match, and two null
            // values match as "null".
            if (Objects.equals(String.valueOf(items.get(i).getValue()), String.valueOf(category.getValue()))) {
                return i;
            }
        }
        return -1;
    }

    /** The assigner entry of the category; the rows follow the entries' order. */
    public int getIndex(CategorySymbol category) {
        return getPosition(category);
    }

    public void setDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        // Positions come from the drag, and the list redraws at once so the row shows in its new
        // place.
        Collections.swap(items, positionOne, positionTwo);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the row object, so a row keeps its id when it is swapped to another
        // position.
        return System.identityHashCode(items.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused; only a missing one is inflated, and it is not attached to the
        // parent yet.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lst_categories_item, parent, false);
        }
        final CategorySymbol category = items.get(position);
        TextView labelText = view.findViewById(R.id.lst_categories_item_txt_label);
        TextView valueText = view.findViewById(R.id.lst_categories_item_txt_value);
        final ImageView symbolImage = view.findViewById(R.id.lst_categories_item_img_symbol);
        ImageView actionButton = view.findViewById(R.id.lst_categories_item_btn_action);

        labelText.setText(category.getName());
        valueText.setText(String.valueOf(category.getValue()));
        valueText.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(SimpleIconName.img_action_context_menu.cell());
        // INVISIBLE keeps the button's space, so row contents do not shift while dragging.
        actionButton.setVisibility(isDragging ? View.INVISIBLE : View.VISIBLE);
        actionButton.setOnClickListener(v -> actionMenu.show(fragment.getCastActivity(), category, actions, v, false));

        // The tag records which category this view now shows, and clearing the image keeps a
        // recycled view from showing the previous row's symbol while the new one loads.
        symbolImage.setTag(category);
        symbolImage.setImageDrawable(null);
        loadThumbnail(category, symbolImage);
        return view;
    }

    /** Draws the category's symbol into the row's image, if the row still shows that category. */
    private void loadThumbnail(final CategorySymbol category, final ImageView imageView) {
        // One pixel size is used for both width and height, so the thumbnail is square.
        final int size = fragment.getResources().getDimensionPixelSize(R.dimen.lst_categories_item_img_size);
        category.getSymbol(fragment.getDisposeHelper(), new SymbolSource.Callback() {
            @Override
            public void onObtainSymbol(final Symbol symbol) {
                // Nothing is drawn when no symbol came back or the view has since been bound to
                // another category.
                if (symbol == null || imageView.getTag() != category) {
                    return;
                }
                new Task<Void, Void, Bitmap>(fragment.getDisposeHelper()) {
                    @Override
                    protected Bitmap onBackground(Void... params) {
                        // The thumbnail is drawn off the main thread, shaped for the layer's
                        // geometry type.
                        return symbol.getThumbnail(size, size, geometryType);
                    }

                    @Override
                    protected void onFinished(Bitmap bitmap) {
                        // Checked again because the view may be rebound while the bitmap is being
                        // drawn.
                        if (imageView.getTag() == category) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }.execute();
            }
        });
    }
}
