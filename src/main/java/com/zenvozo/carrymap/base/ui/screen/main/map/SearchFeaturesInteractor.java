/*
 * Turns search results into clickable map graphics on a new worker thread and delivers each one,
 * paired with its DetectRow, to a Callback on the main thread. execute builds one shared
 * multi-layer circle symbol, then walks every SearchGroup's detect rows and creates a Graphics at
 * each row's label point. The isCancelled flag set by cancel is checked before the symbol is
 * built, once per group, and before and after each row, so a cancel stops the walk at the next
 * check.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.search.model.SearchGroup;
import com.zenvozo.carrymap.controls.core.search.model.SearchData;
import com.zenvozo.carrymap.sdk.detected.DetectRow;
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol;
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics;
import com.zenvozo.threading.MainThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Интерактор для загрузки найденных результатов на карту.
 */
public class SearchFeaturesInteractor {

    /**
     * Base graphic id: each execute numbers its graphics from here, so the first three results get
     * ids 5, 6 and 7, counting across all groups.
     */
    private static final int MARKER_SEARCH_ID = 5;
    /**
     * Never reset, so once cancel is called, every later execute on this instance returns before
     * doing any work.
     */
    private boolean isCancelled;

    /**
     * Загружает на карту графику найденных объектов
     *
     * @param searchGroups группы метаданных найденных объектов
     * @param callback     колбек отображения найденных объектов
     */
    public void execute(final List<SearchGroup> searchGroups, final Callback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isCancelled) {
                    return;
                }
                MultiLayerSymbol markerSymbolCircles = new MultiLayerSymbol();
                SimpleMarkerSymbol markerInnerSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,
                        ADE.getColor(R.color.color_search_marker),
                        2.8);
                markerInnerSymbol.setOutline(true);
                markerInnerSymbol.setOutlineSize(0.2);
                markerInnerSymbol.setOutlineColor(ADE.getColor(com.zenvozo.carrymap.sdk.R.color.track_second_marker_color));
                markerSymbolCircles.addLayer(markerInnerSymbol);
                SimpleMarkerSymbol markerOuterSymbol = new SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,
                        ADE.getColor(R.color.color_search_marker),
                        2.0);
                markerOuterSymbol.setOutline(true);
                markerOuterSymbol.setOutlineSize(0.4);
                markerOuterSymbol.setOutlineColor(ADE.getColor(com.zenvozo.carrymap.sdk.R.color.track_second_marker_color));
                markerSymbolCircles.addLayer(markerOuterSymbol);
                markerSymbolCircles.addLayer(markerOuterSymbol);
                int num = 0;
                for (SearchGroup searchGroup : searchGroups) {
                    if (isCancelled) {
                        return;
                    }
                    SearchData searchData = searchGroup.getSearchData();
                    // Iterating over a copy keeps the loop unaffected if the group's row list
                    // changes while this thread runs.
                    List<DetectRow> detectRows = new ArrayList<>(searchData.getDetectRows());
                    for (final DetectRow detectRow : detectRows) {
                        if (isCancelled) {
                            return;
                        }
                        GeoPoint geoPoint = detectRow.getLabelPoint();
                        // Rows without a label point are skipped without using up an id, so the
                        // ids stay consecutive.
                        if (geoPoint == null) {
                            continue;
                        }
                        final Graphics graphics = new Graphics(MARKER_SEARCH_ID + num++, geoPoint.toGeometry(), markerSymbolCircles);
                        graphics.setClickable(true);
                        // Each graphic is handed over in its own main-thread post; rows already
                        // posted are still delivered even if cancel comes later.
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // A null callback, or any exception the callback throws, is
                                // ignored, so one failing result does not stop later posts.
                                try {
                                if (callback != null) {
                                    callback.onLoaded(graphics, detectRow);
                                }
                                } catch (Exception e) {
                                }
                            }
                        });
                        if (isCancelled) {
                            return;
                        }
                    }

                }
            }
        });

        thread.start();
    }

    public void cancel() {
        this.isCancelled = true;
    }

    public static interface Callback {
        void onLoaded(Graphics graphics, DetectRow detectRow);
    }

}
