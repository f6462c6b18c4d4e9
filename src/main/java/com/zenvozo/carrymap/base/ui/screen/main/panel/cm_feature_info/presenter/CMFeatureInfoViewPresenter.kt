package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.presenter

import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.CMFeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.router.ICMFeatureInfoRouter
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.view.ICMFeatureInfoView
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.FeatureInfoPresenter
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.ContentFeatureModel
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

/**
 * Presenter of the card of an identified feature. Edit turns the card of a user feature into a
 * form and starts editing its geometry on the map; Save hands the row to the map to be written,
 * Cancel drops the changes.
 */
class CMFeatureInfoPresenter(private val accessory: CMFeatureInfo.Accessory) :
    FeatureInfoPresenter<ICMFeatureInfoRouter, CMFeatureInfo.Accessory, ICMFeatureInfoView>(),
    ICMFeatureInfoViewHandler {

    override fun getAccessory(): CMFeatureInfo.Accessory = accessory

    private val model: ContentFeatureModel?
        get() = infoPanel?.infoSource?.model

    override fun cmFeatureInfoViewDidLoad() {
        // Coordinates are loaded before the fields.
        reloadCoordinates()
        reload()
    }

    override fun onEditMenuItem() {
        val model = model ?: return
        // A feature without a store row stays read-only, and nothing is sent to the map.
        val storeRow = model.getStoreRow() ?: return
        infoPanel?.logEvent("identify_feature_edit")
        // Read-only is switched off before reload so that the card is drawn as a form.
        model.setReadOnly(false)
        reload()
        DENotification.ACTION_START_DRAW(storeRow).send(activity)
    }

    /**
     * The map writes the row and stops editing its geometry; the card shows the stored values.
     */
    override fun cmFeatureInfoViewSaveDidTap() {
        val model = model ?: return
        val storeRow = model.getStoreRow() ?: return
        clearFocus()
        activity?.keyboardUtils?.hide()
        // Unlike Cancel, the store row goes with the stop.
        DENotification.ACTION_STOP_DRAW(storeRow).send(activity)
        endEditing(model)
    }

    override fun cmFeatureInfoViewCancelDidTap() {
        val activity = activity ?: return
        val model = model ?: return
        clearFocus()
        activity.keyboardUtils.hide()
        getRouter()?.featureInfoRouterPresentCancelQuestion(activity, false) { cancel ->
            if (cancel) {
                // The row's changes are undone first. The stop then carries null, so no row is
                // handed to the map.
                model.getStoreRow()?.undo()
                DENotification.ACTION_STOP_DRAW(null).send(activity)
                endEditing(model)
            }
        }
    }

    /**
     * After the user agrees, the feature is deleted from its layer, the screens showing it are told
     * and the card closes.
     */
    override fun onDeleteMenuItem() {
        val activity = activity ?: return
        val infoPanel = infoPanel ?: return
        val row = infoPanel.detectRow ?: return
        // Only a row whose detectable is a GPKGMapLayer can be deleted; anything else returns
        // without a question.
        val layer = row.detectable as? GPKGMapLayer ?: return
        getRouter()?.cmFeatureInfoRouterPresentDeleteQuestion(activity) { success ->
            if (success) {
                // The same oid is used both to delete the feature and to notify listeners.
                val oid = row.oid
                layer.featureClass.delete(oid)
                DENotification.FEATURE_DID_REMOVE(layer, oid).send(activity)
                // The card closes only after the layer and the listeners are updated.
                infoPanel.deleteFeature()
            }
        }
    }

    private fun endEditing(model: ContentFeatureModel) {
        model.setReadOnly(true)
        // The fields are rebuilt from the model so the card shows its values after a save or an
        // undo.
        model.fields = model.buildFields()
        reload()
    }
}
