package com.zenvozo.review.router

/**
 * Shows the review prompts: the question whether the user likes the app, and the review screen of
 * each store.
 */
interface IReviewRouter {
    /**
     * The completion's flag is whether the user answered yes to the question.
     */
    fun reviewRouterPresentLikeQuestion(completion: (answeredYes: Boolean) -> Unit)

    fun reviewRouterPresentGooglePlayReview()

    fun reviewRouterPresentAppGalleryReview()

    fun reviewRouterPresentRuStoreReview()
}
