/*
 * Presenter of a share view: binds it, releases it, handles the chosen format.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.zenvozo.carrymap.base.core.model.Type

interface ISharePresenter {
    fun viewDidLoad(view: IShareView)
    fun detachView()
    fun onShareTypeSelected(type: Type)
}
