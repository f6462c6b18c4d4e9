/*
 * Keeps one review entity in memory, adds scores to it and persists it through the service. The
 * entity is loaded on first access, and a fresh one is used when the service returns null. Each
 * change is saved before the completion callback runs, because the save helper blocks until its IO
 * job ends.
 */
package com.zenvozo.review.interactor

import com.zenvozo.review.entity.ReviewEntity
import com.zenvozo.review.service.ReviewService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ReviewInteractor : IReviewInteractor {

    private var _entity: ReviewEntity? = null
    val entity: ReviewEntity
        get() {
            if (_entity == null) {
                _entity = loadEntity()
            }
            return _entity!!
        }
    val service = ReviewService()

    private fun loadEntity(): ReviewEntity {
        return service.load() ?: ReviewEntity()
    }

    override fun reviewInteractorAddScore(
        score: Int,
        completion: (ReviewEntity) -> Unit
    ) {
        val entity = entity

        // A null score counts as zero, so adding 3 to a null score stores 3.
        entity.score = (entity.score ?: 0) + score

        saveEntityAsync(entity)
        completion(entity)
    }

    override fun reviewInteractorSaveEntity(entity: ReviewEntity) {
        this._entity = entity
        saveEntityAsync(entity)
    }

    // Persists the entity on the IO dispatcher and waits for the save to finish.
    private fun saveEntityAsync(entity: ReviewEntity): Job =
        runBlocking {
            launch(Dispatchers.IO) {
                service.save(entity)
            }
        }
}
