/*
 * RecyclerView adapter for attachment image previews. Each row loads its image from the item's
 * downloader and reports clicks to the weakly held handler. Assigning data does not notify the
 * adapter, so the caller has to trigger a refresh.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.IFeatureInfoViewHandler
import com.zenvozo.carrymap.images.R
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.images.view.ImageHolder

import java.lang.ref.WeakReference

class FeatureInfoAttachmentsAdapter: RecyclerView.Adapter<ImageHolder>() {

    var handler: WeakReference<IFeatureInfoViewHandler>? = null
    var data = listOf<ImageItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder.PreviewHolder(parent)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val item = data[position]

        holder.setImage(item.imageDownloader)

        holder.itemView.setOnClickListener {
            handler?.get()?.featureInfoViewAttachmentsItemDidClick(item)
        }

        (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
            // Only the first item has no left margin, so images are spaced from each other but not
            // from the list start. The params are assigned back so the margin also resets on
            // recycled views.
            leftMargin = if (position == 0) {
                0
            } else {
                ADE.getDimensionPixelSize(R.dimen.lst_image_item_margin)
            }

            holder.itemView.layoutParams = this
        }
    }

}
