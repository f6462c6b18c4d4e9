package com.zenvozo.carrymap.base.core.manager.explorer.state;

import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.state.State;

/**
 * State of a map that its dates do not let open now: its start date has not come or it has
 * expired. It only shows the lock; opening the map still goes through the map's own date check,
 * which reports the date.
 */
public class TimeState extends State {

    public TimeState() {
        // 0 gives no message resource, so the lock shows alone.
        super(SimpleIconName.img_catalog_lock_expired.cell(), 0);
    }
}
