/*
 * Reads package manager data: whether a named package was built debuggable, and the calling app's
 * own version name and code. Every failure path returns a fixed fallback instead of throwing:
 * false, an empty string or -1. A missing package is also logged through DebugingUtils, which
 * writes only when shouldDebug is set.
 */
package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class PackageUtils {
    public static boolean isDebuggable(Context context, String packagename) {
        PackageInfo packageInfo;
        PackageManager packageManager;

        // Each of the following guards returns false, so callers cannot tell a non-debuggable
        // package from one that could not be looked up.
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(packagename)) {
            return false;
        }

        packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }

        try {
            packageInfo = packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugingUtils.e(PackageUtils.class, e.getMessage(), e);
            return false;
        }

        if (packageInfo == null) {
            return false;
        }

        if (packageInfo.applicationInfo == null) {
            return false;
        }

        @SuppressWarnings("UnnecessaryLocalVariable")//#readability
        final boolean debuggable = (0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        return debuggable;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return "";
        }

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugingUtils.e(PackageUtils.class, e.getMessage(), e);
        }

        return "";
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            // -1 marks failure; it is returned for a null context, a null package manager or a
            // package that is not found.
            return -1;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return -1;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugingUtils.e(PackageUtils.class, e.getMessage(), e);
        }
        return -1;
    }

}
