package com.zenvozo.carrymap.base.core.manager.gpkg;

import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow;

/**
 * Hears the editing of a feature's geometry on the map.
 */
public interface FeatureListener {

    /**
     * The drawing of the feature began; its geometry comes later, with onStopDraw.
     */
    void onStartDraw();

    /**
     * The drawing ended.
     *
     * @param isEditingRequired true when the feature still needs its attributes filled in
     * @param featureRow        the feature with its new geometry; null when nothing is to be saved
     */
    void onStopDraw(boolean isEditingRequired, StoreRow featureRow);

    /** The last vertex was taken back. */
    void onUndoFeature();
}
