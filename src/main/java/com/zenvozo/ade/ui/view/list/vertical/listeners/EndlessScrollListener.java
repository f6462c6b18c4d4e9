package com.zenvozo.ade.ui.view.list.vertical.listeners;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end. A page that
 * adds no rows ends the loading until reset.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private int currentPage;
    private int previousTotal;
    private boolean loading = true;

    /**
     * Loads the page with the given number (1 for the page after the first rows).
     */
    public abstract void onLoad(int page);

    /**
     * Starts counting again, for a list whose rows were replaced.
     */
    public void reset() {
        currentPage = 0;
        previousTotal = 0;
        loading = true;
    }

    /**
     * Rows were taken out of the list; the count of rows seen shrinks by as many.
     */
    public void removed(int count) {
        // The count never goes below 0.
        previousTotal = Math.max(previousTotal - count, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A larger total means the asked-for page arrived. Until the total grows, loading stays
        // true, so a page with no rows stops further loads.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // For example, with 40 rows, 10 visible and first visible 25: 40 - 10 = 30 is at most 25 +
        // 5 = 30, so the next page is asked for.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            loading = true;
            currentPage++;
            onLoad(currentPage);
        }
    }
}
