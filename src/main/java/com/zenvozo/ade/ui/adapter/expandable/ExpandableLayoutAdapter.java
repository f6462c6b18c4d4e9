package com.zenvozo.ade.ui.adapter.expandable;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.group.IGroup;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.adapter.Layout;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An expandable list adapter over groups of items. Group rows and child rows are inflated from
 * the layout and child layout its {@link Layout} annotation names; each row's holder is made and
 * given its listeners once, then filled for every item shown. A text filter shows a filtered copy
 * of the groups (see onFiltered) until it is cleared or new groups are set.
 */
public abstract class ExpandableLayoutAdapter<G extends IGroup<C>, C, GH extends ViewsHolder, CH extends ViewsHolder>
        extends BaseExpandableListAdapter implements Filterable {

    private final Context context;
    private final List<G> collection = new ArrayList<>();
    /**
     * Assigned on the UI thread in publishResults; every getter reads through shown().
     */
    private List<G> collectionFilter;
    /**
     * Created once in getFilter and reused for every later call.
     */
    private Filter filter;

    public ExpandableLayoutAdapter() {
        this(null);
    }

    public ExpandableLayoutAdapter(Context context) {
        this.context = context != null ? context : ADE.getContext();
    }

    protected abstract GH onCreateGroupHolder(View rootView);

    protected void onSetGroupListeners(GH holder) {
    }

    protected abstract void onLoadGroupContent(GH holder, G data, int groupPosition, boolean isExpanded);

    protected abstract CH onCreateChildHolder(View rootView);

    protected void onSetChildListeners(CH holder) {
    }

    protected abstract void onLoadChildContent(CH holder, C data, int groupPosition, int childPosition, boolean isLastChild);

    /**
     * Puts into filtered the groups of the collection that pass for the text. It runs on the
     * filter's worker thread; by default every group passes.
     */
    protected void onFiltered(String filterText, ArrayList<G> collection, ArrayList<G> filtered) {
        // The collection passed in is a copy made for this run, so setAll on the UI thread does
        // not change it while filtering.
        filtered.addAll(collection);
    }

    private List<G> shown() {
        return collectionFilter != null ? collectionFilter : collection;
    }

    @Override
    public int getGroupCount() {
        return shown().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions count in the shown list, so while a filter is applied they refer to the
        // filtered groups.
        return getGroup(groupPosition).size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return shown().get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds is false, so the list does not rely on
        // them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change on every filter, setAll or removal.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GH holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewsHolder)) {
            // Read on every inflate; a class without @Layout fails at its first group row.
            convertView = inflate(getLayout().layoutName(), parent);
            holder = onCreateGroupHolder(convertView);
            convertView.setTag(holder);
            // Listeners are set once per inflated row, not on every bind.
            onSetGroupListeners(holder);
        } else {
            holder = (GH) convertView.getTag();
        }
        onLoadGroupContent(holder, getGroup(groupPosition), groupPosition, isExpanded);
        return convertView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CH holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewsHolder)) {
            // An empty or unknown child layout name resolves to id 0, and inflate then fails.
            convertView = inflate(getLayout().childLayoutName(), parent);
            holder = onCreateChildHolder(convertView);
            convertView.setTag(holder);
            onSetChildListeners(holder);
        } else {
            holder = (CH) convertView.getTag();
        }
        onLoadChildContent(holder, getChild(groupPosition, childPosition), groupPosition, childPosition, isLastChild);
        return convertView;
    }

    private Layout getLayout() {
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout == null) {
            throw new IllegalStateException(getClass().getName() + " has no @Layout");
        }
        return layout;
    }

    /**
     * Inflates with the list's own (themed) context when there is one.
     */
    private View inflate(String layoutName, ViewGroup parent) {
        Context inflateContext = parent != null ? parent.getContext() : context;
        // An unknown name gives id 0, which inflate rejects with Resources.NotFoundException.
        int id = inflateContext.getResources().getIdentifier(layoutName, "layout", inflateContext.getPackageName());
        return LayoutInflater.from(inflateContext).inflate(id, parent, false);
    }

    /**
     * All groups, whatever the filter shows.
     */
    public List<G> getCollection() {
        // Edits made through this list skip notifyDataSetChanged and do not reach a filtered list
        // already shown.
        return collection;
    }

    /**
     * The groups the filter shows; null while no filter is applied.
     */
    public List<G> getCollectionFilter() {
        return collectionFilter;
    }

    /**
     * Replaces the groups; an applied filter is dropped, so the caller applies it again.
     */
    public void setAll(Collection<? extends G> groups) {
        collection.clear();
        if (groups != null) {
            collection.addAll(groups);
        }
        // The filtered list was built from the old groups; dropping it shows the new ones until
        // filtering runs again.
        collectionFilter = null;
        notifyDataSetChanged();
    }

    public void remove(G group) {
        // The filtered list is a separate list, so the group is removed from both.
        collection.remove(group);
        if (collectionFilter != null) {
            collectionFilter.remove(group);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the item from every group that holds it, in the filtered groups too.
     */
    public void remove(C child) {
        // Groups left empty stay listed, unlike GroupUtils.remove with removeEmptyGroups.
        for (G group : collection) {
            group.remove(child);
        }
        if (collectionFilter != null) {
            for (G group : collectionFilter) {
                group.remove(child);
            }
        }
        notifyDataSetChanged();
    }

    public void clearFilter() {
        collectionFilter = null;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<G> filtered = new ArrayList<>();
                    // The collection is copied, so UI-thread changes during filtering do not break
                    // the iteration; a null constraint is passed as "".
                    onFiltered(constraint == null ? "" : constraint.toString(), new ArrayList<>(collection), filtered);
                    FilterResults results = new FilterResults();
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Any result replaces the shown list, even for an empty text, which then shows
                    // whatever onFiltered kept; only clearFilter or setAll go back to the full
                    // collection.
                    collectionFilter = (List<G>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public String getString(int id, Object... formatArgs) {
        return context.getString(id, formatArgs);
    }

    /**
     * The views are visible when the condition holds, else gone.
     */
    protected void setVisibility(boolean visible, View... views) {
        UiUtils.setVisibility(visible, views);
    }
}
