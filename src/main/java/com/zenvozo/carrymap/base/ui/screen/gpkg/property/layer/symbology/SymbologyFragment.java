package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.symbology;

/**
 * A fragment of the symbology screen: it writes its changes to the layer when asked.
 */
public interface SymbologyFragment {

    /**
     * Called from SymbologyActivity.finish, before the result is set.
     */
    void onSave();
}
