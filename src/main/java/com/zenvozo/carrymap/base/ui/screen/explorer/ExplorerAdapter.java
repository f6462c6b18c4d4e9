/*
 * Backs an expandable explorer list in which each group row is a Block and each child row is an
 * Item, filling row views and running background tasks for descriptions, file sizes and states on
 * a shared thread pool. Every bound ChildHolder is kept in a list so that download-service changes
 * can restyle rows without a rebind, and rows that are downloading listen for local broadcasts to
 * move their progress bar or restore themselves on cancel. A CHOOSE/SELECT mode shows or hides
 * checkboxes for "gpkg_layer" items, and their checked flags are kept per source pointer across
 * rebinds. Taps on rows, state icons and context-menu buttons are routed to the owning fragment.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.task.bindable.TaskBindable;
import com.zenvozo.ade.core.task.bindable.TaskViews;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapSource;
import com.zenvozo.ade.core.util.ui.Visibility;
import com.zenvozo.ade.ui.adapter.Layout;
import com.zenvozo.ade.ui.adapter.expandable.ExpandableLayoutAdapter;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.DefaultIcons;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager;
import com.zenvozo.carrymap.base.core.manager.explorer.action.DownloadedAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.GroupActions;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.KMZItem;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.base.core.manager.explorer.source.CloudSource;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GallerySource;
import com.zenvozo.carrymap.base.core.manager.explorer.source.WMSSource;
import com.zenvozo.carrymap.base.core.service.DownloadMapService;
import com.zenvozo.carrymap.base.ui.Activity;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.explorer2.PreviewBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.state.State;
import com.zenvozo.carrymap.controls.ui.action.ActionMenu;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Group rows inflate lst_explorer_group_item and child rows inflate lst_explorer_item; the base
 * adapter creates the holders from these.
 */
@Layout(layoutName = "lst_explorer_group_item", childLayoutName = "lst_explorer_item")
public class ExplorerAdapter extends ExpandableLayoutAdapter<Block, Item, ExplorerAdapter.GroupHolder, ExplorerAdapter.ChildHolder> {

    /**
     * Owning fragment, used for keyboard and search view control, the scanner used in filtering,
     * dispose helper, cache and click callbacks.
     */
    private final ExplorerFragment fragment;
    private final RecentManager recentManager;
    private final ActionMenu<Item> itemActionMenu;
    /**
     * Builds the context-menu actions for group rows; it also decides whether a group shows its
     * action icon at all.
     */
    private final ActionsFactory<Block> blockActionsFactory;
    private final ActionMenu<Item> groupActionMenu;
    /**
     * May be null; setActions checks for that before asking it whether an item has actions.
     */
    private final ActionsFactory<Item> actionsFactory;
    private final ActionListener<Item> actionListener;
    /**
     * Description, size and state tasks run here, so background lookups for many rows can proceed
     * at once.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    private final PreviewBuilder previewBuilder;
    /**
     * CHOOSE hides every checkbox, and isAllItemsChecked reports false in that mode.
     */
    private ModeType modeType = ModeType.CHOOSE;
    /**
     * Stays null until setDownloadMapService is called; every download check treats null as
     * "nothing is downloading".
     */
    private DownloadMapService downloadMapService;
    /**
     * Every child holder created or bound, so invalidateDownloading can reach on-screen rows;
     * emptied only by clearHolders.
     */
    private List<ChildHolder> holders = new ArrayList<>();
    /**
     * Checked flags keyed by the item source pointer, not by the Item, so a flag outlives
     * rebinding and filtering of the same source.
     */
    private Map<String, Boolean> checkedItems = new HashMap<>();

    ModeType getModeType() {
        return modeType;
    }

    /**
     * Rebinds all rows so setSelected shows or hides checkboxes for the new mode.
     */
    void setModeType(ModeType modeType) {
        this.modeType = modeType;
        notifyDataSetChanged();
    }

    public void clearHolders() {
        holders.clear();
    }

    /**
     * Marks only gpkg_layer items, taken from the filtered list when a filter yields results and
     * from the whole collection otherwise; other items keep their flags.
     */
    void setCheckedAll() {
        List<Block> filtered = getCollectionFilter();
        Collection<Block> view = filtered == null || filtered.isEmpty() ? getCollection() : filtered;
        for (Block block : view) {
            for (Item item : block) {
                if (item.getSource() != null && item.getSource().getType().equals("gpkg_layer")) {
                    checkedItems.put(item.getSource().getPointer(), true);
                }
            }
        }
        notifyDataSetChanged();
    }

