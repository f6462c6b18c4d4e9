package com.zenvozo.carrymap.base.ui.screen.main.map;

import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager;
import com.zenvozo.de_assembly.AssembledControlSet;

/**
 * The controls over the map of the main screen, keyed by the names of their ControlType, above
 * the identify panel. The map screen puts its controls in; the settings take out those the user
 * turned off. Controls standing at the bottom are stacked above the panel.
 */
public class CMControlSet extends AssembledControlSet<SettingsManager> {

    @Override
    public boolean getStickControlsToBottomEnabled() {
        // Always true, so controls at the bottom are stacked above the identify panel instead of
        // under it.
        return true;
    }

    @Override
    protected void setup(SettingsManager settings) {
        // Every control type is checked. A type that the settings turn off loses its control,
        // looked up by enum name.
        for (ControlType type : ControlType.values()) {
            if (!CMControlSetKt.isControlTurnedOn(settings, type)) {
                getConstrainedControls().remove(type.name());
            }
        }
    }
}
