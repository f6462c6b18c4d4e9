/*
 * Holds a list of image items that is replaced as a whole, and gives each row a fixed-size preview
 * holder. Binding a row starts loading that item's image and sends a tap on the row to the current
 * listener.
 */
package com.zenvozo.carrymap.images

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.images.view.ImageHolder

/**
 * A grid of image previews; a tap goes to the listener with the image.
 */
class ImagesAdapter : RecyclerView.Adapter<ImageHolder>() {

    private val items = ArrayList<ImageItem>()
    private var listener: ImageClickListener? = null

    fun setListener(listener: ImageClickListener?) {
        this.listener = listener
    }

    fun clearAndAddAll(images: List<ImageItem>) {
        items.clear()
        items.addAll(images)
        // The whole list is swapped, so every row is refreshed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder =
        ImageHolder.PreviewHolder(parent)

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val item = items[position]
        holder.setImage(item.imageDownloader)
        // The listener is read at tap time, so one set after binding still gets the tap; with none
        // set the tap is dropped.
        holder.itemView.setOnClickListener { listener?.onImageClicked(item) }
    }
}
