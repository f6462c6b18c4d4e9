/*
 * Runs one text query over a list of searchable layers on a background task and returns one
 * SearchGroup per layer that produced matches. The constructor captures the query, the layers and
 * the spatial reference. onBackground asks each layer for its search in that reference, picks a
 * definition, runs the query and wraps non-empty results. When exactly one group results, its
 * first page of rows is loaded before returning.
 */
package com.zenvozo.carrymap.base.ui.screen.search.entity;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup;
import com.zenvozo.carrymap.controls.core.search.model.SearchData;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.search.Search;
import com.zenvozo.carrymap.sdk.search.Searchable;
import com.zenvozo.carrymap.sdk.search.definition.Definition;

import java.util.ArrayList;
import java.util.List;

public class SearchTask extends Task<Envelope, Void, List<SearchGroup>> {
    private final String query;
    private final List<Searchable> searchableList;
    private final SpatialReference spatialReference;

    public SearchTask(DisposeHelper disposeHelper, String query, List<Searchable> mapLayers, SpatialReference spatialReference) {
        super(disposeHelper);

        this.query = query;
        this.searchableList = mapLayers;
        this.spatialReference = spatialReference;
    }

    /**
     * Returns null when the layer offers no search for the reference. Otherwise it takes index 0
     * when there are zero or one definitions and index 1 otherwise; for example, with three
     * definitions it takes the second.
     */
    private Definition getDefinition(Searchable layer) {
        Search search = layer.getSearch(spatialReference);
        if (search == null) {
            return null;
        } else {
            int index = search.getDefinitionCount() <= 1 ? 0 : 1;
            return search.getDefinition(index);
        }
    }

    @Override
    protected List<SearchGroup> onBackground(Envelope... params) throws InterruptedException {
        List<SearchGroup> list = new ArrayList<>();

        for (Searchable searchable : searchableList) {
            Definition definition = getDefinition(searchable);
            if (definition == null) {
                continue;
            }

            DetectResult detectResult = definition.search(query, null);
            if (detectResult != null) {
                SearchData data = new SearchData(query, detectResult, false);

                // Layers without matches produce no group, so the returned list can be empty.
                if (!data.isEmpty()) {
                    list.add(new SearchGroup(data));
                }
            }
        }

        // A lone group gets its first page loaded here so it already holds rows; with two or more
        // groups none is paged.
        if (list.size() == 1) {
            SearchGroup group = list.get(0);
            group.addAll(group.getSearchData().nextPage());
        }

        return list;
    }
}
