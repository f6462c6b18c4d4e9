package com.zenvozo.carrymap.firebase;

/**
 * Usage event log as the converter screen reports to it.
 */
public interface ILog {

    /**
     * The event name as the converter screen reports it.
     */
    void logEvent(String event);
}
