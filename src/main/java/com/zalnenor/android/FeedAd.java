package com.zalnenor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.zalnenor.android.ads.request.AdRequestFactory;
import com.zalnenor.android.core.FeedAdCore;
import com.zalnenor.android.core.InterstitialAdProvider;
import com.zalnenor.android.core.StandaloneAdProvider;
import com.zalnenor.android.core.StateMachine;
import com.zalnenor.android.device.DeviceInfoLoader;
import com.zalnenor.android.limits.RequestLimiter;
import com.zalnenor.android.limits.RequestLimiterStore;
import com.zalnenor.android.log.Logger;
import com.zalnenor.android.targeting.TargetingData;
import com.zalnenor.android.util.EnumUtils;
import com.zalnenor.android.util.Preconditions;
import com.zalnenor.proto.model.TargetingGender;

import java.util.regex.Pattern;

/**
 * Utility methods and constants for Feed Ad.
 */
public final class FeedAd {
    /**
     * The Version String of Feed Ad.
     */
    public static final String VERSION = "1.1.12";

    /**
     * The Tag used in Logging.
     */
    public static final String TAG = "FeedAd";

    /**
     * The regex pattern for a valid placement ID.
     */
    private static final Pattern placementIdPattern = Pattern.compile("^(([a-z0-9])+[-_]?)+$");

    /**
     * prevent instantiation.
     */
    private FeedAd() {
    }

    /**
     * Add a FeedAdListener.
     *
     * @param listener the feed ad playback listener
     */
    public static synchronized void addListener(final FeedAdListener listener) {
        // Synchronized on the class, like removeListener, so adds and removes do not interleave.
        FeedAdCore.getInstance().listenerRegistry.listeners.add(listener);
    }

    /**
     * Whether the SDK is allowed to request a new ad with the given placement ID.
     *
     * @param placementId the placement ID
     */
    public static boolean canRequestAd(final String placementId) {
        final FeedAdCore sdk = FeedAdCore.getInstance();
        // Uses the limiter created in init. Returns true when the limiter does not currently block
        // this placement.
        return !sdk.requestLimiter.isLimited(placementId);
    }

    /**
     * Get the instance of CustomParameters.
     */
    public static CustomParameters customParameters() {
        return FeedAdCore.getInstance().customParameters;
    }

    /**
     * Initialize FeedAd for use.
     *
     * @param context the application context
     * @param accountId the account ID
     */
    public static void init(final Application context, final String accountId) {
        init(context, accountId, false);
    }

    /**
     * Initialize FeedAd for use.
     *
     * @param context the application context
     * @param accountId the account ID
     * @param debug whether should output debug messages to the log
     */
    public static void init(final Application context, final String accountId, final boolean debug) {
        // Applied on every call, even when the SDK is already initialized and the rest of init is
        // skipped.
        Logger.debugEnabled = debug;

        // Unsupported devices only get a warning, and initialization still proceeds.
        if (!isSupported()) {
            Logger.warn(TAG, "FeedAd can only play ads on Android API level 18+");
        }

        final FeedAdCore sdk = FeedAdCore.getInstance();

        // The block runs at most once. After a success, registerAccountId is not called again. If
        // it rejects the ID, initialized stays false, so a later call can retry.
        if (!sdk.initialized && sdk.registerAccountId(accountId)) {
            sdk.initialized = true;

            sdk.deviceInfo = new DeviceInfoLoader().load(context);
            // The factory needs deviceInfo, so the loader must run first.
            sdk.adRequestFactory = new AdRequestFactory(context, sdk.deviceInfo, sdk.requestSettings, TargetingData.getInstance());
            sdk.requestLimiter = new RequestLimiter(new RequestLimiterStore(context));
            // Registered last, after every field above has been set.
            context.registerActivityLifecycleCallbacks(sdk);

            Logger.info(TAG, "FeedAd " + VERSION + " initialized");
        }
    }

    /**
     * Whether Feed Ad is waiting to play or is currently playing an ad.
     *
     * @param placementId the placement ID
     */
    public static boolean isActive(final String placementId) {
        final FeedAdCore sdk = FeedAdCore.getInstance();

        // Returns false without a connected service. Unlike isRequesting, there is no fallback to
        // a pending request.
        if (sdk.service != null && sdk.service.connected) {
            return sdk.service.activeRequest != null
                    && sdk.service.activeRequest.isForPlacement(placementId)
                    && EnumUtils.isOneOf(sdk.service.stateMachine.getState(),
                            new StateMachine.State[]{StateMachine.State.WAITING, StateMachine.State.PLAYING});
        } else {
            return false;
        }
    }

    /**
     * Whether Feed Ad is currently requesting an ad.
     *
     * @param placementId the placement ID
     */
    public static boolean isRequesting(final String placementId) {
        final FeedAdCore sdk = FeedAdCore.getInstance();

        if (sdk.service != null && sdk.service.connected) {
            return sdk.service.stateMachine.getState() == StateMachine.State.REQUESTING
                    && sdk.service.activeRequest != null
                    && sdk.service.activeRequest.isForPlacement(placementId);
        } else {
            // Before the service connects, a placement stored by requestAd counts as requesting.
            final String pendingPlacementId = sdk.pendingPlacementId.get();

            return pendingPlacementId != null && pendingPlacementId.equals(placementId);
        }
    }

