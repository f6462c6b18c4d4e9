package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view;

import android.view.View;

import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.IFeatureInfoView;

/**
 * The panel of a feature being created.
 */
public interface IFeatureCreationView extends IFeatureInfoView {

    /**
     * Where typed coordinates are put in.
     */
    View getFeatureCreationViewFrameLayout();

    /**
     * Disabled, the panel takes no touches, e.g. while the layer list is shown over it.
     */
    void featureCreationViewSetUserInteractionEnabled(boolean enabled);
}
