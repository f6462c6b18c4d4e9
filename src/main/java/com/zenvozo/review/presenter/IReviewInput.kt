/*
 * Reports a score gain and whether the review flow may start.
 */
package com.zenvozo.review.presenter

interface IReviewInput {
    fun reviewInputAddScore(score: Int, canStartReviewFlow: Boolean)
}
