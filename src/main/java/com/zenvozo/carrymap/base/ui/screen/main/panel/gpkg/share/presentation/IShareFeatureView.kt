/*
 * View contract for sharing: it receives the presenter through onFinishInflate, lists formats to
 * choose from, toggles export progress and shows messages.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.core.model.FormatLayerType

interface IShareFeatureView {

    fun onFinishInflate(presenter: IShareFeaturePresenter)

    fun showActions(formats: List<FormatLayerType>)

    fun showShareFeatureProgress()
    fun hideShareFeatureProgress()

    fun showInfo(message: Message)
}
