/*
 * Adapts a list of items to rows inflated from the layout named by the subclass's @Layout
 * annotation. getView inflates a new row only when there is no reusable one, makes its holder,
 * keeps the holder in the view's tag and sets its listeners. Every display then calls
 * onLoadContent with the current item. setAll, addAll and both remove methods change the backing
 * list and then call notifyDataSetChanged.
 */
package com.zenvozo.ade.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose rows are inflated from the layout its {@link Layout} annotation names. A
 * row's holder is made and given its listeners once; onLoadContent fills it for each item shown.
 */
public abstract class LayoutAdapter<T, H extends ViewsHolder> extends BaseAdapter {

    private final Context context;
    private final List<T> collection = new ArrayList<>();

    public LayoutAdapter(Context context) {
        // A null context is replaced by the application-wide context from ADE.
        this.context = context != null ? context : ADE.getContext();
    }

    protected abstract H onCreateHolder(View rootView);

    protected void onSetListeners(H holder) {
    }

    protected abstract void onLoadContent(H holder, T item, int position);

    @Override
    public int getCount() {
        return collection.size();
    }

    @Override
    public T getItem(int position) {
        return collection.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id does not follow its item after the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        // A recycled view whose tag is not a ViewsHolder is inflated again instead of being cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewsHolder)) {
            // The parent is passed so the row gets its layout params, with attachToRoot false; its
            // context gives the list's theme.
            Context inflateContext = parent != null ? parent.getContext() : context;
            convertView = LayoutInflater.from(inflateContext).inflate(getLayoutId(), parent, false);
            holder = onCreateHolder(convertView);
            convertView.setTag(holder);
            // Listeners are set only here, once per inflated row, so they must not capture this
            // call's item or position.
            onSetListeners(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        onLoadContent(holder, getItem(position), position);
        return convertView;
    }

    private int getLayoutId() {
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout == null) {
            throw new IllegalStateException(getClass().getName() + " has no @Layout");
        }
        // getIdentifier returns 0 when no layout has the name, for example the empty default.
        return context.getResources().getIdentifier(layout.layoutName(), "layout", context.getPackageName());
    }

    public List<T> getCollection() {
        // The live list is returned; changes made through it need notifyDataSetChanged from the
        // caller.
        return collection;
    }

    public void setAll(Collection<? extends T> items) {
        collection.clear();
        if (items != null) {
            collection.addAll(items);
        }
        // A null argument leaves the adapter empty.
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            collection.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Only the first equal item is removed.
        collection.remove(item);
        notifyDataSetChanged();
    }

    public void remove(Collection<? extends T> items) {
        // Every occurrence of each given item is removed.
        collection.removeAll(items);
        notifyDataSetChanged();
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
