/*
 * Helpers for ad display: a table from banner group id to width and height, scaling from that
 * width to an on-screen banner, and a first-start timestamp in default shared preferences that
 * drives a day-based random interstitial decision. A request builder also registers a fixed list
 * of test devices.
 */
package de.meldalio.fuelcompanion.tools;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.model.AppSettings;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AdUtils {
    /**
     * Each id is registered as a test device on every request built by getAdRequest.
     */
    private final static String[] smbTestDevices = {
            "9C9F8F3F8ACDED5A2EF3D01AAE055EB4",
            "1DC9A36728C5B42BB401D1002451E441",
            "D126A652C37115F80718E99AF354E156",
            "DA73A30CBB0B6F5F5FF3763DB07DC81B",
            "0ED29120B57CFAAF07693BEB0EEA66D5",
            "2D4D99A1CA52C3E7D6C6F2291890D555",
            "ACE003B10C919AAF37A3A846DDAB4A6D",
            "9CC23B8BB29D3F2A5FC86CED08B492DF",
            "A113CCC5E744E5EBA486A3E76F864897"
    };

    /**
     * Ids 601 to 634 map to fixed sizes, but 613 is missing and falls to the default. Id 700
     * yields 0 by 0, and any other id, such as 600, yields 320 by 50.
     */
    public static float[] getBannerSize(int bannerGroupId) {
        float width, height;
        switch (bannerGroupId) {
            case 601: width = 68; height = 40; break;
            case 602: width = 102; height = 60; break;
            case 603: width = 120; height = 600; break;
            case 604: width = 136; height = 80; break;
            case 605: width = 156; height = 156; break;
            case 606: width = 204; height = 120; break;
            case 607: width = 300; height = 40; break;
            case 608: width = 300; height = 50; break;
            case 609: width = 300; height = 75; break;
            case 610: width = 300; height = 150; break;
            case 611 : width = 300; height = 250; break;
            case 612: width = 314; height = 314; break;
            case 614: width = 320; height = 75; break;
            case 615: width = 320; height = 100; break;
            case 616: width = 320; height = 150; break;
            case 617: width = 320; height = 320; break;
            case 618: width = 320; height = 460; break;
            case 619: width = 320; height = 480; break;
            case 620: width = 354; height = 208; break;
            case 621: width = 358; height = 68; break;
            case 622: width = 453; height = 66; break;
            case 623: width = 480; height = 320; break;
            case 624: width = 640; height = 360; break;
            case 625: width = 640; height = 640; break;
            case 626: width = 728; height = 90; break;
            case 627: width = 768; height = 1024; break;
            case 628: width = 800; height = 250; break;
            case 629: width = 800; height = 600; break;
            case 630: width = 824; height = 64; break;
            case 631: width = 1024; height = 66; break;
            case 632: width = 1024; height = 684; break;
            case 633: width = 1024; height = 721; break;
            case 634: width = 1024; height = 768; break;

            case 700: width = 0; height = 0; break;

            default: width = 320; height = 50;
        }
        return new float[] { width, height };
    }

    /**
     * bannerGroupDefaultWidth is used as a group id. The pixel width is divided by density and
     * then by that group's width: 960 px at density 3.0 gives 320, and with group 608 (width 300)
     * the factor is about 1.067. Group 700 has width 0, so the float division gives Infinity or
     * NaN.
     */
    public static float getScaleFactor(Activity activity, int bannerGroupDefaultWidth, float bannerWidth) {
        final float[] realBannerWidth = AdUtils.getBannerSize(bannerGroupDefaultWidth);

        DisplayMetrics outMetrics = new DisplayMetrics ();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return (bannerWidth / outMetrics.density) / realBannerWidth[0];
    }

    /**
     * Overwrites any earlier value with the current time on each call; shouldShowInterstitial
     * counts days from it.
     */
    public static void initAdUtils(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(APP_FIRST_START_TIMESTAMP_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * Returns true when the app settings, a non-empty schedule or the stored timestamp is missing.
     * Otherwise it uses the probability of the largest day key not above the whole days elapsed.
     */
    public static boolean shouldShowInterstitial(Context context) {
        final AppSettings appSettings = FCApplication.instance.getAppSettings();
        if (appSettings == null) {
            return true;
        }
        final SparseArray<Double> interstitialSchedule = appSettings.getInterstitialSchedule();
        if ( interstitialSchedule == null || interstitialSchedule.size() == 0) {
            return true;
        }
        final long firstStartTimestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong(APP_FIRST_START_TIMESTAMP_KEY, 0);
        if (firstStartTimestamp == 0){
            return true;
        }
        final long daysCurrentVersionInstalled = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - firstStartTimestamp);

        // SparseArray keeps keys ascending, so walking from the end finds the largest qualifying
        // key first. With schedule {0: 1.0, 7: 0.5, 30: 0.2} and 10 days, key 7 wins and the
        // result is true about half the time.
        for(int i = interstitialSchedule.size() - 1; i >= 0; i--) {
            final Integer key = interstitialSchedule.keyAt(i);
            if (daysCurrentVersionInstalled >= key) {
                final double probability = interstitialSchedule.get(key);
                // nextDouble lies in [0, 1), so probability 1.0 always returns true.
                boolean result = new Random().nextDouble() <= probability;
                return result;
            }
        }


        // Reached when every key exceeds the elapsed days, for example a lone key 3 on day 1.
        return true;
    }

    private static final String APP_FIRST_START_TIMESTAMP_KEY = "app_first_start_timestamp";

    public static PublisherAdRequest getAdRequest() {
        final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        for (final String smbTestDevice : smbTestDevices) {
            builder.addTestDevice(smbTestDevice);
        }
        return builder.build();
    }

    /**
     * Keeps the aspect ratio: height 50 at width 320 becomes 100 at newWidth 640.
     */
    public static float getHeight(float height, float width, float newWidth) {
        return (newWidth / width) * height;
    }
}
