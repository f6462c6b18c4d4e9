/*
 * Keeps a duplicate-free list of change listeners and passes each first-menu, content or
 * second-menu event to every listener, in the order they were added. Each fire method walks a copy
 * of the list, so a listener may add or remove listeners during a call without a
 * ConcurrentModificationException. Such changes count from the next fire.
 */
package com.zenvozo.ade.ui.controll.drawer.event.change;

import androidx.fragment.app.Fragment;

import com.zenvozo.ade.ui.screen.event.fragment.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands changes of the drawer screen's fragments to the registered listeners.
 */
public class ChangeGenerator<FirstMenu extends Fragment, SecondMenu extends Fragment> {

    private final List<ChangeListener<FirstMenu, SecondMenu>> listeners = new ArrayList<>();

    public void addListener(ChangeListener<FirstMenu, SecondMenu> listener) {
        // contains compares with equals, so a listener added twice is still called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChangeListener<FirstMenu, SecondMenu> listener) {
        listeners.remove(listener);
    }

    public void fireChangeFirstMenu(FragmentEvent<?> event) {
        for (ChangeListener<FirstMenu, SecondMenu> listener : new ArrayList<>(listeners)) {
            listener.onChangeFirstMenu(event);
        }
    }

    public void fireChangeContent(FragmentEvent<?> event) {
        for (ChangeListener<FirstMenu, SecondMenu> listener : new ArrayList<>(listeners)) {
            listener.onChangeContent(event);
        }
    }

    public void fireChangeSecondMenu(FragmentEvent<?> event) {
        for (ChangeListener<FirstMenu, SecondMenu> listener : new ArrayList<>(listeners)) {
            listener.onChangeSecondMenu(event);
        }
    }
}
