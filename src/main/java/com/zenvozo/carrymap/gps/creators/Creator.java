package com.zenvozo.carrymap.gps.creators;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;

/**
 * Builds one kind of location provider.
 */
public abstract class Creator {

    /**
     * @param badElfDevice the paired Bad Elf receiver, or null
     * @return the provider, or null when this kind can't work on this device
     */
    public abstract ILocationProvider build(Context context, Settings settings, BluetoothDevice badElfDevice);
}
