// Stand-in for the ExoPlayer 2.9-2.11 API, which is not served (only 2.14+, with another API); only the
// members this project calls. Nothing is decoded or played here.
// A prepared source is not played: after buffering, listeners hear a source error on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float volume = 1f;
    private boolean playWhenReady;
    private int windowIndex;
    private long position;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void prepare(MediaSource mediaSource) {
        handler.post(() -> {
            if (released) return;
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
            }
            ExoPlaybackException error = ExoPlaybackException.createForSource(
                    new IOException("No video playback in this stand-in: " + (mediaSource == null ? null : mediaSource.getUri())));
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(error);
            }
        });
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.position = positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return position;
    }

    /** C.TIME_UNSET: the duration stays unknown, as no source gets ready. */
    public long getDuration() {
        return Long.MIN_VALUE + 1;
    }

    public void stop() {
    }

    public void release() {
        released = true;
        listeners.clear();
    }
}
