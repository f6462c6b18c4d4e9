package com.zenvozo.ade.ui.screen.event.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.EventObject;

/**
 * A fragment shown in, or removed from, a container of the source screen (null when removed).
 */
public class FragmentEvent<F extends Fragment> extends EventObject {

    private final F fragment;
    private final ViewGroup container;

    /**
     * Both values are stored as given and never checked, so a listener must cope with a null
     * fragment.
     */
    public FragmentEvent(Object source, F fragment, ViewGroup container) {
        super(source);
        this.fragment = fragment;
        this.container = container;
    }

    public F getFragment() {
        return fragment;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