    /**
     * Whether the device supports Feed Ad.
     *
     * @return whether the SDK of the device is API 18+
     */
    public static boolean isSupported() {
        // JELLY_BEAN_MR2 is API level 18.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Remove a FeedAdListener.
     *
     * @param listener the feed ad playback listener
     */
    public static synchronized void removeListener(final FeedAdListener listener) {
        FeedAdCore.getInstance().listenerRegistry.listeners.remove(listener);
    }

    /**
     * Call this to ask Feed Ad to request ads.
     *
     * @param placementId the placement ID
     */
    public static void requestAd(final String placementId) {
        Logger.debug(TAG, "manual ad request: " + placementId);

        final FeedAdCore sdk = FeedAdCore.getInstance();
        // Requests made before init are dropped, not stored. Later requests go to the connected
        // service or into a single pending slot, where a newer request replaces an older one.
        if (!sdk.checkInitialized()) {
            /* not initialized */
        } else if (sdk.service != null && sdk.service.connected && (sdk.playbackController == null || !sdk.playbackController.preventPlayback())) {
            sdk.service.requestAd(placementId);
        } else {
            /* Otherwise, store this request as pending. */
            sdk.pendingPlacementId.set(placementId);
        }
    }

    /**
     * Request an interstitial ad with this placement ID.
     *
     * @param activity   the activity
     * @param adSpotId the placement ID
     * @param adListener the interstitial ad listener
     * @return a new instance of interstitial ad, associated with this placement
     */
    public static InterstitialAd requestInterstitialAd(final Activity activity, final String adSpotId, final InterstitialAdListener adListener) {
        final FeedAdCore sdk = FeedAdCore.getInstance();
        Preconditions.checkArgumentNotNull(activity, "parameter activity must not be null");
        Preconditions.checkArgumentNotNull(adSpotId, "parameter placementId must not be null");
        Preconditions.checkArgumentNotNull(adListener, "parameter adListener must not be null");

        // All arguments are checked before createAd. Errors reach the listener's onError, and the
        // supplier delegates to FeedAdCore.access$3000.
        return sdk.createAd(adSpotId, adListener::onError, InterstitialAdProvider.getInstance(),
                () -> FeedAdCore.access$3000(sdk, activity, adSpotId, adListener));
    }

    /**
     * Request a standalone ad with this placement ID.
     *
     * @param context    the context
     * @param adSpotId the placement ID
     * @param adListener the ad listener
     * @return a new instance of standalone ad, associated with this placement
     */
    public static StandaloneAd requestStandaloneAd(final Context context, final String adSpotId, final StandaloneAdListener adListener) {
        final FeedAdCore sdk = FeedAdCore.getInstance();
        Preconditions.checkArgumentNotNull(context, "parameter context must not be null");
        Preconditions.checkArgumentNotNull(adSpotId, "parameter placementId must not be null");
        Preconditions.checkArgumentNotNull(adListener, "parameter adListener must not be null");

        return sdk.createAd(adSpotId, adListener::onError, StandaloneAdProvider.getInstance(),
                () -> FeedAdCore.access$3100(sdk, context, adSpotId, adListener));
    }

    /**
     * Sends a custom event, or queues it until the service is connected.
     *
     * @param event the data of custom event
     */
    public static void sendCustomEvent(final CustomEvent event) {
        final FeedAdCore sdk = FeedAdCore.getInstance();
        // A null event throws here, before anything is sent or queued.
        final CustomEvent e = Preconditions.checkNotNull(event);

        // Until the service connects, events wait in pendingCustomEvents.
        if (sdk.service != null && sdk.service.connected) {
            sdk.service.sendCustomEvent(e);
        } else {
            sdk.pendingCustomEvents.add(e);
        }
    }

    /**
     * Set config for Feed Ad.
     *
     * @param config config for Feed Ad, or null for the default config
     */
    public static void setConfig(final FeedAdConfig config) {
        final FeedAdCore sdk = FeedAdCore.getInstance();

        // null falls back to the builder defaults: no user ID, age 0, gender Unknown.
        sdk.config = config == null ? FeedAdConfig.newBuilder().build() : config;

        final TargetingData targeting = TargetingData.getInstance();
        targeting.userId.set(sdk.config.getUserId());
        targeting.userAge.set(sdk.config.getUserAge());
        // The switch covers every UserGender value, and the builder never stores a null gender.
        switch (sdk.config.getUserGender()) {
            case Male:
                targeting.setUserGender(TargetingGender.UserGenderMale);
                break;
            case Female:
                targeting.setUserGender(TargetingGender.UserGenderFemale);
                break;
            case Unknown:
                targeting.setUserGender(TargetingGender.UserGenderUnknown);
                break;
        }

        // Cached ad storage is cleared only when the service is connected. Otherwise the new
        // config leaves it untouched.
        if (sdk.service != null && sdk.service.connected) {
            sdk.service.adCache.storage.preferences.edit().clear().apply();
        }
    }

    /**
     * Let FeedAd stop requesting ads and playing ads.
     */
    public static void stop() {
        FeedAdCore.getInstance().stop();
    }

    /**
     * Verifies whether a placement id has a valid format.
     *
     * @param placementId the placement id
     * @return whether the placement ID is valid
     */
    public static boolean validatePlacementId(final String placementId) {
        // Length is capped at 256 before the regex runs. The pattern accepts lowercase letters and
        // digits with single '-' or '_' separators, and allows one trailing separator.
        // "news_feed-1" and "ab_" match, while "a--b" and "News" do not.
        return placementId != null
                && !placementId.isEmpty()
                && placementId.length() <= 256
                && placementIdPattern.matcher(placementId).matches();
    }
}
