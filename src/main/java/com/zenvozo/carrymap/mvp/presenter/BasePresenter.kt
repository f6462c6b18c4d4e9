package com.zenvozo.carrymap.mvp.presenter

import java.lang.ref.WeakReference

/**
 * A presenter of one model for a view that comes and goes: the view is held weakly between
 * bindView and unbindView, and updateView runs whenever both model and view are there.
 */
abstract class BasePresenter<M : Any, V : Any> {

    private var viewReference: WeakReference<V>? = null

    private var _model: M? = null

    /**
     * Reading the model before one is set throws.
     */
    var model: M
        get() = _model ?: throw IllegalStateException("The presenter has no model yet")
        set(value) {
            _model = value
            // The view is refreshed only when one is bound and still alive.
            if (isSetUp()) updateView()
        }

    /**
     * Fills the bound view from the model.
     */
    abstract fun updateView()

    /**
     * The bound view; null while none is bound or it is gone.
     */
    protected fun view(): V? = viewReference?.get()

    open fun bindView(view: V) {
        viewReference = WeakReference(view)
        // Binding refreshes the view once a model is there.
        if (isSetUp()) updateView()
    }

    open fun unbindView() {
        // Model changes made after this don't reach the old view.
        viewReference = null
    }

    private fun isSetUp(): Boolean = _model != null && view() != null
}
