/*
 * Callback that receives a list, a position and the data inserted there.
 */
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.view.ViewGroup;

public interface OnInsertCallback<T> {

    void onInsert(ViewGroup list, int position, T itemData);
}
