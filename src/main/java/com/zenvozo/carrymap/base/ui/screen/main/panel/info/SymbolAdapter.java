/*
 * An ArrayAdapter that draws each SymbolModel, as a bitmap from BitmapUtils, into the image view
 * of its cell.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.BitmapUtils;

import java.util.List;

/**
 * Grid of symbols to choose from; each cell of the layout is an image view.
 */
public class SymbolAdapter extends ArrayAdapter<SymbolModel> {

    private final int resource;

    public SymbolAdapter(Context context, int resource, List<SymbolModel> symbols) {
        super(context, resource, symbols);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; only a new cell inflates the layout.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // The cell layout may itself be an ImageView or contain one with the id android.R.id.icon;
        // a cell with neither is returned without an image.
        ImageView imageView = view instanceof ImageView ? (ImageView) view : view.findViewById(android.R.id.icon);
        SymbolModel symbol = getItem(position);
        if (imageView != null && symbol != null) {
            // A null bitmap from BitmapUtils leaves this cell without an image.
            imageView.setImageBitmap(BitmapUtils.getBitmap(symbol, getContext()));
        }
        return view;
    }
}
