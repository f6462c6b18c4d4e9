package com.zenvozo.carrymap.mvp.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenvozo.carrymap.mvp.presenter.BasePresenter

/**
 * A recycler row that is the view of its presenter while it shows the presenter's model.
 */
abstract class ViewHolder<P : BasePresenter<*, *>>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var presenter: P
        private set

    /**
     * Shows the presenter's model in this row; the row must be the presenter's view type.
     */
    @Suppress("UNCHECKED_CAST")
    fun bindPresenter(presenter: P) {
        // Set before bindView, so the presenter field is already in place if binding reaches back
        // into this row.
        this.presenter = presenter
        (presenter as BasePresenter<*, Any>).bindView(this)
    }

    fun unbindPresenter() {
        // A row that was never bound has no presenter, so unbinding it does nothing.
        if (this::presenter.isInitialized) presenter.unbindView()
    }
}
