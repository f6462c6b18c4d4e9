/*
 * Lists the calls drawer and panel helpers make on their screen: view lookup, the fragment
 * manager, the dispose and keyboard helpers, adding and removing back listeners, rebuilding the
 * options menu and the finishing check.
 */
package com.zenvozo.ade.ui.controll.drawer;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;
import com.zenvozo.carrymap.keyboard.KeyboardUtils;

/**
 * What drawer and panel helpers need from their screen.
 */
public interface IDrawerActivity {

    <T extends View> T findViewById(int id);

    FragmentManager getSupportFragmentManager();

    DisposeHelper getActivityDisposeHelper();

    KeyboardUtils getKeyboardUtils();

    void addBackListener(OnBackListener listener);

    void removeBackListener(OnBackListener listener);

    void invalidateOptionsMenu();

    boolean isFinishing();
}
