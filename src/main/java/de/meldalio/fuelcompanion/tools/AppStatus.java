/*
 * Tracks whether the app is in the foreground through activity lifecycle callbacks that a single
 * shared instance registers once. A pause schedules a check that runs after CHECK_DELAY ms; a
 * resume in the meantime cancels it, so switching between activities is not treated as leaving the
 * app. If the check still finds the app paused, it marks it as background and resets the
 * InterstitialAd state. The get overloads that take an Application or Context create the instance
 * lazily, while get() with no arguments throws until one of them has run.
 */
package de.meldalio.fuelcompanion.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Tracks the foreground/background status of your app.
 * Call this early in your Application.onCreate, e.g. with:
 *
 * AppStatus.init(this);
 *
 * You can call init as many times as you liked, the first call will do the initialisation.
 *
 */

public class AppStatus implements Application.ActivityLifecycleCallbacks {
    // Number of ms to wait before declaring the app is in the background
    private static final long CHECK_DELAY = 500;

    /**
     * Created by the first init call and kept for the process lifetime; later init calls return it
     * without registering again.
     */
    private static AppStatus instance;

    /**
     * foreground starts false, so isBackground reports true until the first activity is resumed.
     */
    private boolean foreground = false, paused = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so the
     * first init must run on a thread with a Looper.
     */
    private Handler handler = new Handler();
    private Runnable check;

    public static AppStatus init(Application application) {
        if (instance == null) {
            instance = new AppStatus();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static AppStatus get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * Can only initialise when the context's application context is an Application; otherwise it
     * throws.
     */
    public static AppStatus get(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                return init((Application)appContext);
            }
            throw new IllegalStateException("AppStatus is not initialised and cannot obtain the Application object");
        }
        return instance;
    }

    public static AppStatus get() {
        if (instance == null) {
            throw new IllegalStateException("AppStatus is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }

    public boolean isBackground() {
        return !foreground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        foreground = true;

        // Cancelling the pending check here is what keeps a quick pause and resume from being
        // reported as going to the background.
        if (check != null)
            handler.removeCallbacks(check);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // Each pause replaces the stored check. The check acts only if the app was in the
        // foreground and nothing has resumed since.
        handler.postDelayed(check = new Runnable(){
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    onBecameBackground();
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Marks the ad as having seen a background unless the user left the app for the ad, then
     * clears the shown flag and stops it.
     */
    private void onBecameBackground() {
        if (!InterstitialAd.getInstance().hasLeftForAd())
            InterstitialAd.getInstance().setWasBackground(true);
        InterstitialAd.getInstance().setHasShown(false);
        InterstitialAd.getInstance().stop();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedState) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
