/*
 * Binds one track-journal row. It looks up its icon, name, checkbox, context-menu button and
 * divider once at construction. Then bind() fills them from a TrackJournalData and wires the click
 * handlers. Callbacks go through a weak reference to the view handler, so a cleared handler
 * silently drops events. Select mode swaps the context-menu button for the checkbox, and checkbox
 * changes write back into the item's isSelected flag.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.MapIconName
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalViewHandler
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData

import java.lang.ref.WeakReference

class TrackJournalItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val itemImg: ImageView = itemView.findViewById(R.id.lst_track_journal_item_img)
    private val itemText: TextView = itemView.findViewById(R.id.lst_tracks_journal_item_text)
    private val showMore: ImageView = itemView.findViewById(R.id.lst_tracks_journal_item_more)
    private val checkBox: CheckBox = itemView.findViewById(R.id.lst_track_journal_item_checkbox)
    private val divider: View = itemView.findViewById(R.id.lst_tracks_journal_item_divider)

    init {
        showMore.setImageDrawable(SimpleIconName.img_action_context_menu.cell())
    }

    fun bind(
        item: TrackJournalData,
        isLast: Boolean,
        selectModeOn: Boolean,
        wViewHandler: WeakReference<ITrackJournalViewHandler>
    ) {
        divider.visibility = if (isLast) View.GONE else View.VISIBLE

        itemImg.setImageDrawable(
            when (item.trackType) {
                TrackJournalData.TrackGeometryType.LINE -> MapIconName.img_map_track_menu_line.cell()
                TrackJournalData.TrackGeometryType.POLYGON -> MapIconName.img_map_track_menu_polygon.cell()
            }
        )
        itemText.text = item.name

        if (selectModeOn) {
            checkBox.visibility = View.VISIBLE
            showMore.visibility = View.GONE
        } else {
            checkBox.visibility = View.GONE
            showMore.visibility = View.VISIBLE
        }

        // Detaching the old listener first stops the isChecked assignment from firing the previous
        // binding's listener, which would change a recycled item's selection and notify the
        // handler.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = item.isSelected
        // isSelected is stored as true only while select mode is on, but the handler always
        // receives the raw isChecked value.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            item.isSelected = isChecked && selectModeOn
            wViewHandler.get()?.onItemSelected(item, isChecked)
        }
        showMore.setOnClickListener { wViewHandler.get()?.onShowMore(item, showMore) }
        itemView.setOnClickListener { if (!selectModeOn) wViewHandler.get()?.onItemClicked(item.guid) }
        // A long click reports onItemClicked in both modes, whereas a plain click is ignored in
        // select mode.
        itemView.setOnLongClickListener {
            wViewHandler.get()?.onItemClicked(item.guid)
            true
        }
    }
}
