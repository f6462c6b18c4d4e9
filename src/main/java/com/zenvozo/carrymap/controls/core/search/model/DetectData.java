package com.zenvozo.carrymap.controls.core.search.model;

import android.view.View;
import android.widget.AbsListView;

import com.zenvozo.carrymap.sdk.IDisposable;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.detected.Pager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows found on the map, read page by page from a pager. The rows read so far stay in one list
 * that screens show and edit; the list position is kept here so that a re-created screen shows
 * the same place.
 */
public class DetectData {

    private final Pager pager;
    private final boolean editable;
    private final List<DetectRow> rows = new ArrayList<>();
    /**
     * A page read ahead of time (to answer isEmpty) and not yet handed out by nextPage.
     */
    private List<DetectRow> pending;
    /**
     * Set once a read gives null, an empty page or an error, and never cleared, so no later call
     * reads the pager again.
     */
    private boolean finished;
    private boolean disposed;

    private int firstVisiblePosition;
    private int firstVisibleTop;

    /**
     * Reads the first page at once, so that the rows are ready when a screen shows them.
     */
    public DetectData(Pager pager, boolean editable) {
        this(pager, editable, true);
    }

    protected DetectData(Pager pager, boolean editable, boolean loadFirstPage) {
        this.pager = pager;
        this.editable = editable;
        if (loadFirstPage) {
            nextPage();
        }
    }

    /**
     * Rows given in full, with no pager behind them.
     */
    protected DetectData(List<? extends DetectRow> rows, boolean editable) {
        this.pager = null;
        this.editable = editable;
        this.finished = true;
        this.rows.addAll(rows);
    }

    /**
     * The rows read so far; removing rows from this list keeps them out of later display.
     */
    public List<DetectRow> getRows() {
        return rows;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * True when no row has been read and the pager has none left to give.
     */
    public synchronized boolean isEmpty() {
        if (!rows.isEmpty()) {
            return false;
        }
        // The page read here is kept in pending, so the next nextPage hands it out instead of
        // skipping it.
        if (pending == null && !finished) {
            pending = readPage();
        }
        return pending == null || pending.isEmpty();
    }

    /**
     * Reads the next page, adds it to the rows and returns it; an empty list once all rows are
     * read.
     */
    public synchronized List<DetectRow> nextPage() {
        // A page read ahead by isEmpty is handed out first, so no rows are lost between the two
        // calls.
        List<DetectRow> page = pending != null ? pending : readPage();
        pending = null;
        if (page == null || page.isEmpty()) {
            return Collections.emptyList();
        }
        rows.addAll(page);
        return page;
    }

    /**
     * Null when finished, disposed or given no pager; a null or empty page also marks the data
     * finished.
     */
    private List<DetectRow> readPage() {
        if (finished || disposed || pager == null) {
            return null;
        }
        List<DetectRow> page = null;
        try {
            List<? extends DetectRow> read = pager.nextPage();
            if (read != null) {
                // The page is copied into a list of its own before it is added to rows.
                page = new ArrayList<>(read);
            }
        } catch (Exception e) {
            page = null;
        }
        if (page == null || page.isEmpty()) {
            finished = true;
        }
        return page;
    }

    public void savePosition(AbsListView listView) {
        if (listView == null) {
            return;
        }
        firstVisiblePosition = listView.getFirstVisiblePosition();
        View first = listView.getChildAt(0);
        // Offset of the first child from the top padding: a row scrolled 30 px above the padding
        // gives -30, and restore puts it back there.
        firstVisibleTop = first == null ? 0 : first.getTop() - listView.getPaddingTop();
    }

    public void restorePosition(AbsListView listView) {
        if (listView == null) {
            return;
        }
        // A saved position at or past the rows read so far (after rows were removed, say) leaves
        // the list where it is.
        if (firstVisiblePosition < rows.size()) {
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
        }
    }

    /**
     * Releases the pager's native rows; errors of a pager already released are ignored.
     */
    public synchronized void tryDispose() {
        if (disposed) {
            return;
        }
        // Marked before the pager is released, so readPage returns null from now on even if
        // dispose fails.
        disposed = true;
        // A page read ahead is dropped with the pager.
        pending = null;
        try {
            if (pager instanceof IDisposable && !((IDisposable) pager).isDispose()) {
                ((IDisposable) pager).dispose();
            }
        } catch (Exception e) {
            // nothing more to release
        }
    }
}
