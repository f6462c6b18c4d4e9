package com.zenvozo.ade.ui.adapter.holder;

import android.view.View;

/**
 * The views of one row (or part of a row), looked up once when the row is made.
 */
public class ViewsHolder {

    public final View rootView;

    public ViewsHolder(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * A view of the row; null when the id is not in it.
     */
    public <T extends View> T findViewById(int id) {
        // A holder made without a root view finds nothing instead of throwing.
        return rootView == null ? null : rootView.<T>findViewById(id);
    }

    /**
     * Clears what the previous item left in a recycled row.
     */
    public void reset() {
        onReset();
    }

    /**
     * Subclasses clear their views here; reset() only delegates, and the base has nothing to
     * clear.
     */
    protected void onReset() {
    }
}
