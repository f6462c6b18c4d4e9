package com.zenvozo.review.entity

import java.io.Serializable
import java.util.Calendar

/**
 * What the review flow remembers: the score gathered since the last prompt, when the user was last
 * asked, whether the store review is due, and when the app was first used.
 */
class ReviewEntity(
    var score: Int? = null,
    var lastPreviewPresentDate: Calendar? = null,
    var needsPresetInAppReview: Boolean? = null,
    var installDate: Calendar? = Calendar.getInstance()
) : Serializable
