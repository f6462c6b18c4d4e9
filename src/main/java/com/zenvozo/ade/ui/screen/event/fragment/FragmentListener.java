/*
 * Receives the fragments a screen shows in, or removes from, its containers.
 */
package com.zenvozo.ade.ui.screen.event.fragment;

public interface FragmentListener {

    void onShowFragment(FragmentEvent event);

    void onHideFragment(FragmentEvent event);
}
