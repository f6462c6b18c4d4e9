package com.zenvozo.carrymap.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A part of a screen with its own views, driven by the fragment or activity it lives in through
 * the same lifecycle steps.
 */
public interface ILifecycleView {

    /**
     * Receives the root view that this part finds its own child views in.
     */
    void onFindViews(View view);

    void onSetListeners();

    void onResume();

    void onPause();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onDestroyView();
}
