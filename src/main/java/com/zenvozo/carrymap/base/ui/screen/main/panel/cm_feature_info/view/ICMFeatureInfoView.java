package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.view;

import android.view.View;

import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.IFeatureInfoView;

/**
 * The card of an identified feature.
 */
public interface ICMFeatureInfoView extends IFeatureInfoView {

    /**
     * Where typed coordinates are put in while the feature geometry is edited.
     */
    View getCmFeatureInfoViewCoordsInputFrameLayout();
}
