/*
 * Wraps one AdManagerAdView and the request that loads it. createAdManagerAdView must run first:
 * it stores the ad unit and listener, attaches an AdListener that logs each ad event and forwards
 * it, and prepares a request builder combined with the global one. callDfp then adds targeting
 * from SDK results and the ad unit, plus a version key, and loads the ad. destroy releases the
 * view and clears the builder, so callDfp does nothing until createAdManagerAdView runs again.
 */
package com.valrevik.ads.bidding.gam

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.valrevik.ads.exceptions.DfpLoadAdError
import com.valrevik.utilities.logging.Logger
import com.melsalix.adIntegration.AdUnit.MelsalixAdUnit
import com.melsalix.adIntegration.SdkAdapters.SdkResult

class GamBidManager(val context: Context) {
    var adManagerAdView: AdManagerAdView? = null
    /**
     * lateinit: reading this before createAdManagerAdView throws. callDfp avoids that because it
     * returns early while the view is null.
     */
    private lateinit var adUnit: MelsalixAdUnit
    private lateinit var listener: IGamEventListener
    /**
     * The same builder is reused across callDfp calls, so targeting added by one call is still
     * there on the next load.
     */
    private var requestBuilder: AdManagerAdRequest.Builder? = null

    fun createAdManagerAdView(adUnit: MelsalixAdUnit, listener: IGamEventListener) {
        this.adUnit = adUnit
        this.listener = listener

        adManagerAdView = AdManagerAdView(context)
        adManagerAdView?.setAdSizes(*adUnit.availableBannerSizes)
        adManagerAdView?.adListener = object : AdListener() {
            override fun onAdClosed() {
                safeNotify("onAdClosed has been called.") { l -> l.onAdClosed() }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The SDK error is wrapped in DfpLoadAdError so the listener receives a
                // ValrevikException.
                safeNotify("onAdFailedToLoad has been called. - " + loadAdError.message) { l -> l.onAdFailedToLoad(DfpLoadAdError(loadAdError)) }
            }

            override fun onAdOpened() {
                safeNotify("onAdOpened has been called.") { l -> l.onAdOpened() }
            }

            override fun onAdLoaded() {
                safeNotify("onAdLoaded has been called.") { l -> l.onAdLoaded() }
            }

            override fun onAdClicked() {
                safeNotify("onAdClicked has been called.") { l -> l.onAdClicked() }
            }

            override fun onAdImpression() {
                safeNotify("onAdImpression has been called.") { l -> l.onAdImpression() }
            }
        }

        createRequestBuilder();
    }

    private fun createRequestBuilder() {
        // If createAdManagerAdView is called again without destroy, the existing builder is kept
        // along with its earlier targeting.
        requestBuilder = requestBuilder ?: AdManagerAdRequest.Builder()
        GamAdRequestBuilderMerger.merge(GlobalGamManager.gamAdRequestBuilder, requestBuilder!!)
    }

    /**
     * Logs at info level, then calls the listener directly. Exceptions thrown by the listener
     * propagate into the SDK callback.
     */
    private fun safeNotify(logMessage: String, action: (IGamEventListener) -> Unit)
    {
        Logger.i(("[GamBidManager] $logMessage"))
        action(listener)
    }

    /**
     * Returns silently before createAdManagerAdView or after destroy. Null entries in results are
     * skipped.
     */
    fun callDfp(results: Array<SdkResult?>) {
        // check ad manager
        if (adManagerAdView == null) {
            return
        }
        // check request builder
        val builder = requestBuilder ?: return

        for (result in results)
        {
            if (result != null)
            {
                for (keyValue in result.keyValues)
                {
                    builder.addCustomTargeting(keyValue.key, keyValue.value)
                }
            }
        }

        // The !! throws if the ad unit has no custom targeting map.
        for (keyValue in adUnit.customTargeting!!)
        {
            builder.addCustomTargeting(keyValue.key, keyValue.value)
        }

        // The HTTP timeout is set only when the ad unit defines one; otherwise the SDK default
        // applies.
        adUnit.dfpAdRequestTimeoutInMs?.let { builder.setHttpTimeoutMillis(it) }

        //send sdk version to dfp
        builder.addCustomTargeting("androidYlSdkVersion", "7.2.2")

        val dfpRequest: AdManagerAdRequest = builder.build()
        Logger.i("[GamBidManager] Custom Targeting for Ad request is built: " + dfpRequest.customTargeting)
        // The ad unit id is assigned right before every load.
        adManagerAdView!!.adUnitId = adUnit.dfpAdUnitId
        adManagerAdView!!.loadAd(dfpRequest)
    }

    fun destroy() {
        adManagerAdView?.destroy()
        adManagerAdView = null
        requestBuilder = null
    }
}
