/*
 * Drives feature sharing. shareFeature asks the interactor for the available formats,
 * onTypesLoaded hands them to the view, and onShareTypeSelected starts the export for the picked
 * format with this presenter as the callback. On success, progress is hidden and the file goes to
 * navigation; on failure, progress is hidden and an export-failed message is shown. View and
 * navigation are nullable, so callbacks that arrive after detach have no visible effect.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.model.FormatLayerType
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.IShareFeatureNavigation
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.IShareFeatureInteractor

import java.io.File

class ShareFeaturePresenter(val interactor: IShareFeatureInteractor) : IShareFeaturePresenter, IShareFeatureInteractor.ShareFeatureCallback, IShareFeatureInteractor.GetActionsCallback {

    private var navigation: IShareFeatureNavigation? = null

    private var view: IShareFeatureView? = null

    override fun attachView(view: IShareFeatureView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun attachNavigation(navigation: IShareFeatureNavigation) {
        this.navigation = navigation
    }

    override fun detachNavigation() {
        this.navigation = null
    }

    override fun shareFeature() {
        interactor.getShareActions(this)
    }

    override fun onTypesLoaded(types: List<FormatLayerType>) {
        view?.showActions(types)
    }

    override fun onShareTypeSelected(type: FormatLayerType) {
        // Each handled type passes this presenter as the callback, so onFileLoaded or
        // onFileLoadFailed is what ends the progress shown here.
        view?.showShareFeatureProgress()
        when(type) {
            FormatLayerType.SHAPE -> interactor.shareAsShape(this)
            FormatLayerType.GPX -> interactor.shareAsGPX(this)
            FormatLayerType.GPKG -> interactor.shareAsGPKG(this)
            FormatLayerType.KMZ -> interactor.shareAsKMZ(this)
            else -> { /*NOP*/ }
        }
    }

    override fun onFileLoadFailed() {
        view?.hideShareFeatureProgress()
        view?.showInfo(Message(R.string.header_sorry, R.string.msg_export_failed))
    }

    /**
     * Progress is hidden even when navigation is detached, and in that case the file is not
     * shared.
     */
    override fun onFileLoaded(file: File) {
        view?.hideShareFeatureProgress()
        navigation?.shareFeature(file)

    }

}
