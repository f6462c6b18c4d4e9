package com.zenvozo.carrymap.base.ui.screen.track_journal.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalViewHandler
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import java.lang.ref.WeakReference

/**
 * La classe [TrackJournalAdapter] è un adapter della [RecyclerView]
 * che fa riferimento agli item presenti in [R.layout.lst_tracks_journal_item].
 */

class TrackJournalAdapter(private val wViewHandler : WeakReference<ITrackJournalViewHandler>) :
RecyclerView.Adapter<TrackJournalItemHolder>(){

    /**
     * Il parametro [_selectModeOn] contiene lo stato della
     * SelectMode.
     */
    private var _selectModeOn = false


    /**
     * Metodo che permette di sapere StatoSelectMode.
     */
    val selectionModeOn : Boolean
        get() = _selectModeOn


    /**
     * La variabile [trackItemsList] è una lista di item,
     * di tipo [TrackJournalData].
     * Di default la lista è vuota.
     */
    private var trackItemsList: List<TrackJournalData> = listOf()


    /**
     * Metodo che si occupa di creare il ViewHolder grazie
     * al [LayoutInflater].
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackJournalItemHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.lst_tracks_journal_item, parent, false)
        return TrackJournalItemHolder(view)
    }


    /**
     * Metodo che ritorna il numero di elementi da inserire
     * nella RecyclerView.
     */
    override fun getItemCount(): Int {
        return trackItemsList.size
    }


    /**
     * Metodo che si occupa di inserire, attraverso la funzione bind,
     * per ogni singolo item, ogni informazione dentro di esso.
     */
    override fun onBindViewHolder(holder: TrackJournalItemHolder, position: Int) {
        val item:TrackJournalData
                = trackItemsList[position]
        //Inserisco i dati del singolo item
        holder.bind(item,position == trackItemsList.lastIndex, _selectModeOn, wViewHandler)
    }

    /**
     * Imposta lo stato di selezione di tutti gli item
     * e lo notifica all'handler della view.
     */
    fun setSelection(isOn : Boolean){

        for (item in trackItemsList) {
            item.isSelected = isOn
        }
        // The handler is held weakly; if it has been collected the items are still marked but
        // nobody is notified.
        wViewHandler.get()?.onSetAllSelected(trackItemsList, isOn)
        // Every row's selection may have changed, so the whole list is redrawn rather than single
        // positions.
        notifyDataSetChanged()
    }

    /**
     * Metodo che permette di impostare lo stato
     * della SelectMode
     */
    fun setSelectMode(isModeOn : Boolean){
        // Every bound row reads this flag in bind, so all rows must be rebound.
        _selectModeOn = isModeOn
        notifyDataSetChanged()
    }

    /**
     * Metodo che si occupa di aggiornare [trackItemsList]
     * dall'esterno della classe, passando una lista
     * di [TrackJournalData].
     */
    fun updateItems(list : List<TrackJournalData>){
        // The list reference is stored as given; rows refresh only through the notify below, not
        // when the caller later changes the list.
        this.trackItemsList = list
        notifyDataSetChanged()
    }

}
