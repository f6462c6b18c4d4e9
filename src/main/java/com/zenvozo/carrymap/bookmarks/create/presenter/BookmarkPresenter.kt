/*
 * Runs the add-bookmark dialog. It suggests a name, shows the input dialog, and on confirm checks
 * for a name clash. It then builds an extent or feature bookmark stamped with the current time,
 * saves it through the interactor, and reports the result on the view. Every view call goes
 * through view()?, so it is skipped when no view is attached.
 */
package com.zenvozo.carrymap.bookmarks.create.presenter

import com.zenvozo.carrymap.bookmarks.create.interactor.BookmarkNameInteractor
import com.zenvozo.carrymap.bookmarks.create.model.Bookmark
import com.zenvozo.carrymap.bookmarks.create.model.BookmarkExtent
import com.zenvozo.carrymap.bookmarks.create.model.FeatureBookmark
import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.bookmarks.create.view.IBookmarksView
import com.zenvozo.carrymap.bookmarks.show.RIDContainer
import com.zenvozo.carrymap.bookmarks.show.view.BookmarkType
import com.zenvozo.carrymap.mvp.presenter.BasePresenter
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.repo.resources.ResourceRepository
import java.util.GregorianCalendar
import java.util.UUID

class BookmarkPresenter(
    val bookmarkNameInteractor: BookmarkNameInteractor,
    val resourceRepository: ResourceRepository
)
    : BasePresenter<Void, IBookmarksView>(), IBookmarksPresenter {

    override fun updateView() {}

    override fun onAddBookmarkClicked(bookmarkType: BookmarkType) {
        // For a feature, its own name is preferred and the generated name is used only when
        // featureName is null. For an extent, the generated name is always used.
        val newBookmarkName = when (bookmarkType) {
            is BookmarkType.EXTENT -> bookmarkNameInteractor.getBookmarkName()
            is BookmarkType.FEATURE -> bookmarkType.featureName ?: bookmarkNameInteractor.getBookmarkName()
        }
        // The title falls back to an empty string when the shared texts are missing.
        view()?.showDialog(
            RIDContainer.shared?.texts?.msg_new_bookmark_name ?: "",
            newBookmarkName,
            object : IBookmarksView.Callback {
                override fun onPositiveButtonClicked(
                    newName: String,
                    scale: Double?,
                    centerPoint: GeoPoint?,
                    extent: BookmarkExtent?
                ) {
                    // The dialog is hidden only when there is no clash, so after a clash it stays
                    // open for another name.
                    var bookmarkHasConflict = bookmarkNameInteractor.hasConflict(newName)
                    if (!bookmarkHasConflict) {
                        view()?.hideInputDialog()
                        // One calendar instance serves as both creation and modification date, so
                        // both hold the same moment and the same object.
                        val calendar = GregorianCalendar()
                        val bookmark: IBookmark = when (bookmarkType) {
                            is BookmarkType.EXTENT -> {
                                // Each extent bookmark gets a fresh random UUID. Scale, center
                                // point and extent are stored as passed, and any of them may be
                                // null.
                                Bookmark(
                                    newName,
                                    UUID.randomUUID().toString(),
                                    calendar,
                                    calendar,
                                    scale,
                                    centerPoint,
                                    extent
                                )
                            }
                            is BookmarkType.FEATURE -> {
                                // Feature bookmarks need a center point; nothing is saved without one
                                centerPoint ?: return
                                // The point is projected to WGS84, and !! throws if the projection
                                // returns null. objectGUID is null, so the guid is random.
                                FeatureBookmark(centerPoint.castToProjection(SpatialReference.wgs84())!!, newName, scale, null)
                                    .also {
                                        // The dates are body properties rather than constructor
                                        // parameters, so they have to be set after construction.
                                        it.creationDate = calendar
                                        it.modificationDate = calendar
                                    }
                            }
                        }
                        // The save can still report false after the conflict check passes. In that
                        // case the same message as for a clash is shown.
                        val bookmarkHasSaved = bookmarkNameInteractor.saveBookmark(bookmark)
                        if (bookmarkHasSaved) {
                            // The saved-message text is a format pattern, and newName is its
                            // single argument.
                            view()?.showToast(
                                String.format(
                                    RIDContainer.shared?.texts?.msg_bookmark_saved ?: "",
                                    newName
                                )
                            )
                            // The menu is hidden before the view is told that saving succeeded.
                            view()?.hideMenu()
                            view()?.handleSuccessfulBookmarkSaving()
                        } else {
                            view()?.showMessage(
                                RIDContainer.shared?.texts?.header_attention,
                                RIDContainer.shared?.texts?.msg_same_bookmark_exists
                            )
                        }
                    } else {
                        view()?.showMessage(
                            RIDContainer.shared?.texts?.header_attention,
                            RIDContainer.shared?.texts?.msg_same_bookmark_exists
                        )
                    }
                }

                override fun onCancelButtonClicked() {
                    // Cancelling only hides the dialog, and nothing is saved.
                    view()?.hideInputDialog()
                }
            }
        )
    }

}
