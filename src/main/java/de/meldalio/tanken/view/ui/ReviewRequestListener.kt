/*
 * Connects in-app review callbacks to HomeActivity: once the review helper initializes, it
 * requests the review, and when the flow finishes, it runs the supplied callback.
 */
package de.meldalio.tanken.view.ui

import de.meldalio.tanken.helpers.UserReviewHelper

class ReviewRequestListener(
    private val userReviewHelper: UserReviewHelper,
    private val activity: HomeActivity,
    private val callbackOnFinished: () -> Unit
): UserReviewHelper.InAppReviewListener {
    override fun onInitializationSuccess() {
        userReviewHelper.requestReview(activity)
    }

    override fun onFlowFinished() {
        callbackOnFinished()
    }
}
