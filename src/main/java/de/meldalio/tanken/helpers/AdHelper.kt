package de.meldalio.tanken.helpers

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.melsalix.adIntegration.AdFormats.MelsalixBannerAd
import com.melsalix.adIntegration.AdFormats.MelsalixBannerAdListener
import com.melsalix.adIntegration.ExternalConfiguration.ConfigurationManager as AdUnitConfiguration
import com.melsalix.adIntegration.exceptions.MelsalixException
import com.valrevik.ads.config.ConfigurationManager
import de.meldalio.tanken.BuildConfig
import de.meldalio.tanken.TankenApplication

/**
 * Glue between the app and the Melsalix/Valrevik ad integration: banners in the lists and the
 * interstitial shown when the user comes back from navigation.
 */
object AdHelper {

    private const val INTERSTITIAL_SLOT_NAME = "interstitial"

    /**
     * Set when the user leaves the app for navigation; the next onResume may show an interstitial.
     */
    private var leftForInterstitialAd = false

    fun init(context: Context, shouldResetConfig: Boolean, onConfigReset: () -> Unit) {
        val configurationManager = ConfigurationManager.getInstance()
        configurationManager.init(context)
        if (shouldResetConfig) {
            configurationManager.clearConfig()
            onConfigReset()
        }
    }

    fun onCreate(activity: Activity) {
        ConfigurationManager.getInstance().init(activity)
    }

    /**
     * Shows an interstitial only on the return from navigation, at most once per
     * [Constants.AD_SHOW_INTERSTITIAL_TIME_DELAY], and only while ads are allowed.
     */
    fun onResume(activity: Activity, lastInterstitialTimestamp: Long, onInterstitialShown: () -> Unit) {
        if (!leftForInterstitialAd) return
        leftForInterstitialAd = false
        if (System.currentTimeMillis() - lastInterstitialTimestamp < Constants.AD_SHOW_INTERSTITIAL_TIME_DELAY) return
        if (!areAdsAllowed(activity)) return

        val interstitialAd = PublisherInterstitialAd(activity)
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                interstitialAd.show()
                onInterstitialShown()
            }
        })
        // The slot name is resolved to its ad unit, as the banners' slots are.
        AdUnitConfiguration().getAdUnit(INTERSTITIAL_SLOT_NAME).done { adUnit ->
            interstitialAd.setAdUnitId(adUnit.dfpAdUnitId)
            interstitialAd.loadAd(PublisherAdRequest.Builder().build())
        }
    }

    /**
     * A return with an activity result is not a return from navigation.
     */
    fun onActivityResult() {
        leftForInterstitialAd = false
    }

    fun setLeftForInterstitialAd(left: Boolean) {
        leftForInterstitialAd = left
    }

    /**
     * Same rule as BaseViewModel.startAdAvailabilityCheck: no active TelvaDor subscription, given
     * consent and no premium purchase.
     */
    private fun areAdsAllowed(activity: Activity): Boolean =
        ConsentAndCPHelper.isTelvadorSubActive.value == false &&
            ConsentAndCPHelper.observeConsentGiven().value == true &&
            !(activity.application as TankenApplication).billingClientHelper.isPremiumUser()

    fun loadBannerAd(
        bannerAd: MelsalixBannerAd,
        container: ViewGroup?,
        slotName: String?,
        contentUrl: String?,
        onAdLoaded: (MelsalixBannerAd?) -> Unit,
        onAdFailed: (MelsalixException?) -> Unit
    ) {
        if (container == null || slotName == null) {
            onAdFailed(null)
            return
        }
        val loaded = onAdLoaded
        val failed = onAdFailed
        bannerAd.load(slotName, object : MelsalixBannerAdListener {
            override fun onAdRequestBuild(): AdManagerAdRequest.Builder {
                val builder = AdManagerAdRequest.Builder()
                contentUrl?.let { builder.setContentUrl(it) }
                return builder
            }

            override fun onAdLoaded(ad: MelsalixBannerAd) = loaded(ad)

            override fun onAdFailedToLoad(ad: MelsalixBannerAd, exception: MelsalixException) {
                ad.destroy()
                failed(exception)
            }

            override fun onAdClosed(ad: MelsalixBannerAd) {}

            override fun onAdOpened(ad: MelsalixBannerAd) {}

            override fun onAdClicked(ad: MelsalixBannerAd) {}

            override fun onAdImpression(ad: MelsalixBannerAd) {}
        })
    }

    /**
     * The page of the station the ad is shown next to, for ad targeting.
     */
    fun getGasStationContentUrl(context: Context?, gasStationId: String?): String? =
        gasStationId?.let { "${BuildConfig.API_BASE_URL}gasstation?ident=$it" }

    fun getBanner(context: Context?, adUnitId: String, allowMediumRectangle: Boolean): PublisherAdView? {
        if (context == null) return null
        val adView = PublisherAdView(context)
        adView.setAdUnitId(adUnitId)
        if (allowMediumRectangle) {
            adView.setAdSizes(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE)
        } else {
            adView.setAdSizes(AdSize.BANNER)
        }
        return adView
    }

    fun loadPublisherAd(adView: PublisherAdView?, contentUrl: String?) {
        val builder = PublisherAdRequest.Builder()
        contentUrl?.let { builder.setContentUrl(it) }
        adView?.loadAd(builder.build())
    }
}