    void clearChecked() {
        checkedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles the flag for a gpkg_layer item: no entry becomes true, true becomes false and false
     * becomes true. Items of other types are ignored without a rebind.
     */
    void setChecked(Item item) {
        if (item.getSource() != null && item.getSource().getType().equals("gpkg_layer")) {
            String file = item.getSource().getPointer();
            Boolean checked = checkedItems.get(file);
            checkedItems.put(file, checked == null ? true : !checked);
            notifyDataSetChanged();
        }
    }

    /**
     * Walks the full collection whatever the filter, and returns each item whose source pointer is
     * flagged true, whatever its source type.
     */
    List<Item> getAllChecked() {
        List<Item> list = new ArrayList<>();
        List<Block> filtered = new ArrayList<>(getCollection());
        for (Block block : filtered) {
            for (Item item : block) {
                if (item.getSource() != null) {
                    Boolean checked = checkedItems.get(item.getSource().getPointer());
                    checked = checked == null ? false : checked;
                    if (checked) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /**
     * True as soon as any gpkg_layer item is found in the collection.
     */
    boolean hasCheckableItems() {
        Collection<Block> blocks = getCollection();
        for (Block block : blocks) {
            for (Item item : block) {
                if (item.getSource() != null && item.getSource().getType().equals("gpkg_layer")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Outside CHOOSE mode it is true only when every gpkg_layer item is flagged true; a collection
     * with no such items also gives true.
     */
    boolean isAllItemsChecked() {
        if (getModeType() == ModeType.CHOOSE) {
            return false;
        }
        Collection<Block> blocks = getCollection();
        for (Block block : blocks) {
            for (Item item : block) {
                if (item.getSource() != null && item.getSource().getType().equals("gpkg_layer")) {
                    Boolean checked = checkedItems.get(item.getSource().getPointer());
                    checked = checked == null ? false : checked;
                    if (!checked) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Restyles downloading rows right away, since rows bound earlier were judged with the previous
     * service value.
     */
    void setDownloadMapService(DownloadMapService downloadMapService) {
        this.downloadMapService = downloadMapService;
        invalidateDownloading();
    }

    /**
     * Both action menus and actionListener report to the fragment, so item taps, group menus and
     * state actions share one handler.
     */
    ExplorerAdapter(final ExplorerFragment fragment, RecentManager recentManager, ActionsFactory<Item> actionsFactory) {
        super(fragment.getActivity());

        this.fragment = fragment;
        this.recentManager = recentManager;
        this.actionsFactory = actionsFactory;
        this.blockActionsFactory = new GroupActions();
        this.itemActionMenu = new ActionMenu<>();
        this.actionListener = fragment;
        this.itemActionMenu.setActionListener(fragment);
        this.groupActionMenu = new ActionMenu<>();
        this.groupActionMenu.setActionListener(fragment);

        // Preview bitmaps are sized from the row preview dimensions so the builder produces images
        // that fit the preview slot.
        BitmapSize size = BitmapSize.create(R.dimen.lst_explorer_item_preview_w,
                R.dimen.lst_explorer_item_preview_h);

        this.previewBuilder = new PreviewBuilder(fragment.getDisposeHelper(),
                fragment.getCache(), size);
    }

    @Override
    protected GroupHolder onCreateGroupHolder(View view) {
        return new GroupHolder(view);
    }

    /**
     * The group action icon holds its Block as the view tag, set in onLoadGroupContent; a missing
     * tag means nothing to show.
     */
    @Override
    protected void onSetGroupListeners(final GroupHolder holder) {
        super.onSetGroupListeners(holder);

        holder.actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The soft keyboard is hidden before the popup menu opens over the list.
                fragment.getKeyboardUtils().hide();

                final Block block = (Block) view.getTag();
                if (block == null) {
                    return;
                }

                Activity activity = fragment.getCastActivity();

                final Block v = (Block) view.getTag();

                if (v == null) {
                    return;
                }

                Actions actions = blockActionsFactory.create(block);

                // The menu is anchored to the tapped icon and shows the actions built for this
                // block.
                groupActionMenu.show(activity, v, actions, view, false);

            }
        });
    }

    /**
     * A group with no name, or with no items, has its header hidden instead of showing an empty
     * title.
     */
    @Override
    protected void onLoadGroupContent(GroupHolder holder, Block group, int position, boolean isExpanded) {
        if (group.getName() == null || group.getName().isEmpty() || group.isEmpty()) {
            holder.groupView.setVisibility(View.GONE);
        } else {
            holder.groupView.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(group.getName());
            // INVISIBLE rather than GONE keeps the title width the same whether or not the block
            // has actions.
            Visibility visibility = Visibility.visibleOrInvisible(blockActionsFactory.isExist(group));
            holder.actionImageView.setVisibility(visibility.value);
            holder.actionImageView.setTag(group);
        }
    }

    /**
     * Holders are recorded here as they are created, so download updates can find them even before
     * a bind.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected ChildHolder onCreateChildHolder(View childView) {
        ChildHolder holder = new ChildHolder(childView);
        holders.add(holder);
        return holder;
    }

    /**
     * Listeners are set once per holder and read the current item and state from view tags, so
     * they follow whatever item the holder was last bound to.
     */
    @Override
    protected void onSetChildListeners(final ChildHolder holder) {
        super.onSetChildListeners(holder);

        holder.stateImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing focus from the search view keeps the keyboard from staying open once
                // the user taps a row state.
                fragment.getSearchView().clearFocus();

                Item item = (Item) view.getTag(R.id.frg_explorer_key_tag_item);

                // The source state, set when the state task finishes, wins over the item state
                // published during the task.
                State state = (State) view.getTag(R.id.frg_explorer_key_tag_source_state);
                state = state == null ? (State) view.getTag(R.id.frg_explorer_key_tag_item_state) : state;

                // A state that is an Action runs that action; any other state, or none, behaves
                // like a tap on the row.
                if (!(state instanceof Action)) {
                    fragment.onItemClick(item);
                } else {
                    actionListener.onActionClick(item, (Action) state);
                }
            }
        });

        // The item is read from the view tag that setActions sets, so a null tag means this row
        // has no actions.
        holder.actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getKeyboardUtils().hide();

                Activity activity = fragment.getCastActivity();

                final Item item = (Item) v.getTag();

                if (item == null) {
                    return;
                }

                Actions actions = actionsFactory.create(item);

                // State actions are added only while their icon shows. addFirst is called for the
                // item state, then for the source state, so the source state ends up first in the
                // menu.
                if (holder.stateImageView.getVisibility() == View.VISIBLE) {
                    addStateInActions(holder, actions, R.id.frg_explorer_key_tag_item_state);
                    addStateInActions(holder, actions, R.id.frg_explorer_key_tag_source_state);
                }

                itemActionMenu.show(activity, item, actions, v, false);
            }
        });

        // Tapping the downloading overlay cancels the download of this row's cloud source; the
        // overlay shows only for cloud sources being downloaded.
        holder.downloadingRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Item item = (Item) view.getTag();
                if (item == null) {
                    return;
                }
                CloudSource source = (CloudSource) item.getSource();
                if (downloadMapService != null) {
                    downloadMapService.cancelDownloading(source);
                }
            }
        });
    }

    /**
     * DownloadedAction states are left out of the menu; any other state that is an Action goes to
     * the front.
     */
    private void addStateInActions(ChildHolder holder, Actions actions, int key) {
        State state = (State) holder.stateImageView.getTag(key);
        if (state instanceof Action && !(state instanceof DownloadedAction)) {
            actions.addFirst((Action) state);
        }
    }

    /**
     * Every content setter runs before the download check; a downloading row then has its state,
     * action and arrow views hidden by setProgressState, and otherwise its state and actions are
     * loaded and any leftover broadcast listener is dropped.
     */
    @Override
    protected void onLoadChildContent(final ChildHolder holder, final Item item, int groupNdx, int ndx, boolean isLast) {
        // A recycled holder may have left the list through clearHolders, so it is added back
        // before being bound.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
        setPreview(holder, item);
        setSourceThumbnail(holder, item);
        setDescription(holder, item);
        // setOpenTime must run before setEditingTime, which overwrites the date for gpkg_layer
        // items, and both must run before setName, which sizes the name from the info row
        // visibility.
        setOpenTime(holder, item);
        setEditingTime(holder, item);
        setSize(holder, item);
        setName(holder, item);
        setSelected(holder, item);
        // The overlay tag ties the holder to its current item for the cancel click, handleEvent
        // and invalidateDownloading.
        holder.downloadingRelativeLayout.setTag(item);
        if (isItemDownloading(item)) {
            holder.registerBroadcast();
            holder.setProgressState();
        } else {
            holder.downloadingRelativeLayout.setVisibility(View.GONE);
            setState(holder, item);
            setActions(holder, item);
            holder.unregisterBroadcast();
        }
    }

    /**
     * True only when the service is set, the source is a CloudSource and the service reports it as
     * downloading.
     */
    private boolean isItemDownloading(Item item) {
        Source source = item.getSource();
        return (downloadMapService != null) && (source instanceof CloudSource) && downloadMapService.isSourceDownloading((CloudSource) source);
    }

    /**
     * The builder falls back to the dotted background resource; the holder's TaskBindable shows
     * the preview progress bar while the bitmap task runs.
     */
    private void setPreview(@NonNull ChildHolder holder, @NonNull Item item) {
        BitmapSource bitmapSource = previewBuilder.build(R.drawable.bg_preview_dotted, item);
        holder.previewTaskBindable.bindTask(bitmapSource.task);
        holder.previewImageView.loadImage(bitmapSource);
    }

    /**
     * A thumbnail resource of 0, or a null source, means there is no badge; directories never show
     * one.
     */
    private void setSourceThumbnail(@NonNull ChildHolder holder, @NonNull Item item) {
        int res = item.getSource() == null ? 0 : item.getSource().getThumbnail();

        if (!item.isDirectory() && res != 0) {
            holder.sourceImageView.setImageResource(res);
            holder.sourceImageView.setVisibility(View.VISIBLE);
        } else {
            holder.sourceImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Holders are reused across rows, so the task started for the previous item is cancelled and
     * the text cleared before a new lookup starts.
     */
    private void setDescription(@NonNull final ChildHolder holder, @NonNull final Item item) {
        Task.cancel(holder.descriptionTask);
        holder.descriptionTextView.setText("");

        // Also sets the description view to GONE or VISIBLE as a side effect.
        if (!isVisibleDescription(holder, item)) {
            return;
        }

        // getDescription runs off the main thread; a null result leaves the text empty.
        holder.descriptionTask = new Task<Void, Void, CharSequence>(fragment.getDisposeHelper()) {
            @Override
            protected CharSequence onBackground(Void... params) throws InterruptedException {
                return item.getDescription();
            }

            @Override
            protected void onFinished(CharSequence text) {
                if (text != null) {
                    holder.descriptionTextView.setText(text);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Directories and gallery items show no open time; the info row stays visible whenever the
     * size can show, even without a date.
     */
    private void setOpenTime(@NonNull ChildHolder holder, @NonNull Item item) {
        String openTime = item.isDirectory() || (item.getSource() instanceof GallerySource) ? null : getOpenTime(item);

        if (openTime == null && !isVisibleSize(item)) {
            holder.infoRelativeLayout.setVisibility(View.GONE);
        } else {
            holder.dateTextView.setText(openTime);
            holder.infoRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only gpkg_layer items are handled, and they are cast to GpkgItem; their date line shows the
     * file's last modification time instead of the open time.
     */
    private void setEditingTime(@NonNull ChildHolder holder, @NonNull Item item) {
        final String GPKG_LAYER_TYPE = "gpkg_layer";
        if (!GPKG_LAYER_TYPE.equals(item.getSource().getType())) {
            return;
        }
        String editingTime = getEditingTime((GpkgItem) item);
        holder.dateTextView.setText(editingTime);
        holder.infoRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Size is read from the FileSource in the background, since that may touch the file system.
     */
    private void setSize(@NonNull final ChildHolder holder, @NonNull final Item item) {
        Task.cancel(holder.sizeTask);
        holder.sizeTextView.setText("");

        if (!isVisibleSize(item)) {
            return;
        }

        holder.sizeTask = new Task<Void, Void, String>(fragment.getDisposeHelper()) {
            @Override
            protected String onBackground(Void... params) throws InterruptedException {
                long size = ((FileSource) item.getSource()).getSize();
                // A size of 0 gives null, so the size text stays empty rather than showing zero
                // bytes.
                return size != 0 ? Formatter.formatFileSize(ExplorerAdapter.this.getContext(), size) : null;
            }

            @Override
            protected void onFinished(String text) {
                if (text != null) {
                    holder.sizeTextView.setText(text);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * With the info row hidden the name uses the font_size_p3 dimension, and with it visible the
     * name uses font_size_p1.
     */
    private void setName(@NonNull ChildHolder holder, @NonNull Item item) {
        CharSequence name = item.getName();
        holder.nameTextView.setText(name);

        int textSizeResId = holder.infoRelativeLayout.getVisibility() == View.GONE
                ? com.zenvozo.ade.R.dimen.font_size_p3 : com.zenvozo.ade.R.dimen.font_size_p1;
        int textSize = getResources().getDimensionPixelSize(textSizeResId);
        holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * In SELECT mode only gpkg_layer items get a checkbox, and its tag is the source pointer used
     * as the key in checkedItems.
     */
    private void setSelected(ChildHolder holder, final Item item) {
        if (modeType == ModeType.CHOOSE) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            if (item.getSource() != null && item.getSource().getType().equals("gpkg_layer")) {
                String file = item.getSource().getPointer();
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setTag(file);

                Boolean checked = checkedItems.get(file);
                checked = checked == null ? false : checked;

                // The flag is set before the listener is replaced, so this call still reaches the
                // listener left from the previous bind, which reads the pointer from the tag that
                // was just set.
                holder.checkBox.setChecked(checked);
                // Each change stores the new flag and tells the fragment whether any entry in the
                // map is now true.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {
                            String file = (String) compoundButton.getTag();
                            if (file != null) {
                                checkedItems.put(file, isChecked);
                                fragment.onChecked(checkedItems.containsValue(true));
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All three state tags are cleared first, so a recycled holder never keeps the previous item's
     * state or click target.
     */
    private void setState(@NonNull final ChildHolder holder, @NonNull final Item item) {
        Task.cancel(holder.stateTask);

        holder.stateProgressBar.setVisibility(View.INVISIBLE);

        holder.stateImageView.setVisibility(View.INVISIBLE);
        holder.stateImageView.setTag(R.id.frg_explorer_key_tag_item, null);
        holder.stateImageView.setTag(R.id.frg_explorer_key_tag_item_state, null);
        holder.stateImageView.setTag(R.id.frg_explorer_key_tag_source_state, null);

        // Directories show no state at all, and the progress spinner stays hidden for them.
        if (item.isDirectory()) {
            return;
        }

        holder.stateProgressBar.setVisibility(View.VISIBLE);

        // The item state, when present, is published at once and also returned, so it is attached
        // under both tag keys; only when it is null is the source state looked up.
        holder.stateTask = new Task<Void, State, State>(fragment.getDisposeHelper()) {
            @Override
            protected State onBackground(Void... params) {
                State state = item.getState();

                if (state != null) {
                    publishProgress(state);
                    return state;
                } else {
                    return item.getSource().getState();
                }
            }

            @Override
            protected void onProgressUpdate(State... values) {
                // Progress is dropped once the task is cancelled, so a stale item state does not
                // land on a rebound row.
                if (!isCancelled()) {
                    attachState(holder, item, values[0], R.id.frg_explorer_key_tag_item_state);
                }
            }

            @Override
            protected void onFinished(State state) {
                attachState(holder, item, state, R.id.frg_explorer_key_tag_source_state);
            }
        }.executeOnExecutor(executor);

    }

    /**
     * The arrow shows only for directories whose source is neither AGSource nor WMSSource.
     */
    private void setActions(@NonNull ChildHolder holder, @NonNull Item item) {
        Visibility arrowVisibility = Visibility.visibleOrGone(!((item.getSource() instanceof AGSource)
                || (item.getSource() instanceof WMSSource))
                && item.isDirectory());
        holder.arrowImageView.setVisibility(arrowVisibility.value);

        // Actions show when the factory has some for the item, and for cloud sources only once
        // isDownload() is true.
        if (actionsFactory != null && actionsFactory.isExist(item) && (!(item.getSource() instanceof CloudSource) || ((CloudSource) item.getSource()).isDownload())) {
            holder.actionImageView.setTag(item);
            holder.actionImageView.setVisibility(View.VISIBLE);
        } else {
            holder.actionImageView.setTag(null);
            // Files keep the action slot as INVISIBLE so their text lines up; directories drop it
            // with GONE.
            if (item.isDirectory()) {
                holder.actionImageView.setVisibility(View.GONE);
            } else {
                holder.actionImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Directories without a description and every GpkgItem hide the description view; everything
     * else shows it, even if the text comes back empty.
     */
    private boolean isVisibleDescription(@NonNull ChildHolder holder, @NonNull Item item) {
        if ((item.isDirectory() && item.getDescription() == null) || item instanceof GpkgItem) {
            holder.descriptionTextView.setVisibility(View.GONE);
            return false;
        }

        holder.descriptionTextView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * KMZ items show no open time; others use the time kept by the recent manager.
     */
    private String getOpenTime(@NonNull Item item) {
        return item instanceof KMZItem
                ? null
                : getHumanTime(recentManager.getOpenTime(item), R.string.frg_explorer_txt_last_opened);
    }

    private String getEditingTime(@NonNull GpkgItem item) {
        return getHumanTime(item.getSource().getFile().lastModified(), R.string.frg_explorer_txt_last_edited);
    }

    /**
     * Returns an empty string when the time is 0. Otherwise the date is put into the given format
     * string, as "today", "yesterday", day/month within the same full year, or day/month/year when
     * at least one full year has passed.
     */
    private String getHumanTime(long date, int formatResId) {
        Calendar calendar = Calendar.getInstance();

        long now = calendar.getTimeInMillis();
        String timeText = "";
        if (date != 0) {
            // Both times are cut to the start of their day, so something opened late last night
            // gives days 1 even if only minutes have passed.
            Days daysDiff = Days.daysBetween(new DateTime(date).withTimeAtStartOfDay(), new DateTime(now).withTimeAtStartOfDay());

            int days = daysDiff.getDays();
            String dateText;
            String DATE_FORMAT = "dd/MM";
            // yearsBetween counts whole years, so a time 400 days back gives 1 and shows the full
            // date, while 300 days back gives 0 and shows only day and month.
            Years yearsBetween = Years.yearsBetween(new LocalDate(date), new LocalDate(now));

            if (yearsBetween.getYears() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

                // For the ru_RU locale the separators are dots instead of slashes.
                if (new Locale("ru", "RU").equals(Locale.getDefault())) {
                    format = sdf;
                }
                dateText = format.format(date);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
                if (new Locale("ru", "RU").equals(Locale.getDefault()))
                    simpleDateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());
                // A time later than now always shows as day and month, never as "today".
                dateText = now > date ? (days == 0 ? getString(R.string.frg_explorer_today) : (days == 1 ? getString(R.string.frg_explorer_yesterday) : simpleDateFormat.format(date))) : simpleDateFormat.format(date);
            }

            timeText = getString(formatResId, dateText);
        }
        return timeText;
    }

    /**
     * True only for a FileSource whose type is not "prj" and that is either not a directory or a
     * gallery source.
     */
    private boolean isVisibleSize(@NonNull Item item) {
        final String PROJECT_TYPE = "prj";
        Source source = item.getSource();
        return !(item.isDirectory() && !(source instanceof GallerySource)) && !PROJECT_TYPE.equals(source.getType()) && (source instanceof FileSource);
    }

    /**
     * While the item downloads, the spinner is dropped and the state icon is left as
     * setProgressState made it.
     */
    private void attachState(@NonNull ChildHolder holder, @NonNull Item item, @Nullable State state, int key) {
        if (isItemDownloading(item)) {
            holder.stateProgressBar.setVisibility(View.GONE);
            return;
        }

        // A null state, such as a null source state after a non-null item state, leaves an icon
        // already attached under the item-state key in place.
        if (state == null) {
            State curState = (State) holder.stateImageView.getTag(R.id.frg_explorer_key_tag_item_state);

            if (curState == null) {
                holder.stateImageView.setImageDrawable(null);
                holder.stateImageView.setTag(null);
            }
        } else {
            // The item and the state are stored as tags so the state click listener can act on
            // them.
            holder.stateImageView.setImageDrawable(state.getImage());
            holder.stateImageView.setTag(R.id.frg_explorer_key_tag_item, item);
            holder.stateImageView.setTag(key, state);

            holder.stateImageView.setVisibility(View.VISIBLE);
        }

        holder.stateProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * A group whose name contains the lowercased filter keeps all its items; other groups are
     * rebuilt from matching items and kept only if one matches.
     */
    @Override
    protected void onFiltered(String filterText, ArrayList<Block> collection, ArrayList<Block> filtered) {
        filterText = filterText.toLowerCase();

        for (Block block : collection) {
            String name = block.getName();
            String groupName = name == null ? "" : name.toLowerCase();

            if (filterText.isEmpty() || groupName.contains(filterText)) {
                filtered.add(block);
            } else {
                // A new Block is built, so the original group is not changed by filtering.
                Block filteredGroup = new Block(name, block.getFolder(), block.getType());

                for (Item item : block.getAll()) {
                    List<Item> items = getSuitableItems(filterText, item);
                    if (!items.isEmpty()) {
                        filteredGroup.addAll(items);
                    }
                }

                if (!filteredGroup.isEmpty()) {
                    filtered.add(filteredGroup);
                }
            }
        }
    }

    /**
     * Matches by name or description, both lowercased. A matching file is returned itself, while a
     * directory contributes only the non-directory matches found by scanning its contents
     * recursively.
     */
    private List<Item> getSuitableItems(String filterText, Item item) {
        boolean nameContains;
        boolean descriptionContains;
        List<Item> childItems = new ArrayList<>();

        // String.valueOf turns a null name into the text "null", which is then treated as empty.
        String name = String.valueOf(item.getName());
        name = "null".equals(name) ? "" : name.toLowerCase();

        String description = String.valueOf(item.getDescription());
        description = "null".equals(description) ? "" : description.toLowerCase();

        nameContains = name.contains(filterText);
        descriptionContains = description.contains(filterText);

        if (!item.isDirectory() && (nameContains || descriptionContains)) {
            childItems.add(item);
        }
        // AGSource directories are not scanned; any exception from the scanner just ends the
        // search in that directory.
        if (item.isDirectory() && !(item.getSource() instanceof AGSource)) {
            try {
                for (Block b : fragment.getScanner().scan(item.getSource())) {
                    for (Item childItem : b.getAll()) {
                        List<Item> items = getSuitableItems(filterText, childItem);

                        for (Item i : items) {
                            if (!i.isDirectory()) {
                                childItems.add(i);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return childItems;
    }

    /**
     * Switches every holder currently tagged with this item into the downloading look and starts
     * listening for its progress.
     */
    public void invalidateDownloading(Item item) {
        for (ChildHolder holder : holders) {
            Item itemFromTag = (Item) holder.downloadingRelativeLayout.getTag();
            if (item.equals(itemFromTag)) {
                holder.registerBroadcast();
                holder.setProgressState();
            }
        }
    }

    /**
     * Rechecks every holder bound to a cloud item against the service, putting downloading rows
     * into progress mode and restoring the rest.
     */
    public void invalidateDownloading() {
        for (ChildHolder holder : holders) {
            Item itemFromTag = (Item) holder.downloadingRelativeLayout.getTag();
            if (!(itemFromTag.getSource() instanceof CloudSource)){
                continue;
            }
            if (isItemDownloading(itemFromTag)) {
                holder.registerBroadcast();
                holder.setProgressState();
            } else {
                holder.downloadingRelativeLayout.setVisibility(View.GONE);
                setState(holder, itemFromTag);
                setActions(holder, itemFromTag);
                holder.unregisterBroadcast();
            }
        }
    }

    /**
     * Group header views; the action icon uses the context-menu icon and is shown or hidden per
     * block.
     */
    public static class GroupHolder extends ViewsHolder {

        final RelativeLayout groupView = (RelativeLayout) findViewById(R.id.lst_explorer_group_item_rel);
        final TextView nameTextView = (TextView) findViewById(R.id.lst_explorer_group_item_txt);
        final ImageView actionImageView;

        GroupHolder(View itemView) {
            super(itemView);
            nameTextView.setTypeface(null);

            actionImageView = (ImageView) findViewById(R.id.lst_explorer_group_item_item_img_action);
            actionImageView.setImageDrawable(SimpleIconName.img_action_context_menu.cell());
        }
    }

    /**
     * Inner class so it can reach the adapter's context and its setState and setActions.
     */
    public class ChildHolder extends ViewsHolder {

        final CheckBox checkBox = (CheckBox) findViewById(R.id.lst_explorer_item_check_box);
        final ProgressBar previewProgressBar = (ProgressBar) findViewById(R.id.lst_explorer_item_prb_preview);
        final ImageView previewImageView = (ImageView) findViewById(R.id.lst_explorer_item_img_preview);
        final ImageView sourceImageView = (ImageView) findViewById(R.id.lst_explorer_item_img_source);
        final TextView nameTextView = (TextView) findViewById(R.id.lst_explorer_item_txt_name);
        public final TextView descriptionTextView = (TextView) findViewById(R.id.lst_explorer_item_txt_description);
        final RelativeLayout infoRelativeLayout = (RelativeLayout) findViewById(R.id.lst_explorer_item_rel_info);
        final TextView dateTextView = (TextView) findViewById(R.id.lst_explorer_item_txt_date);
        public final TextView sizeTextView = (TextView) findViewById(R.id.lst_explorer_item_txt_size);
        public final ImageView stateImageView = (ImageView) findViewById(R.id.lst_explorer_item_img_state);
        final ProgressBar stateProgressBar;
        final RelativeLayout downloadingRelativeLayout;
        final ProgressBar downloadingProgressBar;
        final ImageView actionImageView;
        final ImageView arrowImageView;
        /**
         * Binds the preview task to the preview progress bar so it shows while the preview bitmap
         * loads.
         */
        final TaskBindable previewTaskBindable;
        /**
         * Per-row background tasks kept so a rebind can cancel the previous one.
         */
        Task<?, ?, ?> stateTask;
        Task<?, ?, ?> descriptionTask;
        Task<?, ?, ?> sizeTask;

        /**
         * Non-null only while this row listens for download broadcasts.
         */
        BroadcastReceiver downloadBroadcastReceiver;

        ChildHolder(View itemView) {
            super(itemView);
            stateImageView.setImageDrawable(SimpleIconName.img_catalog_lock_password_open.cell());

            stateProgressBar = (ProgressBar) findViewById(R.id.lst_explorer_item_prb_state);
            downloadingRelativeLayout = (RelativeLayout) findViewById(R.id.lst_explorer_rel_downloading);
            android.widget.ImageView imageView = (android.widget.ImageView) findViewById(R.id.lst_explorer_img_progress_stop);
            imageView.setImageDrawable(DefaultIcons.cancel_download());

            downloadingProgressBar = (ProgressBar) findViewById(R.id.lst_explorer_item_prb_downloading_state);
            actionImageView = (ImageView) findViewById(R.id.lst_explorer_item_img_action);
            actionImageView.setImageDrawable(SimpleIconName.img_action_context_menu.cell());

            arrowImageView = (ImageView) findViewById(R.id.lst_explorer_item_img_arrow);
            arrowImageView.setImageDrawable(DefaultIcons.simple_cell_arrow());

            previewTaskBindable = new TaskBindable();
            previewTaskBindable.onBind(new TaskViews(itemView).setShow(previewProgressBar));
        }

        /**
         * Safe to call repeatedly: a second call keeps the existing receiver, so one row never
         * gets duplicate events.
         */
        void registerBroadcast() {
            if (downloadBroadcastReceiver != null) {
                return;
            }
            downloadBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };

            LocalBroadcastManager
                    .getInstance(ExplorerAdapter.this.getContext())
                    .registerReceiver(downloadBroadcastReceiver, new IntentFilter(DownloadMapService.ACTION_DOWNLOAD));
        }

        /**
         * Drops the receiver and clears the field so registerBroadcast can register again later.
         */
        void unregisterBroadcast() {
            if (downloadBroadcastReceiver != null) {
                LocalBroadcastManager
                        .getInstance(ExplorerAdapter.this.getContext())
                        .unregisterReceiver(downloadBroadcastReceiver);
                downloadBroadcastReceiver = null;
            }
        }

        /**
         * Events are matched against the row's current item, so a broadcast for another source, or
         * with no action, is ignored.
         */
        private void handleEvent(Intent intent) {
            Item item = (Item) downloadingRelativeLayout.getTag();

            if (item == null) {
                return;
            }

            CloudSource source = (CloudSource) intent.getSerializableExtra(DownloadMapService.KEY_INTENT_SOURCE);
            DownloadMapService.ACTION action = (DownloadMapService.ACTION) intent.getSerializableExtra(DownloadMapService.KEY_INTENT_ACTION);
            long totalSize = intent.getLongExtra(DownloadMapService.KEY_INTENT_DOWNLOAD_TOTAL_SIZE, 0);
            long size = intent.getLongExtra(DownloadMapService.KEY_INTENT_DOWNLOADED_SIZE, 0);

            Source itemSource = item.getSource();
            if (!itemSource.equals(source)) {
                return;
            }

            if (action == null) {
                return;
            }

            // UPDATE_PROGRESS moves the bar; CANCEL restores the normal row; other actions are
            // ignored.
            switch (action) {
                case UPDATE_PROGRESS:
                    updateProgressBar(totalSize, size);
                    break;
                case CANCEL:
                    onCancelledDownloading(item);
                    break;
            }
        }

        /**
         * The bar runs from 0 to 100; for example 250 of 1000 bytes gives 0.25 and progress 25. A
         * total of zero or less is ignored, avoiding a division by zero.
         */
        private void updateProgressBar(long totalSize, long size) {
            if (totalSize <= 0) return;
            int maxValue = 100;
            double percent;
            percent = (double) size / totalSize;
            downloadingProgressBar.setMax(maxValue);
            downloadingProgressBar.setProgress((int) (percent * maxValue));
        }

        /**
         * Hides the arrow, state and action views and shows the overlay with progress reset to 0
         * until the first update arrives.
         */
        private void setProgressState() {
            arrowImageView.setVisibility(View.GONE);
            stateImageView.setVisibility(View.GONE);
            actionImageView.setVisibility(View.INVISIBLE);
            downloadingProgressBar.setProgress(0);
            downloadingRelativeLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Restores the row as in a normal bind: hides the overlay, reloads state and actions, and
         * stops listening.
         */
        private void onCancelledDownloading(Item item) {
            downloadingRelativeLayout.setVisibility(View.GONE);
            ExplorerAdapter.this.setState(this, item);
            ExplorerAdapter.this.setActions(this, item);
            unregisterBroadcast();
        }
    }

    /**
     * CHOOSE hides checkboxes; SELECT shows them for gpkg_layer items.
     */
    public enum ModeType {
        CHOOSE,
        SELECT
    }
}
