/*
 * Splits a DetectResult's rows into lists of at most pageSize. Each page pulls from the same
 * cursor, so it continues where the last one stopped. A list of prepared rows is adapted into the
 * same cursor form.
 */
package com.zenvozo.carrymap.sdk.detected;

import com.zenvozo.carrymap.sdk.IDisposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the rows of a result a page at a time.
 */
public class Pager implements IDisposable {
    private final DetectResult result;
    private final int pageSize;

    public Pager(DetectResult result, int pageSize) {
        this.result = result;
        this.pageSize = pageSize;
    }

    /**
     * Pages through rows read beforehand.
     */
    public Pager(List<? extends DetectRow> rows, int pageSize) {
        this(new ListResult(rows), pageSize);
    }

    /**
     * The next rows, at most a page; empty when all were read.
     */
    public synchronized List<DetectRow> nextPage() {
        List<DetectRow> page = new ArrayList<>();
        // A disposed or absent result gives empty pages, the same answer as when the rows have run
        // out.
        if (result == null || result.isDispose()) {
            return page;
        }
        // With pageSize zero or less, every page is empty. For example, 25 rows at size 10 give
        // pages of 10, 10 and 5, then empty pages.
        while (page.size() < pageSize) {
            DetectRow row = result.nextRow();
            if (row == null) {
                break;
            }
            page.add(row);
        }
        return page;
    }

    /**
     * Adapts a list to the cursor; it has no map layer, and disposing it only sets the base flag.
     */
    private static final class ListResult extends DetectResult {
        private final Iterator<? extends DetectRow> rows;

        ListResult(List<? extends DetectRow> rows) {
            this.rows = rows.iterator();
        }

        @Override
        public Detectable getDetectable() {
            return null;
        }

        @Override
        public DetectRow nextRow() {
            return rows.hasNext() ? rows.next() : null;
        }
    }

    @Override
    public boolean isDispose() {
        return result == null || result.isDispose();
    }

    @Override
    public void dispose() {
        if (result != null) {
            result.dispose();
        }
    }
}
