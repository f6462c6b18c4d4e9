/*
 * Listeners are kept in one ordered list of entries, each tagged with an optional group id. Each
 * fire method forwards one panel event to every listener in the order they were added. Removal
 * works either by listener or by group.
 */
package com.zenvozo.carrymap.controls.ui.panel.event;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the sliding panel's events on to its listeners; listeners added under a group id can be
 * removed together.
 */
public class PanelGenerator {

    private static class Entry {
        final SlidingUpPanelLayout.PanelSlideListener listener;
        final String groupId;

        Entry(SlidingUpPanelLayout.PanelSlideListener listener, String groupId) {
            this.listener = listener;
            this.groupId = groupId;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public void addListener(SlidingUpPanelLayout.PanelSlideListener listener, String groupId) {
        // Duplicates are found by identity. A listener already present keeps its first group id
        // and its place in the list.
        for (Entry entry : entries) {
            if (entry.listener == listener) {
                return;
            }
        }
        entries.add(new Entry(listener, groupId));
    }

    public void removeListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        // The loop walks backwards, so remove(i) shifts only entries that have already been
        // checked.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).listener == listener) {
                entries.remove(i);
            }
        }
    }

    public void removeListenersByGroupId(String groupId) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            String id = entries.get(i).groupId;
            // A null group id matches exactly the entries that were added with a null group.
            if (id == null ? groupId == null : id.equals(groupId)) {
                entries.remove(i);
            }
        }
    }

    /** A copy, so listeners may remove themselves while being told. */
    private List<SlidingUpPanelLayout.PanelSlideListener> listeners() {
        // The copy is taken once per event. A listener added during a fire is not told of that
        // event. A listener removed by an earlier one in the same round is still told.
        List<SlidingUpPanelLayout.PanelSlideListener> list = new ArrayList<>();
        for (Entry entry : entries) {
            list.add(entry.listener);
        }
        return list;
    }

    public void firePanelSlide(View panel, float slideOffset) {
        for (SlidingUpPanelLayout.PanelSlideListener l : listeners()) l.onPanelSlide(panel, slideOffset);
    }

    public void firePanelCollapsed(View panel) {
        for (SlidingUpPanelLayout.PanelSlideListener l : listeners()) l.onPanelCollapsed(panel);
    }

    public void firePanelExpanded(View panel) {
        for (SlidingUpPanelLayout.PanelSlideListener l : listeners()) l.onPanelExpanded(panel);
    }

    public void firePanelAnchored(View panel) {
        for (SlidingUpPanelLayout.PanelSlideListener l : listeners()) l.onPanelAnchored(panel);
    }

    public void firePanelHidden(View panel) {
        for (SlidingUpPanelLayout.PanelSlideListener l : listeners()) l.onPanelHidden(panel);
    }
}
