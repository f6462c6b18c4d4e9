package com.zenvozo.carrymap.controls.core.action;

/**
 * Receiver of a performed {@link Action}. Each action declares its own Handler sub-interface with
 * the callback it calls.
 */
public interface ActionHandler {
}
