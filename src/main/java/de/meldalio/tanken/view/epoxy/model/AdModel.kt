/*
 * Shows a banner ad in an Epoxy list row and keeps the loaded ad view so later binds reuse it
 * instead of requesting again. bind stores the holder and, when no view is loaded yet, posts
 * startAdRequest on the main looper after adDelay milliseconds; unbind cancels any pending request
 * and forgets the holder. startAdRequest loads through AdHelper only while a holder with a
 * container context is stored, and its callbacks place or clear the view only if that holder is
 * still bound. Holder moves the ad view into its container, first detaching it from any earlier
 * parent.
 */
package de.meldalio.tanken.view.epoxy.model

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.melsalix.adIntegration.AdFormats.MelsalixBannerAd
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AdHelper
import de.meldalio.tanken.service.model.ProfileSort

/**
 * An ad model.
 */
abstract class AdModel : EpoxyModelWithHolder<AdModel.Holder>() {

    var publisherSlotName: String? = null
    var gasStationId: String? = null
    /**
     * Milliseconds bind waits before the first request; null means no wait.
     */
    var adDelay: Long? = null
    var sortBy: ProfileSort? = null

    /**
     * Main-looper handler, so the delayed request runs on the UI thread, and unbind can cancel it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holder currently bound to this model; startAdRequest reads it when it fires, so a request
     * after unbind does nothing.
     */
    private var adHolder: Holder? = null
    /**
     * Loaded ad view kept across binds; set to null when a load fails, so the next bind requests
     * again.
     */
    private var adView: AdManagerAdView? = null
    private var loading = false

    override fun bind(holder: Holder) {
        holder.bound = true
        adHolder = holder
        if (this.adView == null) {
            loading = true
            // With adDelay 500 and no loaded view, the request runs half a second after bind; if
            // unbind comes first the callback is removed and nothing loads.
            handler.postDelayed({ startAdRequest() }, adDelay ?: 0)
        } else {
            holder.setAdView(adView)
        }
    }

    override fun unbind(holder: Holder) {
        // A null token removes every pending callback and message of this handler, including a
        // delayed startAdRequest.
        handler.removeCallbacksAndMessages(null)
        holder.bound = false
        // Forget the holder only if it is the one stored here, so a holder bound since then is
        // kept.
        if (adHolder === holder) adHolder = null
        holder.clear()
    }

    /**
     * Triggers an ad refresh.
     */
    fun triggerAdRefresh() {
        // Runs at once, ignoring adDelay, and does nothing while no holder is bound.
        startAdRequest()
    }

    private fun startAdRequest() {
        // Local copy ties the callbacks to the holder seen at request time, not to whichever
        // holder is stored later.
        val adHolder = adHolder
        val adContext = adHolder?.adContainer?.context
        if (adHolder != null && adContext != null) {
            AdHelper.loadBannerAd(MelsalixBannerAd(adHolder.adContainer?.context), adHolder.adContainer, publisherSlotName, AdHelper.getGasStationContentUrl(adHolder.adContainer?.context, gasStationId),
                    onAdLoaded = {
                        adView = it?.adView
                        if (adHolder.bound) adHolder.setAdView(adView)
                        loading = false
                    },
                    onAdFailed = {
                        adView = null
                        if (adHolder.bound) adHolder.clear()
                        loading = false
                    })
        }
    }

    /**
     * A holder for the ad model.
     */
    class Holder : EpoxyHolder() {

        var adContainer: FrameLayout? = null
        /**
         * Set by bind and unbind; the load callbacks check it before touching the container.
         */
        var bound: Boolean = false

        override fun bindView(itemView: View) {
            adContainer = itemView.findViewById(R.id.list_item_ad_container)
        }

        /**
         * sets an ad view to the container.
         *
         * @param adView the ad view
         */
        internal fun setAdView(adView: AdManagerAdView?) {
            adView?.let {
                clearChildren(adContainer)

                // A view can have only one parent, and a reused ad view may still sit in an
                // earlier holder's container, so it is removed there before addView.
                clearParent(adView)

                this.adContainer?.addView(adView)

                adContainer?.visibility = View.VISIBLE
            }
        }

        /**
         * Clears the contents of the holder.
         */
        internal fun clear() {
            clearChildren(adContainer)
            adContainer?.visibility = View.GONE
        }

        /**
         * Clears all children from the container.
         *
         * @param container the container
         */
        private fun clearChildren(container: FrameLayout?) {
            container?.removeAllViews()
        }

        /**
         * Clears the parent of the ad.
         *
         * @param view ad view
         */
        private fun clearParent(view: AdManagerAdView?) {
            (view?.parent as? ViewGroup)?.removeView(view)
        }
    }

    /**
     * Holds whether ads are enabled and whether the screen is visible.
     */
    class AdSettings(val adsEnabled: Boolean, val isScreenVisible: Boolean)
}
