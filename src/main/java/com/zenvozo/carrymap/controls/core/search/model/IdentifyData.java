package com.zenvozo.carrymap.controls.core.search.model;

import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.detected.Pager;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All rows that identify found at one map point, over every layer, nearest first. Rows of several
 * layers are mixed, so they are shown for reading only.
 */
public class IdentifyData extends DetectData {

    /**
     * Rows per pager read; create reads every page, so this sets the read size, not how many rows
     * are kept.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Rows given in full; the data is finished from the start and read-only.
     */
    private IdentifyData(List<DetectRow> rows) {
        super(rows, false);
    }

    public static IdentifyData create(GeoPoint point, List<? extends DetectResult> results) {
        List<DetectRow> rows = new ArrayList<>();
        if (results != null) {
            for (DetectResult result : results) {
                if (result == null) {
                    continue;
                }
                Pager pager = new Pager(result, PAGE_SIZE);
                List<? extends DetectRow> page;
                // Reads every page of every layer at once; a null or empty page ends that layer.
                while ((page = pager.nextPage()) != null && !page.isEmpty()) {
                    rows.addAll(page);
                }
            }
        }
        // A stable sort: rows without a known distance keep the layer order, after the others.
        Collections.sort(rows, new Comparator<DetectRow>() {
            @Override
            public int compare(DetectRow a, DetectRow b) {
                Double da = a.getDistanceToPoint();
                Double db = b.getDistanceToPoint();
                if (da == null || db == null) {
                    // Rows without a distance go after all rows with one: distances [null, 5, 2]
                    // sort to [2, 5, null].
                    return da == null ? (db == null ? 0 : 1) : -1;
                }
                return Double.compare(da, db);
            }
        });
        return new IdentifyData(rows);
    }
}
