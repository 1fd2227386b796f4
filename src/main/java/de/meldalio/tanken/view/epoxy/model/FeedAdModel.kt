/*
 * Shows a feed ad inside an Epoxy list row and switches to a banner fallback when the placement
 * completes or fails. bind keeps the holder, registers the shared FeedAd listener and either
 * requests an ad or shows one at once. Listener callbacks arrive later and reach the current row
 * only through latestHolder. unbind pauses the fallback and clears the container and listener, so
 * each bind registers again. The fallback banner is built only while the field is null, then
 * reused and moved into whichever container is current.
 */
package de.meldalio.tanken.view.epoxy.model

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.zalnenor.android.FeedAd
import com.zalnenor.android.FeedAdError
import com.zalnenor.android.FeedAdListener
import com.zalnenor.android.FeedAdView
import com.google.android.gms.ads.doubleclick.PublisherAdView
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AdHelper

abstract class FeedAdModel : EpoxyModelWithHolder<FeedAdModel.Holder>() {

    var adPlacementId: String? = null
    var fallbackAdUnitId: String? = null
    var gasStationId: String? = null
    private var fallbackAdView: PublisherAdView? = null
    /**
     * Set on every bind so callbacks that arrive later add views to the row that is showing now.
     */
    internal var latestHolder: Holder? = null

    override fun bind(holder: Holder) {
        latestHolder = holder

        adPlacementId?.let { adPlacementId ->
            holder.feedAdContainer?.context?.let { context ->
                FeedAd.addListener(feedAdListener)
                // When the placement is still requesting, the view is added right away, and the
                // later onAdLoaded skips because the container already has a child.
                if (!FeedAd.isActive(adPlacementId) && !FeedAd.isRequesting(adPlacementId)) {
                    // request ad if neither active nor requesting
                    FeedAd.requestAd(adPlacementId)
                } else {
                    // otherwise show the ad
                    showFeedAd(adPlacementId)
                }
            }
        }
    }

    override fun unbind(holder: Holder) {
        // Only paused here: the view is kept, and showFallbackAd moves it back and loads it again.
        fallbackAdView?.pause()
        removeFeedAd()
    }

    /**
     * lazy keeps a single listener instance per model, so removeFeedAd removes the same object
     * that bind added.
     */
    private val feedAdListener by lazy {
        object : FeedAdListener {
            override fun onAdLoaded(placementId: String) {
                adPlacementId?.let {
                    // The listener is registered on FeedAd itself, so callbacks for other
                    // placements are ignored.
                    if (it == placementId) {
                        latestHolder?.feedAdContainer?.let {
                            // Keeps a second FeedAdView from stacking on one that bind already
                            // added.
                            if (it.childCount == 0) { // Make sure no feedAd is currently displayed
                                showFeedAd(placementId)
                            }
                        }
                    }
                }
            }

            override fun onPlacementComplete(placementId: String) {
                adPlacementId?.let {
                    if (it == placementId) {
                        showFallbackAd()
                    }
                }
            }

            override fun onOpened(placementId: String) {}

            override fun onError(placementId: String?, error: FeedAdError) {
                placementId?.let { placementId ->
                    adPlacementId?.let {
                        if (it == placementId) {
                            showFallbackAd()
                        }
                    }
                }
            }
        }
    }

    internal fun showFeedAd(placementId: String) {
        latestHolder?.feedAdContainer?.let {
            FeedAdView(it.context, placementId).let { feedAdView ->
                it.addView(feedAdView)
            }
        }
    }

    internal fun showFallbackAd() {
        // Clearing first also unregisters the listener, so a later onAdLoaded cannot place a feed
        // ad over the fallback.
        removeFeedAd()
        fallbackAdUnitId?.let { adUnitId ->

            if (fallbackAdView == null) {
                latestHolder?.feedAdContainer?.context.let { context ->
                    fallbackAdView = AdHelper.getBanner(context, adUnitId, true)
                }
            }

            // Move the fallback PublisherAdView into the current container
            fallbackAdView?.apply {
                // A view can have only one parent, so it is detached from its previous container,
                // such as a recycled row, before being added here.
                if(parent != null)
                    (parent as? ViewGroup)?.removeView(fallbackAdView)
                latestHolder?.feedAdContainer?.addView(this)
            }

            // Fill fallback PublisherAdView with an ad
            AdHelper.loadPublisherAd(
                fallbackAdView,
                AdHelper.getGasStationContentUrl(fallbackAdView?.context, gasStationId)
            )
        }
    }

    private fun removeFeedAd() {
        // Removes every child, the fallback banner included.
        latestHolder?.feedAdContainer?.removeAllViews()
        FeedAd.removeListener(feedAdListener)
    }

    class Holder : EpoxyHolder() {

        var feedAdContainer: FrameLayout? = null

        override fun bindView(itemView: View) {
            feedAdContainer = itemView.findViewById(R.id.list_item_feed_ad_container)
        }
    }
}
