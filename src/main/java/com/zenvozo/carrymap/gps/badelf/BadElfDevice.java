package com.zenvozo.carrymap.gps.badelf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Finds a paired Bad Elf GPS receiver.
 */
public final class BadElfDevice {

    /**
     * Bad Elf receivers announce themselves with names starting with this.
     */
    public static final String NAME_PREFIX = "Bad Elf";

    private BadElfDevice() {
    }

    /**
     * @return the first paired Bad Elf receiver, or null when there is none or Bluetooth can't be
     * read.
     */
    @SuppressLint("MissingPermission")
    public static BluetoothDevice getBadElfDevice(Context context) {
        if (context == null) {
            return null;
        }
        // From Android 12 on, bonded devices can be read only with BLUETOOTH_CONNECT granted.
        // Without it no device is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Any failure while reading the adapter ends in null rather than an exception.
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            if (adapter == null || !adapter.isEnabled()) {
                return null;
            }
            // The first match in the bonded set wins. The set has no defined order, so with two
            // Bad Elf receivers either may be chosen.
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                String name = device.getName();
                if (name != null && name.startsWith(NAME_PREFIX)) {
                    return device;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
