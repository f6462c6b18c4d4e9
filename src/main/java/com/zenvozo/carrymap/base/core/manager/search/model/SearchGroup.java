package com.zenvozo.carrymap.base.core.manager.search.model;

import com.zenvozo.ade.core.group.Group;
import com.zenvozo.carrymap.controls.core.search.model.SearchData;
import com.zenvozo.carrymap.sdk.detected.DetectRow;

/**
 * The found features of one layer that are shown so far; the search data pages in the rest.
 */
public class SearchGroup extends Group<DetectRow> {

    private static final long serialVersionUID = 8934526719327708135L;

    /**
     * Not serialised. After a round trip the group keeps its rows, but getSearchData gives null.
     */
    private final transient SearchData searchData;

    public SearchGroup(SearchData searchData) {
        this.searchData = searchData;
    }

    public SearchData getSearchData() {
        return searchData;
    }
}
