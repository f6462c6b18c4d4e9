/*
 * Contract for adding to a stored review score and for storing a replacement review entity.
 */
package com.zenvozo.review.interactor

import com.zenvozo.review.entity.ReviewEntity

interface IReviewInteractor {
    fun reviewInteractorAddScore(
        score: Int,
        completion: (reviewEntity: ReviewEntity) -> Unit
    )
    fun reviewInteractorSaveEntity(entity: ReviewEntity)
}
