/*
 * Process-wide singleton that loads and shows at most one interstitial ad until outside code
 * resets its flags. show builds a PublisherInterstitialAd, starts a load, and marks the ad shown
 * and the app foregrounded before the load finishes, so repeated calls do nothing. The listener
 * shows the ad once it has loaded. When the user leaves the app through the ad, leftForAd also
 * blocks further calls. stop detaches the listener and drops the ad, so a load still in flight is
 * not displayed.
 */
package de.meldalio.fuelcompanion.tools;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import de.meldalio.fuelcompanion.FCApplication;

public class InterstitialAd {
    private static final InterstitialAd interstitialAd = new InterstitialAd();
    private final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private boolean hasAlreadyShown;
    /**
     * Starts true so the first show call in a process can proceed.
     */
    private boolean wasBackground = true;
    private PublisherInterstitialAd publisherInterstitialAd;
    private boolean leftForAd;

    private InterstitialAd() {

    }

    public static InterstitialAd getInstance() {
        return interstitialAd;
    }

    public void show(final Activity activity) {
        // All three flags must allow it; setHasShown, setWasBackground and setLeftForAd are the
        // only ways to reopen the gate.
        if (!leftForAd && !hasAlreadyShown && wasBackground) {
            FCApplication application = (FCApplication) activity.getApplication();
            // Premium users return before any flag changes, so the state stays as it was.
            if(application.isPremiumEnabled()) {
                return;
            }
            publisherInterstitialAd = new PublisherInterstitialAd(activity.getBaseContext());
            publisherInterstitialAd.setAppEventListener(new AppEventListener() {
                @Override
                public void onAppEvent(String name, String info) {

                }
            });
            publisherInterstitialAd.setAdUnitId(AD_UNIT_ID);
            publisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The field may have been cleared by stop while the load was running.
                    if (publisherInterstitialAd != null) {
                        publisherInterstitialAd.show();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (publisherInterstitialAd != null) {
                        // Detaching after close means this ad object sends no further callbacks.
                        publisherInterstitialAd.setAdListener(null);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    getInstance().setHasShown(true);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    InterstitialAd interstitialAd = getInstance();
                    interstitialAd.setHasShown(true);
                    interstitialAd.setLeftForAd(true);
                    interstitialAd.setWasBackground(false);
                }
            });
            publisherInterstitialAd.loadAd(AdUtils.getAdRequest());
            // Set before the load result arrives, so a load that fails still counts as shown.
            setHasShown(true);
            wasBackground = false;
            AnalyticsUtils.send((FCApplication) activity.getApplication(), AnalyticsUtils.ScreenName.ADVERTISEMENT);
        }
    }

    public void setHasShown(boolean hasAlreadyShown) {
        this.hasAlreadyShown = hasAlreadyShown;
    }

    public boolean hasAlreadyShown() {
        return hasAlreadyShown;
    }

    public void setWasBackground(boolean wasBackground) {
        this.wasBackground = wasBackground;
    }

    public boolean wasBackground() {
        return wasBackground;
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and it returns early.
     */
    public void stop() {
        if (publisherInterstitialAd == null) {
            return;
        }
        publisherInterstitialAd.setAdListener(null);
        publisherInterstitialAd = null;
    }

    public void setLeftForAd(boolean leftForAd) {
        this.leftForAd = leftForAd;
    }

    public boolean hasLeftForAd() {
        return leftForAd;
    }
}
