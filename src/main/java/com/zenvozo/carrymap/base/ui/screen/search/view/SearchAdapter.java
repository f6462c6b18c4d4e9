/*
 * Adapts search groups to an expandable list, with one group header per searching layer and one
 * child per detected row. Headers show the layer's title or file name. Children reuse the
 * objects-list holder to draw a preview, the row caption and the layer caption. From position five
 * on, a group's last child turns into a "view more" row that hands its group to the
 * OnShowMoreListener. All child holders share one dispose helper and one in-memory bitmap cache.
 */
package com.zenvozo.carrymap.base.ui.screen.search.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.cache.manager.memory.BmpMemoryManager;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.ui.adapter.Layout;
import com.zenvozo.ade.ui.adapter.expandable.ExpandableLayoutAdapter;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup;
import com.zenvozo.carrymap.base.ui.screen.objects.ObjectsAdapter;
import com.zenvozo.carrymap.sdk.cmf.CMMapLayer;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;
import com.zenvozo.carrymap.sdk.search.SearchResult;
import com.zenvozo.carrymap.sdk.search.Searchable;

@Layout(layoutName = "lst_search_item_group", childLayoutName = "lst_search_item")
public class SearchAdapter extends ExpandableLayoutAdapter<SearchGroup, DetectRow, SearchAdapter.GroupHolder, SearchAdapter.ChildHolder> {

    /**
     * Receives the group whose "view more" row was tapped.
     */
    public interface OnShowMoreListener {

        void onShowMore(SearchGroup searchGroup);

    }

    public static class GroupHolder extends ViewsHolder {

        private final TextView captionTextView;

        public GroupHolder(View root) {
            super(root);

            captionTextView = (TextView) findViewById(R.id.lst_search_item_group_txt_caption);
        }

        public TextView getCaptionTextView() {
            return captionTextView;
        }
    }

    /**
     * Each child view contains both an object view and a "view more" view; onLoadChildContent
     * shows one and hides the other.
     */
    public static class ChildHolder extends ObjectsAdapter.Holder {

        private final View viewObject;
        private final View viewMore;

        public ChildHolder(DisposeHelper disposeHelper, Cache<Bitmap> cache, View rootView) {
            super(disposeHelper, cache, rootView);

            this.viewObject = findViewById(R.id.lst_search_item_inc_object);
            this.viewMore = findViewById(R.id.lst_search_item_inc_view_more);
        }
    }

    private final DisposeHelper disposeHelper;
    /**
     * One bitmap cache is shared by every child holder, so previews can be reused across recycled
     * rows.
     */
    private final Cache<Bitmap> cache;
    /**
     * Preview size in pixels, read once from the objects-list image width.
     */
    private final int symbolSize;
    private OnShowMoreListener showMoreListener;

    public SearchAdapter(Context context, DisposeHelper disposeHelper) {
        super(context);

        this.disposeHelper = disposeHelper;
        symbolSize = getResources().getDimensionPixelSize(R.dimen.lst_objects_image_w);
        cache = new Cache<>(new BmpMemoryManager());
    }

    public void setShowMoreListener(OnShowMoreListener showMoreListener) {
        this.showMoreListener = showMoreListener;
    }

    @Override
    protected GroupHolder onCreateGroupHolder(View root) {
        return new GroupHolder(root);
    }

    @Override
    protected void onLoadGroupContent(GroupHolder holder, SearchGroup group, int groupPosition, boolean isExpanded) {

        try {
            // The cast and the lookups below may throw, for example on a result that is not a
            // SearchResult; the catch below handles that.
            SearchResult result = (SearchResult) group.getSearchData().getDetectResult();

            Searchable detectable = result.getDetectable();

            if(detectable instanceof CMMapLayer) {
                CMMapLayer cmMapLayer = ((CMMapLayer) detectable);

                String cmTitle = cmMapLayer.titleObservable.getCurrentValue();

                // A CM layer with a blank observable title falls back to its file name.
                if(cmTitle.isEmpty())
                    cmTitle = cmMapLayer.getFile().getName();

                holder.getCaptionTextView().setText(cmTitle);
            } else if(detectable instanceof GPKGMapLayer) {
                // GPKG layers always show the file name; other layer types leave the caption as it
                // was.
                holder.getCaptionTextView().setText(((GPKGMapLayer) detectable).getFile().getName());
            }
        } catch (Exception e) {
            // the caption stays unchanged when it cannot be resolved
        }
    }

    @Override
    protected ChildHolder onCreateChildHolder(View root) {
        return new ChildHolder(disposeHelper, cache, root);
    }

    @Override
    protected void onSetChildListeners(ChildHolder holder) {
        super.onSetChildListeners(holder);

        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group comes from the tag set while binding. The listener is read at click
                // time, so it can be set after the rows are bound.
                SearchGroup searchGroup = (SearchGroup) v.getTag();

                if (showMoreListener != null) {
                    showMoreListener.onShowMore(searchGroup);
                }
            }
        });
    }

    @Override
    protected void onLoadChildContent(ChildHolder holder, DetectRow item, int groupPosition, int positionInGroup,
                                      boolean isLastInGroup) {
        SearchGroup group = getGroup(groupPosition);
        if (isViewMore(positionInGroup, isLastInGroup)) {
            // Stores the group for the click handler registered in onSetChildListeners.
            holder.viewMore.setTag(group);
            holder.viewMore.setVisibility(View.VISIBLE);
            holder.viewObject.setVisibility(View.GONE);
        } else {
            holder.viewMore.setVisibility(View.GONE);
            holder.viewObject.setVisibility(View.VISIBLE);
            holder.loadPreview(symbolSize, item);
            String name = item.getCaption();
            // A null or empty caption is replaced by the no-data placeholder string.
            if (name == null || name.equals("")) {
                name = ADE.getString(R.string.no_data_name);
            }
            holder.nameTextView.setText(name);
            holder.featureTextView.setText(item.getLayerCaption());
        }

        // The divider is hidden under the last child of each group.
        setVisibility(!isLastInGroup, holder.dividerView);
    }

    private boolean isViewMore(int positionInGroup, boolean isLastInGroup) {
        // For a group with six children, the last one at position 5 becomes the "view more" row in
        // place of its object; a group with five children ends at position 4 and never shows it.
        return positionInGroup >= 5 && isLastInGroup;
    }

}
