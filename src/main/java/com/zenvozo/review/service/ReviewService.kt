/*
 * Saves and restores a ReviewEntity field by field in a private preferences file, reached through
 * the ADE context on each access. Nullable fields are written when set and removed when null, so
 * load can tell a missing value from a stored zero or false. Dates are kept as epoch milliseconds
 * and rebuilt as Calendars.
 */
package com.zenvozo.review.service

import android.content.Context
import android.content.SharedPreferences
import com.zenvozo.ade.core.ADE
import com.zenvozo.review.entity.ReviewEntity
import java.util.Calendar

/**
 * Keeps the review entity in the app's preferences.
 */
class ReviewService {

    private val preferences: SharedPreferences
        get() = ADE.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The saved entity, or null when none was saved yet.
     */
    fun load(): ReviewEntity? {
        val preferences = preferences
        // The install date is written on every save, so its absence means no entity was saved yet.
        if (!preferences.contains(KEY_INSTALL_DATE)) return null
        return ReviewEntity(
            score = if (preferences.contains(KEY_SCORE)) preferences.getInt(KEY_SCORE, 0) else null,
            lastPreviewPresentDate = preferences.getCalendar(KEY_LAST_PRESENT_DATE),
            needsPresetInAppReview = if (preferences.contains(KEY_NEEDS_IN_APP_REVIEW)) {
                preferences.getBoolean(KEY_NEEDS_IN_APP_REVIEW, false)
            } else {
                null
            },
            installDate = preferences.getCalendar(KEY_INSTALL_DATE)
        )
    }

    fun save(entity: ReviewEntity) {
        val editor = preferences.edit()
        entity.score?.let { editor.putInt(KEY_SCORE, it) } ?: editor.remove(KEY_SCORE)
        entity.needsPresetInAppReview?.let { editor.putBoolean(KEY_NEEDS_IN_APP_REVIEW, it) }
            ?: editor.remove(KEY_NEEDS_IN_APP_REVIEW)
        entity.lastPreviewPresentDate?.let { editor.putLong(KEY_LAST_PRESENT_DATE, it.timeInMillis) }
            ?: editor.remove(KEY_LAST_PRESENT_DATE)
        // A null install date is replaced by the current time, which keeps the key present for the
        // check in load.
        editor.putLong(KEY_INSTALL_DATE, (entity.installDate ?: Calendar.getInstance()).timeInMillis)
        editor.apply()
    }

    private fun SharedPreferences.getCalendar(key: String): Calendar? {
        if (!contains(key)) return null
        // The 0L default is not reached, because contains was checked just before.
        return Calendar.getInstance().apply { timeInMillis = getLong(key, 0L) }
    }

    private companion object {
        const val PREFERENCES_NAME = "review_preferences"
        const val KEY_SCORE = "score"
        const val KEY_LAST_PRESENT_DATE = "last_present_date"
        const val KEY_NEEDS_IN_APP_REVIEW = "needs_in_app_review"
        const val KEY_INSTALL_DATE = "install_date"
    }
}
