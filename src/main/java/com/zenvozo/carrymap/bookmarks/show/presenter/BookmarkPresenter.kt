/*
 * Binds one bookmark model to a list-row view: its name, a relative creation-date text, and
 * whether the row is enabled. updateView works out isEnable from bookmarkType and pushes all three
 * to the view. Row clicks reach handler only if the last updateView enabled the row, so updateView
 * must run first. Texts and images come from RIDContainer.shared. When that is null, the
 * description falls back to an empty string and no action menu is shown.
 */
package com.zenvozo.carrymap.bookmarks.show.presenter

import com.zenvozo.carrymap.actions.Action
import com.zenvozo.carrymap.actions.DeleteAction
import com.zenvozo.carrymap.actions.RenameAction
import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.bookmarks.show.RIDContainer
import com.zenvozo.carrymap.bookmarks.show.view.BookmarkType
import com.zenvozo.carrymap.bookmarks.show.view.IBookmarkView
import com.zenvozo.carrymap.mvp.presenter.BasePresenter
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.repo.resources.ResourceRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.Years

class BookmarkPresenter(private val resourceRepository: ResourceRepository) : BasePresenter<IBookmark, IBookmarkView>() {

    var bookmarkType: BookmarkType? = null
    var handler: ItemClickListener? = null
    private var isEnable = false


    override fun updateView() {
        view()?.setBookmarkText(model.name ?: "")
        view()?.setBookmarkDescription(humanDate())
        // With a null bookmarkType, isEnable keeps its previous value, which starts as false.
        bookmarkType?.let { type ->
            isEnable = when (type) {
                is BookmarkType.EXTENT -> {
                    // Any missing coordinate becomes NaN, so a bookmark without an extent still
                    // yields a WGS84 envelope. A null extent on the type makes the row disabled.
                    val xmin = this.model.extent?.xmin ?: Double.NaN
                    val ymin = this.model.extent?.ymin ?: Double.NaN
                    val xmax = this.model.extent?.xmax ?: Double.NaN
                    val ymax = this.model.extent?.ymax ?: Double.NaN
                    val extent = Envelope(xmin, ymin, xmax, ymax, SpatialReference.wgs84())
                    (type.extent?.intersects(extent)) ?: false
                }
                is BookmarkType.FEATURE -> true
            }

        }
        view()?.setBookmarkEnable(isEnable)
    }

    // Describes the creation date as "today", "yesterday" or a formatted date
    private fun humanDate(): String {
        val calendar = this.model.creationDate ?: GregorianCalendar()
        val date = calendar.timeInMillis
        val now = Calendar.getInstance().timeInMillis
        // Counts calendar-day boundaries, not 24-hour spans: a bookmark created at 23:50 and
        // viewed at 00:10 the next day gives 1.
        val dayCount = Days.daysBetween(
                DateTime(date).withTimeAtStartOfDay(),
                DateTime(now).withTimeAtStartOfDay()
        ).days
        var description = ""
        SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).setCalendar(this.model.creationDate)

        // Counts only complete years, so a bookmark made 11 months ago gives 0 and uses the short
        // day/month format.
        val yearCount = Years.yearsBetween(
                LocalDate(date),
                LocalDate(now)
        ).years
        // Older than a year shows the full date. The Russian default locale uses dots and other
        // locales use slashes.
        if (yearCount > 0) {
            var sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            if (Locale("ru", "RU") == Locale.getDefault()) {
                sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            }
            // The created text is a format string filled with the date. If the texts are missing
            // it stays empty and the result is an empty string.
            description = RIDContainer.shared?.texts?.bookmark_description_created ?: description
            description = String.format(description, sdf.format(date))
        } else {
            var sdf = SimpleDateFormat("dd/MM", Locale.getDefault())
            if (Locale("ru", "RU") == Locale.getDefault()) {
                sdf = SimpleDateFormat("dd.MM", Locale.getDefault())
            }
            // A creation time at or after now skips the today and yesterday wording and shows the
            // short date.
            if (now > date) {
                when (dayCount) {
                    0 -> {
                        // A missing today text returns the empty description at once.
                        description = RIDContainer.shared?.texts?.bookmark_description_created_today
                                ?: return description
                    }
                    1 -> {
                        description = RIDContainer.shared?.texts?.bookmark_description_created_yesterday
                                ?: return description
                    }
                    else -> {
                        // Two or more days ago but within a year, e.g. five days, shows day and
                        // month only.
                        description = RIDContainer.shared?.texts?.bookmark_description_created ?: description
                        description = String.format(description, sdf.format(date))
                    }
                }
            } else {
                description = RIDContainer.shared?.texts?.bookmark_description_created ?: description
                description = String.format(description, sdf.format(date))
            }
        }

        return description
    }

    fun onActionButtonClicked() {
        // The menu always offers Rename then Delete.
        RIDContainer.shared?.let { shared ->
            val actions = arrayListOf<Action>(
                    RenameAction(
                            shared.texts.bookmark_action_rename,
                            shared.activityRIDs.renameImage
                    ),
                    DeleteAction(
                            shared.texts.bookmark_action_delete,
                            shared.activityRIDs.deleteImage
                    )
            )
            view()?.showActions(actions)
        }
    }

    fun onRenameClicked() {
        handler?.onRenameItem(model)
    }

    fun onDeleteClicked() {
        handler?.onDeleteBookmarkItem(model)
    }

    fun onItemClicked() {
        // Disabled rows, such as extent bookmarks outside the current extent, swallow clicks
        // silently.
        if (isEnable) {
            handler?.onClickItem(model)
        }
    }
}
