/*
 * Groups the RID values, drawables, optional directory path and display strings for a screen with
 * a toolbar, a recycler view and list items into one immutable data class, with one nested class
 * per group. A companion property holds one shared instance that starts as null and can be
 * reassigned at any time, so code that reads it must handle the unset case.
 */
package com.zenvozo.carrymap.bookmarks.show

import android.graphics.drawable.Drawable

/**
 * Only the four nullable properties default to null, so activityRIDs, listItemRIDs, mapViewRID and
 * texts must always be passed. Being a data class, copy can change single values and keep the
 * rest.
 */
data class RIDContainer(
    val activityRIDs                                : ActivityRIDs,
    val listItemRIDs                                : ListItemRIDs,
    val mapViewRID                                  : Int,
    val showBookmarksButtonViewRID                  : Int? = null,
    val showBookmarksButtonImageViewRID             : Int? = null,
    val showBookmarksButtonImage                    : Drawable? = null,
    val directoryPath                               : String? = null,
    val texts                                       : Texts) {

    /**
     * Every member is required here: four Int RID values and five non-null drawables, one for each
     * toolbar image.
     */
    data class ActivityRIDs(
        val activityLayoutRID                       : Int,
        val toolbarViewRID                          : Int,
        val recyclerViewRID                         : Int,
        val nothingFoundViewRID                     : Int,
        val searchImage                             : Drawable,
        val deleteImage                             : Drawable,
        val renameImage                             : Drawable,
        val showAllImage                            : Drawable,
        val filterByExtentImage                     : Drawable
    )

    /**
     * actionButtonDrawable is the only nullable member, while bookmarkImage and
     * bookmarkDisabledImage must always be supplied.
     */
    data class ListItemRIDs(
        val listItemLayoutRID                       : Int,
        val imageViewRID                            : Int,
        val textViewRID                             : Int,
        val descriptionTextViewRID                  : Int,
        val actionButtonViewRID                     : Int,
        val actionButtonDrawable                    : Drawable?,
        val bookmarkImage                           : Drawable,
        val bookmarkDisabledImage                   : Drawable
    )

    /**
     * Properties keep their snake_case names as they stand. Some are String and others
     * CharSequence, and only the CharSequence ones can carry styled text.
     */
    data class Texts(
        val header_attention                        : String,
        val bookmark_dlg_btn_ok                     : CharSequence,
        val bookmark_dlg_btn_cancel                 : CharSequence,
        val hint_edit_text_search                   : CharSequence,

        val bookmark_action_rename                  : String,
        val bookmark_action_delete                  : String,

        val bookmark_name                           : String,
        val msg_new_bookmark_name                   : String,
        val msg_same_bookmark_exists                : String,

        val msg_bookmark_can_not_be_saved           : CharSequence,
        val msg_bookmark_can_not_be_removed         : CharSequence,

        val msg_bookmark_saved                      : String,

        val bookmark_description_created             : String,
        val bookmark_description_created_today       : String,
        val bookmark_description_created_yesterday   : String,

        val msg_enter_bookmark_new_name             : CharSequence,

        val menu_btn_filter_by_extent               : CharSequence,
        val menu_btn_show_all                       : CharSequence,
        val menu_btn_search                         : CharSequence
    )

    companion object {
        // A single process-wide slot that stays null until something assigns it. Any later
        // assignment replaces the value for every reader.
        var shared    : RIDContainer? = null
    }
}
