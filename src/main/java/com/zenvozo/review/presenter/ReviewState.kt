/*
 * Score and day thresholds that the review presenter checks.
 */
package com.zenvozo.review.presenter

internal data class ReviewState(
    val requiredScore: Int,
    val scoresAfterLikeLeft: Int,
    val minimumDaysLeftFromPresent: Int,
    val minimumDaysLeftFromInstall: Int
)
