package com.zenvozo.carrymap.base.ui.screen.main.legend;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvozo.ade.ui.adapter.Layout;
import com.zenvozo.ade.ui.adapter.LayoutAdapter;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.ui.action.ActionMenu;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;
import com.zenvozo.carrymap.sdk.IObservable;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the legend: the layer title and description, whether it is shown, whether it could be
 * loaded, and a button with the actions of the layer. The base layer comes last.
 */
@Layout(layoutName = "lst_legend")
public class LegendAdapter extends LayoutAdapter<LegendLayerImpl, LegendAdapter.Holder> implements Swappable {

    public static class Holder extends ViewsHolder {

        /**
         * Any of these views may be null when the row layout lacks it; every use checks.
         */
        public final TextView labelTextView;
        public final TextView descriptionTextView;
        public final CompoundButton visibilityCheckBox;
        public final ImageView actionImageView;
        public final View notAvailableView;
        public final View separatorView;

        /**
         * The title and description follow the layer while the row shows it; a recycled row drops
         * the subscriptions of the layer it showed before.
         */
        private IObservable.ISubscription titleSubscription;
        private IObservable.ISubscription descriptionSubscription;

        public Holder(View rootView) {
            super(rootView);
            labelTextView = findViewById(R.id.lst_legend_txt_label);
            descriptionTextView = findViewById(R.id.lst_legend_txt_description);
            visibilityCheckBox = findViewById(R.id.lst_legend_chk_visibility);
            actionImageView = findViewById(R.id.lst_legend_btn_action);
            notAvailableView = findViewById(R.id.lst_legend_not_available_layer_view);
            separatorView = findViewById(R.id.lst_legend_separator);
            // The row takes the taps, so a tap on the box toggles the layer like a tap on the row.
            if (visibilityCheckBox != null) {
                visibilityCheckBox.setClickable(false);
                visibilityCheckBox.setFocusable(false);
            }
            if (actionImageView != null) {
                actionImageView.setImageDrawable(SimpleIconName.img_action_context_menu.cell());
                actionImageView.setFocusable(false);
            }
        }

        void unsubscribe() {
            if (titleSubscription != null) {
                titleSubscription.unsubscribe();
                titleSubscription = null;
            }
            if (descriptionSubscription != null) {
                descriptionSubscription.unsubscribe();
                descriptionSubscription = null;
            }
        }
    }

    private final LegendFragment fragment;
    private final ActionsFactory<LegendLayerImpl> actionsFactory;
    private final ActionMenu<LegendLayerImpl> actionMenu = new ActionMenu<>();

    public LegendAdapter(LegendFragment fragment, ActionsFactory<LegendLayerImpl> actionsFactory) {
        super(fragment.getCastActivity());
        this.fragment = fragment;
        this.actionsFactory = actionsFactory;
    }

    public void setActionClickListener(ActionListener<LegendLayerImpl> listener) {
        actionMenu.setActionListener(listener);
    }

    public void add(LegendLayerImpl item) {
        getCollection().add(item);
        notifyDataSetChanged();
    }

    public void insert(LegendLayerImpl item, int position) {
        // Out-of-range positions are clamped. For example, -2 goes to the top, and 99 in a list of
        // five goes to the end.
        getCollection().add(Math.min(Math.max(position, 0), getCollection().size()), item);
        notifyDataSetChanged();
    }

    public void clear() {
        getCollection().clear();
        notifyDataSetChanged();
    }

    /** The legend's drag and drop follows each row by its layer. */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the layer's hashCode, so a row keeps its id across swaps; two layers must
        // not share one.
        return getItem(position).hashCode();
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        // Only the collection changes here; no change is announced.
        Collections.swap(getCollection(), positionOne, positionTwo);
    }

    @Override
    protected Holder onCreateHolder(View rootView) {
        return new Holder(rootView);
    }

    @Override
    protected void onSetListeners(final Holder holder) {
        super.onSetListeners(holder);
        // Without an action button in the layout, no listener is set.
        if (holder.actionImageView == null) {
            return;
        }
        // The row's layer is read from the tag at tap time, so a recycled row acts on the layer it
        // shows now.
        holder.actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LegendLayerImpl item = (LegendLayerImpl) v.getTag();
                // The tag is empty before the row's first bind.
                if (item == null) {
                    return;
                }
                actionMenu.show(fragment.getCastActivity(), item, actionsFactory.create(item), v, false);
            }
        });
    }

    @Override
    protected void onLoadContent(final Holder holder, LegendLayerImpl item, int position) {
        // Drops the previous layer's subscriptions first. Otherwise the recycled row would keep
        // being written to by the layer it showed before.
        holder.unsubscribe();
        if (holder.labelTextView != null) {
            holder.titleSubscription = item.subscribeToTitle((next, previous) -> holder.labelTextView.setText(next));
        }
        if (holder.descriptionTextView != null) {
            holder.descriptionSubscription = item.subscribeToDescription((next, previous) -> {
                holder.descriptionTextView.setText(next);
                // The description line is hidden when the text is null or empty.
                setVisibility(next != null && !next.isEmpty(), holder.descriptionTextView);
            });
        }
        if (holder.visibilityCheckBox != null) {
            holder.visibilityCheckBox.setChecked(item.isVisible());
        }
        MapLayer mapLayer = item.getMapLayer();
        // A layer that failed to load, or is gone, is marked unavailable; one still loading is not.
        boolean notAvailable = mapLayer == null || mapLayer.isDispose() || (!mapLayer.isLoad() && !mapLayer.isLoading());
        if (holder.notAvailableView != null) {
            setVisibility(notAvailable, holder.notAvailableView);
        }
        if (holder.actionImageView != null) {
            holder.actionImageView.setTag(item);
            // The action button shows only when the factory has actions for this layer.
            setVisibility(actionsFactory.isExist(item), holder.actionImageView);
        }
        if (holder.separatorView != null) {
            // The base layer row is set apart from the layers above it.
            setVisibility(item.isBaseLayer() && position > 0, holder.separatorView);
        }
    }

    /**
     * Releases what the shown rows hold before the list goes.
     */
    public void onDestroy(List<View> views) {
        for (View view : views) {
            // The holder is found through the view's tag; views without one are skipped. Call this
            // before the list goes, or the layers keep writing into these rows.
            if (view != null && view.getTag() instanceof Holder) {
                ((Holder) view.getTag()).unsubscribe();
            }
        }
    }
}
