/*
 * Callbacks through which the player reports pause, play, buffering, end and categorised errors.
 */
package de.meldalio.fuelcompanion.video;

import android.support.annotation.Nullable;

public interface PlaybackInterface {
    void onVideoPaused();
    void onVideoPlaying();
    void onVideoBuffering();
    void onVideoEnded();
    void onVideoError(PlayerError playerError, @Nullable Exception e);
}
