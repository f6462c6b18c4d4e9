/*
 * Binds each Substrate to a lst_substrate_item row with a preview image, a name and an action
 * button. The Holder caches the row views and a TaskBindable that ties the preview progress bar to
 * each preview load task. The action button's click listener is attached once per holder. It reads
 * the Substrate from the button's tag, builds Actions from the factory and shows the ActionMenu,
 * whose listener is the activity. Because setActions rewrites the tag on every bind, a recycled
 * row always acts on its current item.
 */
package com.zenvozo.carrymap.base.ui.screen.substrate;

import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.task.bindable.TaskBindable;
import com.zenvozo.ade.core.task.bindable.TaskViews;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapSource;
import com.zenvozo.ade.ui.adapter.Layout;
import com.zenvozo.ade.ui.adapter.LayoutAdapter;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.substrate.model.Substrate;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.explorer2.PreviewBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.ui.action.ActionMenu;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@Layout(layoutName = "lst_substrate_item")
public class SubstrateAdapter extends LayoutAdapter<Substrate, SubstrateAdapter.Holder> {

    public static class Holder extends ViewsHolder {

        public final ProgressBar previewProgressBar;
        public final ImageView previewImageView;
        public final TextView nameTextView;

        public final ImageView actionImageView;

        /**
         * Bound once to the row with the preview progress bar; each bind passes it that row's new
         * preview task.
         */
        public final TaskBindable previewTaskBindable;

        public Task<?, ?, ?> descriptionTask;

        public Holder(View view) {
            super(view);
            this.previewProgressBar = (ProgressBar) findViewById(R.id.lst_substrate_prb_preview);
            this.previewImageView = (ImageView) findViewById(R.id.lst_substrate_item_img_preview);
            this.nameTextView = (TextView) findViewById(R.id.lst_substrate_item_txt_name);

            this.actionImageView = (ImageView) findViewById(R.id.lst_substrate_item_img_action);
            // The context-menu icon is the same for every row, so it is set once when the holder
            // is made.
            this.actionImageView.setImageDrawable(SimpleIconName.img_action_context_menu.cell());

            this.previewTaskBindable = new TaskBindable();
            this.previewTaskBindable.onBind(new TaskViews(view).setShow(previewProgressBar));
        }
    }

    private final Executor executor = Executors.newCachedThreadPool();
    private final PreviewBuilder previewBuilder;

    private final SubstrateActivity activity;
    private final ActionsFactory<Substrate> actionsFactory;
    private final ActionMenu<Substrate> actionMenu;

    public SubstrateAdapter(SubstrateActivity activity,
                       ActionsFactory<Substrate> actionsFactory) {
        super(activity);
        this.activity = activity;
        this.actionsFactory = actionsFactory;
        this.actionMenu = new ActionMenu<>();
        // Actions picked in the menu go to SubstrateActivity.onActionClick.
        this.actionMenu.setActionListener(activity);
        // Preview bitmaps are sized from the two preview dimension resources.
        BitmapSize previewSize = BitmapSize.create(
                R.dimen.lst_substrate_img_preview_width,
                R.dimen.lst_substrate_img_preview_height);
        this.previewBuilder = new PreviewBuilder(activity.getDisposeHelper(), null, previewSize);
    }

    @Override
    protected Holder onCreateHolder(View rootView) {
        return new Holder(rootView);
    }

    @Override
    protected void onSetListeners(final Holder holder) {
        super.onSetListeners(holder);
        holder.actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set by setActions; when it is null the button is GONE and cannot be
                // clicked.
                Substrate item = (Substrate) v.getTag();
                Actions actions = actionsFactory.create(item);
                actionMenu.show(activity, item, actions, v, false);
            }
        });
    }

    @Override
    protected void onLoadContent(Holder holder, Substrate item, int position) {
        setPreview(holder, item);
        setName(holder, item);
        setActions(holder, item);
    }

    private void setPreview(Holder holder, Substrate item) {
        // The same BitmapSource feeds both the task binding, which drives the progress bar, and
        // the image view's load.
        BitmapSource imageSource = previewBuilder.build(R.drawable.bg_preview_dotted, item);
        holder.previewTaskBindable.bindTask(imageSource.task);
        holder.previewImageView.loadImage(imageSource);
    }

    private void setName(Holder holder, Item item) {
        CharSequence itemName = item.getName();
        holder.nameTextView.setText(itemName);

        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps setTextSize from
        // scaling the value a second time.
        final int fontSize = getResources().getDimensionPixelSize(com.zenvozo.ade.R.dimen.font_size_p5);
        holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    private void setActions(Holder holder, Substrate substrate) {
        // With no factory or no actions for this item, the tag is cleared and the button hidden,
        // so a reused row does not keep the previous Substrate.
        if (actionsFactory != null && actionsFactory.isExist(substrate)) {
            holder.actionImageView.setTag(substrate);
            holder.actionImageView.setVisibility(View.VISIBLE);
        } else {
            holder.actionImageView.setTag(null);
            holder.actionImageView.setVisibility(View.GONE);
        }
    }
}
