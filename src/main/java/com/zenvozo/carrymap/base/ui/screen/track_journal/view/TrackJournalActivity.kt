package com.zenvozo.carrymap.base.ui.screen.track_journal.view

import android.os.Bundle
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.Activity

@Layout(
    layoutName = "act_tracks_journal",
    toolbarName = "tool_bar"
)
class TrackJournalActivity : Activity(){


    /**
     * Il metodo che segue override è: onCreate.
     * Serve per inizializzare e mettere assieme l'activity in esecuzione;
     * questa serve per contenere [TrackJournalFragment].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = this.supportActionBar

        // supportActionBar is null when no toolbar is installed as action bar, so the up button is
        // only set when one exists.
        if(actionBar != null){
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // Only on first creation; on recreation the restored TrackJournalFragment is kept.
        if (savedInstanceState == null) {
            setFragment()
        }
    }

    /**
     * Funzione che inizializza il [TrackJournalFragment].
     * Questo avviene attraverso il manager che sostituisce il contenuto
     * del container per i fragments predisposto all'interno
     * delle risorse (layout) con il [TrackJournalFragment].
     */
    private fun setFragment() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val frag = TrackJournalFragment()
        // replace, not add, so a fragment already in the container is swapped out instead of
        // stacked; the TAG lets the fragment be looked up later.
        fragmentTransaction.replace(R.id.frg_attachment_container, frag, TrackJournalFragment.TAG)
        fragmentTransaction.commit()
    }

}
