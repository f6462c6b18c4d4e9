package com.zenvozo.carrymap.mvp

import androidx.recyclerview.widget.RecyclerView
import com.zenvozo.carrymap.mvp.presenter.BasePresenter
import com.zenvozo.carrymap.mvp.view.ViewHolder

/**
 * A recycler adapter that keeps one presenter per model (by model id) and binds it to the row
 * that shows the model.
 */
abstract class RecyclerListAdapter<M : Any, P : BasePresenter<M, *>, VH : ViewHolder<P>> : RecyclerView.Adapter<VH>() {

    private val models = ArrayList<M>()

    /**
     * Keyed by model id, so models sharing an id share one presenter. Presenters outlive the rows
     * they were bound to.
     */
    protected val presenters = LinkedHashMap<Any, P>()

    protected abstract fun createPresenter(model: M): P

    protected abstract fun getModelId(model: M): Any

    /**
     * Shows the models in place of the ones before; their presenters are made anew.
     */
    fun clearAndAddAll(data: Collection<M>) {
        models.clear()
        // The old presenters go with the old models; each model gets a fresh one at its first
        // bind.
        presenters.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = models.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindPresenter(getPresenter(models[position]))
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        // Unbound on recycling, so a presenter no longer drives a row that will show another
        // model.
        holder.unbindPresenter()
    }

    private fun getPresenter(model: M): P {
        val id = getModelId(model)
        // Made on the first bind of a model and reused after that.
        return presenters[id] ?: createPresenter(model).also { presenters[id] = it }
    }
}
