/*
 * Supplies the rows of a DELineMenu list to a RecyclerView. onCreateViewHolder inflates one row
 * layout, and Holder looks up its container, image and caption views once. onBindViewHolder then
 * styles the row from the shared UIData, using the item's image, its caption, the layout params
 * for its position and the menu direction. Taps go from the row's listener to the holder's block,
 * then to the adapter's click with the bound item.
 */
package com.zenvozo.carrymap.controls

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

class DELineMenuAdapter<TSerializable : Serializable>
    : RecyclerView.Adapter<DELineMenuAdapter.Holder> {

    class Holder : RecyclerView.ViewHolder {

        val contentView: RelativeLayout
        val imageView: ImageView
        val textView: TextView


        /**
         * This runs after super(itemView), so itemView is already set when the views are looked
         * up.
         */
        init {

            this.contentView =
                itemView.findViewById(R.id.frg_line_menu_item_content)
            this.imageView =
                itemView.findViewById(R.id.frg_line_menu_item_img)
            this.textView =
                itemView.findViewById(R.id.frg_line_menu_item_txt)

        }

        /**
         * This is null until the first bind, and a tap before then does nothing.
         */
        var block: (() -> Unit)? = null


        constructor(itemView: View) : super(itemView) {

            itemView.setOnClickListener {

                (this.block ?: { })()

            }

        }

    }

    /**
     * This is built once from the constructor's list, and both getItemCount and onBindViewHolder
     * read its items.
     */
    val data: DELineMenu.UIData<TSerializable>

    var click: ((DELineMenu.Item<TSerializable>) -> Unit)? = null


    constructor(items: List<DELineMenu.Item<TSerializable>>) : super() {

        this.data =
            DELineMenu.UIData(items)

    }

    override fun getItemCount(): Int {

        return data.items.size

    }

    override fun onBindViewHolder(
        holder: Holder,
        position: Int
    ) {

        val item = this.data.items[position]

        item.imageSource.setup(holder.imageView)

        holder.textView.text = item.caption

        val textLayoutParams =
            this.data.textLayoutParams

        // The row index and the total count are passed, so the container's params can depend on
        // where the row sits in the list.
        holder.contentView.layoutParams =
            this.data.getContentLayoutParams(position, this.data.items.size)

        holder.imageView.layoutParams =
            this.data.imageLayoutParams(item)

        holder.textView.layoutParams = textLayoutParams

        // When the caption is empty the text view is collapsed, so the row shows only its image.
        holder.textView.visibility = if (item.caption.length > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // For LEFT and RIGHT the text is start-aligned and centred by gravity, while TOP and
        // BOTTOM only centre-align it.
        when (this.data.direction) {
            DELineMenu.Direction.LEFT,
            DELineMenu.Direction.RIGHT -> {

                holder.textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                holder.textView.gravity = Gravity.CENTER

            }
            DELineMenu.Direction.TOP,
            DELineMenu.Direction.BOTTOM -> {

                holder.textView.textAlignment = View.TEXT_ALIGNMENT_CENTER

            }
        }

        // This is replaced on every bind, so a recycled holder reports the item it currently
        // shows. If click is unset the tap is ignored.
        holder.block = {

            (this.click ?: { })(item)

        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): Holder {

        // attachToRoot is false because the RecyclerView adds the row itself.
        val view =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.frg_line_menu_item, parent, false)

        return Holder(view)

    }


}
