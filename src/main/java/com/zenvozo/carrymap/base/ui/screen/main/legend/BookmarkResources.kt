/*
 * Builds the RIDContainer the bookmarks module needs from this app's layouts, view ids, images and
 * strings. Every string is read through the given context at call time, so a container keeps the
 * texts in the language of that context at that moment. The search image comes from ContextCompat,
 * and the other images come from SimpleIconName in cell or legend form. The disabled bookmark
 * image is the same icon drawn with IconStyle.DISABLED.
 */
package com.zenvozo.carrymap.base.ui.screen.main.legend

import android.content.Context
import androidx.core.content.ContextCompat
import com.zenvozo.carrymap.R
import com.zenvozo.carrymap.base.core.IconStyle
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.bookmarks.show.RIDContainer

/**
 * The map screen's layouts, images and texts handed to the bookmarks module, which reads them from
 * [RIDContainer.shared]: the list screen, its rows, and the show-bookmarks row of the legend.
 */
object BookmarkResources {

    /**
     * JvmStatic lets Java call BookmarkResources.create(context) directly. Each call builds a new
     * container, loading the drawables and strings again. The !! throws if the search drawable
     * cannot be loaded.
     */
    @JvmStatic
    fun create(context: Context): RIDContainer = RIDContainer(
        activityRIDs = RIDContainer.ActivityRIDs(
            activityLayoutRID = R.layout.act_bookmarks,
            toolbarViewRID = R.id.act_bookmarks_tool_bar,
            recyclerViewRID = R.id.act_bookmarks_lst_content,
            nothingFoundViewRID = R.id.act_bookmarks_txt_nothing_found,
            searchImage = ContextCompat.getDrawable(context, R.drawable.btn_menu_search)!!,
            deleteImage = SimpleIconName.img_action_delete.cell(),
            renameImage = SimpleIconName.img_action_rename.cell(),
            showAllImage = SimpleIconName.img_bookmarks_show_all.cell(),
            filterByExtentImage = SimpleIconName.img_bookmarks_show_available.cell()
        ),
        listItemRIDs = RIDContainer.ListItemRIDs(
            listItemLayoutRID = R.layout.lst_bookmark_item,
            imageViewRID = R.id.lst_bookmark_item_img,
            textViewRID = R.id.lst_bookmark_item_txt_name,
            descriptionTextViewRID = R.id.lst_bookmark_item_txt_description,
            actionButtonViewRID = R.id.lst_bookmark_item_btn_action,
            actionButtonDrawable = SimpleIconName.img_action_context_menu.cell(),
            bookmarkImage = SimpleIconName.img_bookmarks_on.cell(),
            bookmarkDisabledImage = SimpleIconName.img_bookmarks_on.cell(IconStyle.DISABLED)
        ),
        mapViewRID = R.id.frg_map_map_view,
        showBookmarksButtonViewRID = R.id.frg_legend_bookmarks,
        showBookmarksButtonImageViewRID = R.id.frg_legend_image_bookmarks,
        showBookmarksButtonImage = SimpleIconName.img_bookmarks_on.legend(),
        texts = RIDContainer.Texts(
            header_attention = context.getString(R.string.header_attention),
            bookmark_dlg_btn_ok = context.getString(R.string.dlg_btn_ok),
            bookmark_dlg_btn_cancel = context.getString(R.string.dlg_btn_cancel),
            hint_edit_text_search = context.getString(R.string.hint_edit_text_search),
            bookmark_action_rename = context.getString(R.string.action_rename),
            bookmark_action_delete = context.getString(R.string.action_delete),
            bookmark_name = context.getString(R.string.bookmark_name),
            msg_new_bookmark_name = context.getString(R.string.msg_new_bookmark_name),
            msg_same_bookmark_exists = context.getString(R.string.msg_same_bookmark_exists),
            msg_bookmark_can_not_be_saved = context.getString(R.string.msg_bookmark_can_not_be_saved),
            msg_bookmark_can_not_be_removed = context.getString(R.string.msg_bookmark_can_not_be_removed),
            msg_bookmark_saved = context.getString(R.string.msg_bookmark_saved),
            bookmark_description_created = context.getString(R.string.bookmark_description_created),
            bookmark_description_created_today = context.getString(R.string.bookmark_description_created_today),
            bookmark_description_created_yesterday = context.getString(R.string.bookmark_description_created_yesterday),
            msg_enter_bookmark_new_name = context.getString(R.string.msg_enter_bookmark_new_name),
            menu_btn_filter_by_extent = context.getString(R.string.menu_btn_filter_by_extent),
            menu_btn_show_all = context.getString(R.string.menu_btn_show_all),
            menu_btn_search = context.getString(R.string.menu_btn_search)
        )
    )
}
