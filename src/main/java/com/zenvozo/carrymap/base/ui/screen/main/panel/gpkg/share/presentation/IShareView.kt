package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.core.model.Type
import com.zenvozo.carrymap.sdk.common.TrackCancel
import java.io.File

/**
 * Where a share is shown: the choice of formats, the progress while the file is made, and the
 * share of the file.
 */
interface IShareView {

    /**
     * How the progress is shown while the file is made.
     */
    sealed class ProgressVisibility {
        /** trackCancel, when given, lets the user stop the making of the file. */
        class VISIBLE(val trackCancel: TrackCancel?, val titleRID: Int) : ProgressVisibility()
        object INVISIBLE : ProgressVisibility()
    }

    /**
     * Called once the view is inflated, with the presenter that gets the user's choices.
     */
    fun onFinishInflate(presenter: ISharePresenter)
    /**
     * The formats the user can choose from.
     */
    fun showActions(formats: List<Type>)
    fun showInfo(message: Message)
    fun showShare(file: File)
    fun setShareProgressVisible(visibility: ProgressVisibility)
    fun detach()
}
