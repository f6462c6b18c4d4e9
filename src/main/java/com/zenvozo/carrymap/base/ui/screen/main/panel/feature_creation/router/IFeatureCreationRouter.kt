package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.router

import android.view.View
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.EditableLayersList
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view.FeatureCreationCoordinatesInput
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.router.IFeatureInfoRouter
import com.zenvozo.carrymap.base.ui.screen.search.ISearchView

/**
 * Where the panel of a feature being created leads.
 */
interface IFeatureCreationRouter : IFeatureInfoRouter {

    /**
     * Shows the layers the feature can be created in over the panel; isUserTap is false when the
     * list opens by itself because the feature has no layer yet.
     */
    fun featureCreationRouterPresentLayersList(
        activity: Activity,
        storeRow: StoreRow,
        initData: FeatureCreation.InitData,
        output: EditableLayersList.IOutput,
        isUserTap: Boolean
    )

    /**
     * Puts the input of typed coordinates into the container; null when it cannot be shown.
     */
    fun featureCreationRouterPresentCoordinatesInput(
        activity: Activity,
        containerView: View,
        output: FeatureCreationCoordinatesInput.IOutput
    ): ISearchView<MainActivity>?
}
