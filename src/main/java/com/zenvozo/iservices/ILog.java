package com.zenvozo.iservices;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Usage event log of a screen; it travels between screens in intents.
 */
public interface ILog extends Serializable {

    /**
     * A Context cannot travel in the serialized log, so it is handed in here.
     */
    void build(Context context);

    void logEvent(String event);

    void logEvent(String event, Bundle values);
}
