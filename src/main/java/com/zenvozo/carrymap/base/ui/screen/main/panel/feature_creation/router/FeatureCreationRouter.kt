/*
 * Opens the creation panel's child screens through the activity's support fragment manager, and
 * both commits allow state loss. The layer list is added over the panel and set up from the store
 * row. The coordinates input replaces the contents of a given container and is returned so the
 * caller can drive it as a search view. Other navigation comes from FeatureInfoRouter.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.router

import android.view.View
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.EditableLayersList
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view.FeatureCreationCoordinatesInput
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.router.FeatureInfoRouter
import com.zenvozo.carrymap.base.ui.screen.search.ISearchView

class FeatureCreationRouter : FeatureInfoRouter(), IFeatureCreationRouter {

    /**
     * The list slides in over the creation panel. The screens it leads to (layer settings, data
     * library) keep the creation data, so the feature is drawn on when the user comes back.
     */
    override fun featureCreationRouterPresentLayersList(
        activity: Activity,
        storeRow: StoreRow,
        initData: FeatureCreation.InitData,
        output: EditableLayersList.IOutput,
        isUserTap: Boolean
    ) {
        val builder = EditableLayersList.Builder()
        // The row's editable layer is preselected, and only layers of the row's geometry type are
        // listed.
        builder.currentLayer = storeRow.editableLayer
        builder.geometryType = storeRow.geometryType
        // TRACK or DEFAULT depends on whether the row is creating a track.
        builder.type = if (storeRow.isTrackCreating) EditableLayersList.TRACK else EditableLayersList.DEFAULT
        // The intent is ignored; only initData.save() runs before a screen opens from the list.
        builder.intentUpgrade = { initData.save() }
        val fragment = builder.createView(output).editableLayersListFragment
        val transaction = activity.supportFragmentManager.beginTransaction()
        // Only a user tap slides the list in; when it opens by itself it appears without
        // animation.
        if (isUserTap) {
            transaction.setCustomAnimations(
                com.zenvozo.ade.R.anim.act_slide_in_right,
                com.zenvozo.ade.R.anim.act_slide_out_right
            )
        }
        // Uses add rather than replace, so the creation panel stays underneath the list.
        transaction.add(R.id.featureCreationViewFragmentFrame, fragment).commitAllowingStateLoss()
    }

    override fun featureCreationRouterPresentCoordinatesInput(
        activity: Activity,
        containerView: View,
        output: FeatureCreationCoordinatesInput.IOutput
    ): ISearchView<MainActivity>? {
        // Replacing needs a container id, so a view without one shows nothing and returns null.
        if (containerView.id == View.NO_ID) return null
        val input = FeatureCreationCoordinatesInput()
        input.output = output
        activity.supportFragmentManager.beginTransaction()
            .replace(containerView.id, input)
            .commitAllowingStateLoss()
        // The fragment is returned before its view exists; its searchBar stays null until it is
        // laid out, so earlier calls have no effect.
        return input
    }
}
