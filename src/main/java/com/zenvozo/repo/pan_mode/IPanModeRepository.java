package com.zenvozo.repo.pan_mode;

import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager;

/**
 * The map's last pan mode (following the location, navigating, or none), kept across screens.
 */
public interface IPanModeRepository {

    /**
     * PanModeRepository never returns null here; it falls back to NOTHING.
     */
    LocationManager.PanMode getPanMode();
}
