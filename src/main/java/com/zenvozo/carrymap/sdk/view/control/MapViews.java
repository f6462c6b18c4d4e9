package com.zenvozo.carrymap.sdk.view.control;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * Finds the map view a control works on.
 */
final class MapViews {

    /**
     * Not instantiable; static lookups only.
     */
    private MapViews() {
    }

    /**
     * The map view above the control, or else the first one in the control's layout.
     */
    static MapView of(View control) {
        // Ancestors are checked first, so a control inside a map view gets that map even when the
        // layout holds several.
        for (ViewParent parent = control.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof MapView) {
                return (MapView) parent;
            }
        }
        // Otherwise a depth-first search from the root is done. The first map view in child order
        // wins, and the result is null if there is none.
        return find(control.getRootView());
    }

    private static MapView find(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
