/*
 * Groups the types for the feature creation panel: startup data passed through the application's
 * object store, drawing and UI-state enums, an accessory for FeatureInfo, and a builder that
 * assembles the presenter. InitData.save stores itself under a fixed key, and extract reads and
 * then removes it, so each saved value is returned at most once. The accessory resolves everything
 * on each call through UIData's weak InfoPanel reference. Its getters therefore return null when
 * that panel is unset or released.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.entity.legendLayerImpl
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.presenter.FeatureCreationPresenter
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.presenter.IFeatureCreationViewHandler
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.router.FeatureCreationRouter
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view.IFeatureCreationView
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view.PanelKeyboardHeightProvider
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.interactor.FeatureInfoInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel
import com.zenvozo.carrymap.controls.Application

import java.lang.ref.WeakReference

class FeatureCreation {
    // -----------------------------------------------------------------------
    // # region Entity
    // -----------------------------------------------------------------------

    // Drawing type: Straight Line / Freehand
    class InitData(
        val storeRow: StoreRow,
        val state: UIState,
        val method: DrawingType = DrawingType.STRAIGHT_LINE
    ) {
        /**
         * Read from storeRow on every access, not cached.
         */
        val legendLayerImpl: LegendLayerImpl?
            get() {
                return this.storeRow.legendLayerImpl
            }

        /**
         * When the context is not the carrymap.controls Application, the save silently does
         * nothing.
         */
        fun save() {
            val application = ADE.getContext() as? Application
            application?.putObject(KEY, this)
        }

        companion object {
            /**
             * With one fixed key, a second save before extract replaces the first.
             */
            private const val KEY = "FeatureCreation.IntentData.KEY"

            fun extract(): InitData? {
                val application = ADE.getContext() as? Application ?: return null
                // The entry is removed right after reading so it cannot be extracted twice;
                // nothing stored, or an object of another type, gives null.
                val stored = application.getObject(KEY, false)
                application.removeObject(KEY)
                return stored as? InitData
            }
        }
    }

    enum class DrawingType {
        STRAIGHT_LINE,
        FREEHAND
    }

    enum class UIState {
        INFO,
        LAYER_SELECT
    }

    // endregion

    // -----------------------------------------------------------------------
    // # region Accessory
    // -----------------------------------------------------------------------

    class Accessory : FeatureInfo.IAccessory {
        /**
         * uiData.infoPanel must be set by the panel's owner before the getters below return
         * anything.
         */
        val uiData = UIData()
        val keyboardHeightProvider = PanelKeyboardHeightProvider(

        )
        override fun getFeatureInfoAccessoryActivity(): Activity? {
            // Returns null when the panel reference is unset or already released.
            return this.uiData.infoPanel?.get()?.castActivity as Activity?
        }
        override fun getFeatureInfoAccessorySource(): FeatureInfo.ISource? {
            // This is the panel's detected row only when that row is a StoreRow; any other row
            // type gives null.
            return this.uiData.storeRow
        }
        override fun getFeatureInfoAccessoryInfoPanel(): InfoPanel? {
            return this.uiData.infoPanel?.get()
        }
        /**
         * Always true, so FeatureInfo treats deleting attachments as supported for feature
         * creation.
         */
        override fun getFeatureInfoAccessoryIsSupportDeleteAttach(): Boolean = true
    }

    // endregion

    // -----------------------------------------------------------------------
    // # region UIData
    // -----------------------------------------------------------------------

    class UIData {
        /**
         * Weak, so the accessory does not keep the panel alive.
         */
        var infoPanel: WeakReference<InfoPanel>? = null

        val storeRow: StoreRow?
            get() {
                return this.infoPanel?.get()?.detectRow as? StoreRow
            }
    }

    // endregion

    // -----------------------------------------------------------------------
    // # region Builder
    // -----------------------------------------------------------------------

    open class Builder {
        fun createViewHandler(view: IFeatureCreationView, accessory: Accessory): IFeatureCreationViewHandler {
            // The presenter gets the accessory at construction; the interactor is the one used by
            // feature info.
            val presenter = FeatureCreationPresenter(accessory)
            val interactor = FeatureInfoInteractor()
            val router = FeatureCreationRouter()
            presenter.setInteractor(interactor)
            // The view is passed weakly, so the presenter does not retain it.
            presenter.setView(WeakReference(view))
            presenter.setRouter(router)
            // The presenter itself is returned as the handler, and the caller owns it.
            return presenter
        }
    }

    // endregion
}
