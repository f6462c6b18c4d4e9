package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info

import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.entity.CarryMapSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.presenter.CMFeatureInfoPresenter
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.presenter.ICMFeatureInfoViewHandler
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.router.CMFeatureInfoRouter
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.view.ICMFeatureInfoView
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.interactor.FeatureInfoInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel
import java.lang.ref.WeakReference

/**
 * The card of an identified feature: a map file feature is shown read-only, a user feature can be
 * edited in place.
 */
class CMFeatureInfo {

    class Accessory : FeatureInfo.IAccessory {
        /** Held weakly so the card does not keep its page alive. */
        var infoPanel: WeakReference<InfoPanel>? = null

        /**
         * This returns null once the panel is collected or when its castActivity is not this app's
         * Activity.
         */
        override fun getFeatureInfoAccessoryActivity(): Activity? = infoPanel?.get()?.castActivity as? Activity

        override fun getFeatureInfoAccessorySource(): FeatureInfo.ISource? = infoPanel?.get()?.infoSource

        override fun getFeatureInfoAccessoryInfoPanel(): InfoPanel? = infoPanel?.get()

        /** Only the attachments of a user feature may be deleted. */
        override fun getFeatureInfoAccessoryIsSupportDeleteAttach(): Boolean =
            infoPanel?.get()?.infoSource is CarryMapSource.User
    }

    class Builder {
        /**
         * The presenter holds the view weakly, so it does not keep the view alive.
         */
        fun createViewHandler(view: ICMFeatureInfoView, accessory: Accessory): ICMFeatureInfoViewHandler {
            // The interactor, view and router are all set before the handler is handed out.
            val presenter = CMFeatureInfoPresenter(accessory)
            presenter.setInteractor(FeatureInfoInteractor())
            presenter.setView(WeakReference(view))
            presenter.setRouter(CMFeatureInfoRouter())
            return presenter
        }
    }
}
