package com.zenvozo.ade.ui.controll.drawer.event.change;

import androidx.fragment.app.Fragment;

import com.zenvozo.ade.ui.screen.event.fragment.FragmentEvent;

/**
 * Told which fragment now fills a container of a drawer screen (null when it was removed).
 */
public interface ChangeListener<FirstMenu extends Fragment, SecondMenu extends Fragment> {

    /**
     * Each method serves one container of the drawer screen; the event carries the fragment in it.
     */
    void onChangeFirstMenu(FragmentEvent<?> event);

    void onChangeContent(FragmentEvent<?> event);

    void onChangeSecondMenu(FragmentEvent<?> event);
}
