package com.zenvozo.carrymap.controls.ui.panel;

import com.zenvozo.ade.ui.controll.drawer.IDrawerActivity;

/**
 * Panel helper of the map screen, whose collapsed panel height may be set in pixels through
 * {@link #customDefaultPanelSize}.
 */
public class StatePanelHelper extends PanelHelper {

    public StatePanelHelper(IDrawerActivity activity, int panelId, int contentFrameId) {
        super(activity, panelId, contentFrameId);
    }

    @Override
    public float getHidePanelSize() {
        // Without a custom size the helper's default collapsed size is used.
        return customDefaultPanelSize != null ? customDefaultPanelSize : super.getHidePanelSize();
    }
}
