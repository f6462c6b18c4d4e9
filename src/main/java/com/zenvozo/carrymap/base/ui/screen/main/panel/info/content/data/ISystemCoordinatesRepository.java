package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.data;

import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.SystemCoordinateData;

/**
 * The coordinate system the user chose for showing coordinates.
 */
public interface ISystemCoordinatesRepository {

    /**
     * The coordinate system to format shown coordinates in.
     */
    SystemCoordinateData getSystemCoordinate();
}
