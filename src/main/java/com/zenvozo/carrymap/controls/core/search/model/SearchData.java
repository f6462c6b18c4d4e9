package com.zenvozo.carrymap.controls.core.search.model;

import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.detected.Pager;

import java.util.List;

/**
 * The rows one layer gave for a search query. No row is read until a page is asked for, so a
 * search over many layers stays quick until the user opens a group.
 */
public class SearchData extends DetectData {

    /**
     * Five rows and the one that the list turns into "show more".
     */
    public static final int PAGE_SIZE = 6;

    private final DetectResult detectResult;

    public SearchData(String query, DetectResult detectResult, boolean editable) {
        // No page is read here; the first read happens on the first nextPage or isEmpty call.
        super(new Pager(detectResult, PAGE_SIZE), editable, false);
        this.detectResult = detectResult;
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    /**
     * The rows read so far.
     */
    public List<DetectRow> getDetectRows() {
        return getRows();
    }
}
