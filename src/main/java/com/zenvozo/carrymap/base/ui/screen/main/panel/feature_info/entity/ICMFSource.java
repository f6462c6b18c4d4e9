package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity;

import com.zenvozo.carrymap.sdk.detected.DetectRow;

import java.util.List;

/**
 * A feature of a map file (CMF): shown read-only from its detected row.
 */
public interface ICMFSource {

    DetectRow getCmfSourceDetectRow();

    /**
     * The menu entries the panel offers for this feature.
     */
    List<MenuItem> getMenuItems();
}
