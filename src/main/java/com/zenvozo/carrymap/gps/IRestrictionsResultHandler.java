package com.zenvozo.carrymap.gps;

import android.app.Activity;

/**
 * Handles the result of a screen a provider opened to lift a restriction (permission, a switched
 * off receiver, a Bluetooth adapter, ...).
 */
public interface IRestrictionsResultHandler {

    /**
     * Request and result codes as the activity got them back from the screen the provider opened.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode);
}
