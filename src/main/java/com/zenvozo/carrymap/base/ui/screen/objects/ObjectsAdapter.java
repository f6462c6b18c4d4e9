/*
 * Binds found rows to list items. Each item shows the row's caption (or a no-name text when the
 * caption is empty), the layer caption, and a square symbol preview. The adapter owns one
 * in-memory bitmap cache that all holders share. A holder looks up its preview there first;
 * otherwise it draws the preview in a Task tied to the adapter's DisposeHelper and caches the
 * result. Each holder keeps at most one preview task and cancels it when it is bound again.
 */
package com.zenvozo.carrymap.base.ui.screen.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.cache.manager.memory.BmpMemoryManager;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.ui.adapter.Layout;
import com.zenvozo.ade.ui.adapter.LayoutAdapter;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;

/**
 * Rows found on the map: each shows the row's symbol, its caption and the caption of its layer.
 */
@Layout(layoutName = "lst_objects_item")
public class ObjectsAdapter extends LayoutAdapter<DetectRow, ObjectsAdapter.Holder> {

    /**
     * The views of an object row. The symbol picture is drawn off the main thread and kept in the
     * shared cache.
     */
    public static class Holder extends ViewsHolder {

        public final TextView nameTextView;
        public final TextView featureTextView;
        public final ImageView symbolImageView;
        public final View dividerView;

        private final DisposeHelper disposeHelper;
        private final Cache<Bitmap> cache;
        /**
         * The task started by the last loadPreview call; each new call cancels it before it may
         * start another.
         */
        private Task<Void, Void, Bitmap> previewTask;

        public Holder(DisposeHelper disposeHelper, Cache<Bitmap> cache, View rootView) {
            super(rootView);
            this.disposeHelper = disposeHelper;
            this.cache = cache;
            nameTextView = findViewById(R.id.lst_objects_item_txt_name);
            featureTextView = findViewById(R.id.lst_objects_item_txt_feature);
            symbolImageView = findViewById(R.id.lst_objects_item_symbol_image);
            dividerView = findViewById(R.id.lst_objects_item_divider);
        }

        /** Shows the symbol that the row's layer draws the row with, at the given size. */
        public void loadPreview(final int size, final DetectRow row) {
            Task.cancel(previewTask);
            previewTask = null;
            if (symbolImageView == null) {
                return;
            }
            // Clearing first keeps a recycled view from showing the previous row's symbol while
            // this one loads or when this row has none.
            symbolImageView.setImageDrawable(null);
            final ILayer layer = row.getLayer();
            if (!(layer instanceof FeatureLayer)) {
                return;
            }
            // The key joins layer uid, object id and pixel size, for example uid u, oid 42 and
            // size 48 give "u:42:48". The size is part of the key, so the same row drawn at
            // another size gets its own entry.
            final String key = ((FeatureLayer) layer).getUid() + ":" + row.getOid() + ":" + size;
            Bitmap cached = cache.get(key);
            if (cached != null) {
                symbolImageView.setImageBitmap(cached);
                return;
            }
            previewTask = new Task<Void, Void, Bitmap>(disposeHelper) {
                @Override
                protected Bitmap onBackground(Void... params) {
                    // The layer was captured at bind time, so a later rebind of this holder does
                    // not change which layer this task reads.
                    FeatureLayer featureLayer = (FeatureLayer) layer;
                    Symbol symbol = featureLayer.getFeatureSymbol(row.getOid());
                    if (symbol == null) {
                        return null;
                    }
                    return symbol.getThumbnail(size, size, featureLayer.getFeatureClass().getGeometryType());
                }

                @Override
                protected void onFinished(Bitmap bitmap) {
                    // A row whose layer gives no symbol is not cached, so each bind asks the layer
                    // again and the image stays empty.
                    if (bitmap != null) {
                        cache.put(key, bitmap);
                        symbolImageView.setImageBitmap(bitmap);
                    }
                }
            };
            previewTask.execute();
        }
    }

    private final DisposeHelper disposeHelper;
    /**
     * One cache per adapter, handed to every holder, so previews survive view recycling for as
     * long as the adapter lives.
     */
    private final Cache<Bitmap> cache = new Cache<>(new BmpMemoryManager());
    private final int symbolSize;

    public ObjectsAdapter(Context context, DisposeHelper disposeHelper) {
        super(context);
        this.disposeHelper = disposeHelper;
        // The preview size in pixels comes from the list image width dimension and is used for
        // both sides.
        symbolSize = getResources().getDimensionPixelSize(R.dimen.lst_objects_image_w);
    }

    @Override
    protected Holder onCreateHolder(View rootView) {
        return new Holder(disposeHelper, cache, rootView);
    }

    @Override
    protected void onLoadContent(Holder holder, DetectRow item, int position) {
        String name = item.getCaption();
        // A row without a caption is shown as having no name rather than as a blank line.
        if (name == null || name.isEmpty()) {
            name = ADE.getString(R.string.no_data_name);
        }
        holder.nameTextView.setText(name);
        holder.featureTextView.setText(item.getLayerCaption());
        holder.loadPreview(symbolSize, item);
    }
}
