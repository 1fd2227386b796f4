/*
 * Reads display density from the default display or from resources and maps it to a density bucket
 * name. It also builds a slash-separated identifier string from the app name, app version, device
 * model, SDK level and default locale. All members are static and keep no state between calls.
 */
package com.selsavik.androidstdlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class DeviceIdentifer {
    /**
     * Density scale factors relative to a baseline of 1.0; getDPI compares the measured density
     * against these bounds.
     */
    public static final float MDPI = 1.f;
    public static final float TVDPI = 1.33f;
    public static final float HDPI = 1.5f;
    public static final float XHDPI = 2.f;
    public static final float XXHDPI = 3.f;
    public static final float XXXHDPI = 4.f;
    /**
     * Added before truncating to int so that positive pixel values round to the nearest whole
     * number instead of down.
     */
    private static final float ROUNDING_PROBLEM_MINIMIZER = 0.5f;
    public static final String RESOLUTION = "{resolution}";
    
    public static float getDensity(Context context) {
        final WindowManager mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics.density;
    }
    
    public static int getDensityIndependentPixel(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 10 dp at density 1.5 gives 15.0 + 0.5, truncated to 15, and 11 dp gives
        // 16.5 + 0.5, which is 17.
        return (int) (dp * density + ROUNDING_PROBLEM_MINIMIZER);
    }

    public static String getDPI(Context context) {
        String DPI = "";

        final WindowManager mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        // Each density maps to the highest bucket it reaches. Any value strictly between 1.0 and 1.5
        // counts as tvdpi, and values of 1.0 or below, for example 0.75, fall through to
        // mdpi.
        if (mDisplayMetrics.density >= HDPI && mDisplayMetrics.density < XHDPI) {
            DPI = "hdpi";
        } else if (mDisplayMetrics.density > MDPI
                && mDisplayMetrics.density < HDPI) {
            DPI = "tvdpi";
        } else if (mDisplayMetrics.density >= XHDPI && mDisplayMetrics.density < XXHDPI) {
            DPI = "xhdpi";
        } else if (mDisplayMetrics.density >= XXHDPI && mDisplayMetrics.density < XXXHDPI) {
            DPI = "xxhdpi";
        } else if (mDisplayMetrics.density >= XXXHDPI) {
            DPI = "xxxhdpi";
        } else {
            DPI = "mdpi";
        }

        return DPI;
    }
    
    public static boolean isHDPI(Context context) {
        float density = getDensity(context);
        // This is an exact float comparison, unlike the ranges in getDPI, so a density of 1.49
        // gives false.
        return density == HDPI;
    }
    
    public static boolean isMDPI(Context context) {
        float density = getDensity(context);
        return density == MDPI;
    }
    
    public static boolean isXHDPI(Context context) {
        float density = getDensity(context);
        return density == XHDPI;
    }
    
    public static String getDeviceModel() {
        String   model = Build.MODEL;
        
        // Every space becomes an underscore, and a model name without spaces is returned
        // unchanged.
        if(model.contains(" ")) {
            model = model.replace(" ","_");
        }

        return model;
    }
    
    public static int getDeviceSDK() {
        return Build.VERSION.SDK_INT;
    }
    
    public static String buildIdentifider(String appName, String appVersion) {
        // For app name "News", version "2.1B", SDK 28 and an English US locale this yields
        // KW/android/news/2.1b/, then the lowercased model, then /28/en_US. Lowercasing uses the
        // default locale, which the class-level DefaultLocale suppression allows.
        String identifier = "KW/android/";
        
        identifier += appName.toLowerCase() + "/";
        identifier += appVersion.toLowerCase() + "/";
        identifier += getDeviceModel().toLowerCase() + "/";
        identifier += getDeviceSDK() + "/";
        identifier += Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        
        return identifier;
    }
}
