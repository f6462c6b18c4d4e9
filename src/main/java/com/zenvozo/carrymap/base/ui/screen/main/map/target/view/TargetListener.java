/*
 * Lets other code ask whether direction tracking to a target has started.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.target.view;

public interface TargetListener {
    boolean isTargetStarted();
}
