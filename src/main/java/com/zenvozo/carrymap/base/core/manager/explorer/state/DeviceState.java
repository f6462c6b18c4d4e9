package com.zenvozo.carrymap.base.core.manager.explorer.state;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.state.State;

/**
 * State of a map bound to another device. It only shows the lock; opening the map still goes
 * through the map's own device check.
 */
public class DeviceState extends State {

    public DeviceState() {
        // The lock icon goes with the invalid device message.
        super(SimpleIconName.img_catalog_lock_device.cell(), R.string.msg_invalid_device_id);
    }
}
