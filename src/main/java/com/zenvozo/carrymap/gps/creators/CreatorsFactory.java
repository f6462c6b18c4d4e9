/*
 * Builds the list of provider creators in a fixed order. When DefaultCreator.UseDefault is off,
 * the external-receiver creator comes first; the default creator is always last.
 */
package com.zenvozo.carrymap.gps.creators;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenvozo.carrymap.gps.Settings;
import com.zenvozo.carrymap.gps.provider.BadElfLocationProvider;
import com.zenvozo.carrymap.gps.provider.ILocationProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The creators of every provider kind the app can use.
 */
public final class CreatorsFactory {

    private CreatorsFactory() {
    }

    public static List<Creator> allCreators() {
        List<Creator> creators = new ArrayList<>();
        // The flag is read on each call, so a change to it applies to the next list that is built.
        if (!DefaultCreator.UseDefault) {
            creators.add(new Creator() {
                @Override
                public ILocationProvider build(Context context, Settings settings, BluetoothDevice badElfDevice) {
                    // With no paired receiver this returns null, which Creator allows for a kind
                    // that can't work here.
                    return badElfDevice == null ? null : new BadElfLocationProvider(context, settings, badElfDevice);
                }
            });
        }
        creators.add(new DefaultCreator());
        return creators;
    }
}
