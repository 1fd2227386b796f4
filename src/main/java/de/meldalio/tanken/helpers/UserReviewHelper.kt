package de.meldalio.tanken.helpers

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Play in-app review: init asks for a review flow, requestReview shows it. The listener hears when
 * the flow is ready and when it is over. A failed request also ends the flow.
 */
class UserReviewHelper {

    interface InAppReviewListener {
        fun onInitializationSuccess()
        fun onFlowFinished()
    }

    private var listener: InAppReviewListener? = null
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null

    fun setListener(listener: InAppReviewListener) {
        this.listener = listener
    }

    fun init(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        reviewManager = manager
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
                listener?.onInitializationSuccess()
            } else {
                listener?.onFlowFinished()
            }
        }
    }

    fun requestReview(activity: Activity) {
        val manager = reviewManager
        val info = reviewInfo
        if (manager == null || info == null) {
            listener?.onFlowFinished()
            return
        }
        manager.launchReviewFlow(activity, info).addOnCompleteListener {
            listener?.onFlowFinished()
        }
    }
}
