package com.zenvozo.carrymap.gps.creators;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;
import com.zenvozo.carrymap.gps.provider.SystemLocationProvider;

/**
 * Builds the provider of the device's own receivers.
 */
public class DefaultCreator extends Creator {

    /**
     * While true only the device's own receivers are offered; the map screen turns it off so an
     * external receiver can take over.
     */
    public static boolean UseDefault = true;

    @Override
    public ILocationProvider build(Context context, Settings settings, BluetoothDevice badElfDevice) {
        // This always builds a provider and ignores the Bad Elf device, so it is the fallback that
        // never returns null.
        return new SystemLocationProvider(context, settings);
    }
}
