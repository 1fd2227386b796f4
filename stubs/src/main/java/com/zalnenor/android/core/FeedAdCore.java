// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalnenor.android.CustomEvent;
import com.zalnenor.android.CustomParameters;
import com.zalnenor.android.FeedAd;
import com.zalnenor.android.FeedAdConfig;
import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdErrorCode;
import com.zalnenor.android.FeedAdListener;
import com.zalnenor.android.InterstitialAd;
import com.zalnenor.android.InterstitialAdListener;
import com.zalnenor.android.StandaloneAd;
import com.zalnenor.android.StandaloneAdListener;
import com.zalnenor.android.ads.request.AdRequestFactory;
import com.zalnenor.android.device.DeviceInfo;
import com.zalnenor.android.limits.RequestLimiter;
import com.zalnenor.android.log.Logger;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public final class FeedAdCore implements Application.ActivityLifecycleCallbacks {
    public interface AdProvider<T> {
    }

    public interface ErrorCallback {
        void onError(String placementId, FeedAdError error);
    }

    public static final class ListenerRegistry {
        public final Collection<FeedAdListener> listeners = new CopyOnWriteArraySet<>();
    }

    public static final class RequestSettings {
    }

    public static final class ActiveRequest {
        private final String placementId;

        ActiveRequest(String placementId) {
            this.placementId = placementId;
        }

        public boolean isForPlacement(String placementId) {
            return this.placementId.equals(placementId);
        }
    }

    public static final class AdStorage {
        public SharedPreferences preferences;
    }

    public static final class AdCache {
        public final AdStorage storage = new AdStorage();
    }

    public static final class FeedAdService {
        public boolean connected;
        public ActiveRequest activeRequest;
        public final StateMachine stateMachine = new StateMachine();
        public final AdCache adCache = new AdCache();

        public void requestAd(String placementId) {
        }

        public void sendCustomEvent(CustomEvent event) {
        }
    }

    public interface PlaybackController {
        boolean preventPlayback();
    }

    private static final FeedAdCore instance = new FeedAdCore();

    public final ListenerRegistry listenerRegistry = new ListenerRegistry();
    public final CustomParameters customParameters = new CustomParameters();
    public final RequestSettings requestSettings = new RequestSettings();
    public final AtomicReference<String> pendingPlacementId = new AtomicReference<>();
    public final Collection<CustomEvent> pendingCustomEvents = new ConcurrentLinkedQueue<>();
    public RequestLimiter requestLimiter;
    public boolean initialized;
    public DeviceInfo deviceInfo;
    public AdRequestFactory adRequestFactory;
    public FeedAdConfig config;
    public FeedAdService service;
    public PlaybackController playbackController;

    private FeedAdCore() {
    }

    public static FeedAdCore getInstance() {
        return instance;
    }

    /** No FeedAd account service is reachable, so no account ID can be confirmed. */
    public boolean registerAccountId(String accountId) {
        Logger.warn(FeedAd.TAG, "account could not be registered: no FeedAd service is reachable");
        return false;
    }

    public boolean checkInitialized() {
        if (!initialized) Logger.warn(FeedAd.TAG, "FeedAd is not initialized");
        return initialized;
    }

    public <T> T createAd(String placementId, ErrorCallback onError, AdProvider<T> provider, Supplier<T> factory) {
        if (!checkInitialized()) {
            onError.onError(placementId, error(FeedAdErrorCode.SDK, "FeedAd is not initialized"));
            return null;
        }
        return factory.get();
    }

    public static InterstitialAd access$3000(FeedAdCore sdk, Activity activity, String placementId, InterstitialAdListener listener) {
        listener.onError(placementId, error(FeedAdErrorCode.NO_FILL, "no fill"));
        return new InterstitialAd();
    }

    public static StandaloneAd access$3100(FeedAdCore sdk, Context context, String placementId, StandaloneAdListener listener) {
        listener.onError(placementId, error(FeedAdErrorCode.NO_FILL, "no fill"));
        return new StandaloneAd();
    }

    private static FeedAdError error(int code, String message) {
        return new FeedAdError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public String getErrorMessage() {
                return message;
            }
        };
    }

    public void stop() {
        pendingPlacementId.set(null);
        pendingCustomEvents.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
