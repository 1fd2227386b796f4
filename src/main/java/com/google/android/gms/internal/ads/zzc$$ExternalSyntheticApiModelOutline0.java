/*
 * Static helpers that each do one operation on an Android platform type or on the ExoPlayer time
 * bar: read from a MediaParser input, cast to it, build a route-discovery or track-change builder,
 * create a DelegateLastClassLoader, set the display-cutout mode, or set gesture exclusion rects.
 * The methods share no state and need no call order, and the overloads of m are told apart only by
 * their parameter types.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaParser;
import android.media.RouteDiscoveryPreference;
import android.media.metrics.TrackChangeEvent;
import android.view.WindowManager;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import dalvik.system.DelegateLastClassLoader;

import java.util.List;

public final /* synthetic */ class zzc$$ExternalSyntheticApiModelOutline0 {
    public static int m(MediaParser.InputReader inputReader, byte[] bArr, int i, int i2) {
        return inputReader.read(bArr, i, i2);
    }

    public static long m(MediaParser.InputReader inputReader) {
        return inputReader.getLength();
    }

    /**
     * Unchecked cast: an argument that is not an InputReader throws ClassCastException.
     */
    public static MediaParser.InputReader m(Object obj) {
        return (MediaParser.InputReader) obj;
    }

    public static RouteDiscoveryPreference.Builder m(List list, boolean z) {
        return new RouteDiscoveryPreference.Builder(list, z);
    }

    public static TrackChangeEvent.Builder m(int i) {
        return new TrackChangeEvent.Builder(i);
    }

    /**
     * This loader looks in the str path before it asks classLoader, which reverses the usual
     * parent-first lookup.
     */
    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public /* synthetic */ static void m() {
    }

    /**
     * The value is stored as given, with no range check.
     */
    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    public static void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }

    public /* synthetic */ static void m$1() {
    }
}
