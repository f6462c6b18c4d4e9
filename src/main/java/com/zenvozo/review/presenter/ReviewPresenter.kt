/*
 * Decides when to ask the user whether they like the app, and which store review to open. A score
 * gain goes through the interactor, whose completion passes the updated entity to handleEntity.
 * handleEntity checks the score threshold and the day limits. It then either shows the like
 * question or, after a yes answer, opens the store review that matches appSource. Router and
 * interactor are set after construction, and calls through them are skipped while they are null.
 */
package com.zenvozo.review.presenter

import com.zenvozo.ade.core.ADE
import com.zenvozo.review.entity.AppSource
import com.zenvozo.review.entity.ReviewEntity
import com.zenvozo.review.interactor.IReviewInteractor
import com.zenvozo.review.router.IReviewRouter
import com.zenvozo.web_utils.util.WebUtils

import java.util.Calendar

internal class ReviewPresenter(
    val state: ReviewState,
    private val appSource: AppSource,
    val doOnAnswer: (
        Boolean
    ) -> Unit
) : IReviewInput {

    /**
     * Set once the like question is shown. While true, this instance shows neither the question
     * nor the store review again.
     */
    private var didPresent = false

    var router: IReviewRouter? = null
    var interactor: IReviewInteractor? = null

    override fun reviewInputAddScore(score: Int, canStartReviewFlow: Boolean) {
        interactor?.reviewInteractorAddScore(score) {
            if (canStartReviewFlow) {
                handleEntity(it)
            }
        }
    }

    internal fun handleEntity(entity: ReviewEntity) {
            if ((entity.score ?: 0) < state.requiredScore) {
                return
            }

            if (checkLaunchingConditions(entity)) {
                if (entity.needsPresetInAppReview == true) {
                    if (didPresent) {
                        return
                    }
                    // When offline, nothing changes and the entity keeps its flag, so the review
                    // is tried again on a later qualifying gain.
                    if (WebUtils.isOnline(ADE.getContext())){
                        // Resetting the score and stamping the date restart both the score
                        // threshold and the wait since the last prompt.
                        entity.score = 0
                        entity.lastPreviewPresentDate = Calendar.getInstance()
                        entity.needsPresetInAppReview = false

                        interactor?.reviewInteractorSaveEntity(entity)

                        when (appSource) {
                            AppSource.RU_STORE -> router?.reviewRouterPresentRuStoreReview()
                            AppSource.GOOGLE_PLAY -> router?.reviewRouterPresentGooglePlayReview()
                            AppSource.HUAWEI_APP_GALLERY -> router?.reviewRouterPresentAppGalleryReview()
                            AppSource.UNKNOWN -> router?.reviewRouterPresentGooglePlayReview()
                        }
                    }
                } else {
                    presentLikeQuestion(entity)
                }
            }
    }

    private fun presentLikeQuestion(reviewEntity: ReviewEntity) {
        if (didPresent) {
            return
        }
        didPresent = true
        router?.reviewRouterPresentLikeQuestion { answeredYes ->
            if (answeredYes) {
                reviewEntity.needsPresetInAppReview = true
                // The score is set to scoresAfterLikeLeft rather than 0. For example, with
                // requiredScore 10 and scoresAfterLikeLeft 10, the next gain already passes the
                // threshold.
                reviewEntity.score = state.scoresAfterLikeLeft
                interactor?.reviewInteractorSaveEntity(reviewEntity)

                doOnAnswer(true)
            } else {
                reviewEntity.score = 0
                reviewEntity.lastPreviewPresentDate = Calendar.getInstance()
                interactor?.reviewInteractorSaveEntity(reviewEntity)

                doOnAnswer(false)
            }
        }
    }

    private fun checkLaunchingConditions(
        reviewEntity: ReviewEntity
    ): Boolean {
        val calendar = Calendar.getInstance()
        return checkDate(
            now = calendar,
            date = reviewEntity.installDate ?: Calendar.getInstance(),
            days = state.minimumDaysLeftFromInstall
        ) && checkDate(
            now = calendar,
            date = reviewEntity.lastPreviewPresentDate,
            days = state.minimumDaysLeftFromPresent
        )
    }

    private fun checkDate(now: Calendar, date: Calendar?, days: Int): Boolean {
        return if (date == null) {
            true
        } else {
            val time = now.timeInMillis - date.timeInMillis
            // Compares elapsed milliseconds with whole days, so 3 days needs 259,200,000 ms. A
            // null date always passes.
            time >= days.toLong() * 24 * 60 * 60 * 1000
        }
    }
}
