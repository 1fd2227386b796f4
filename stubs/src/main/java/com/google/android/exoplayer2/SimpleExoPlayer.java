// Stand-in for the ExoPlayer 2.9-2.11 API, which is not served (only 2.14+, with another API); only the
// members this project calls. Nothing is decoded or played here.
// A prepared source is not decoded: after buffering it "plays" for LENGTH_MS of the main looper's clock, then ends.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public final class SimpleExoPlayer implements Player {
    /** The length every source plays for. */
    public static final long LENGTH_MS = 20_000;
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float volume = 1f;
    private boolean playWhenReady;
    private int windowIndex;
    private long position;
    private boolean released;
    private long playingSince = -1;
    private final Runnable end = () -> {
        position = LENGTH_MS;
        playingSince = -1;
        tell(STATE_ENDED);
    };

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

    /**
     * Unlike ExoPlayer, changing this flag neither starts nor pauses playback and tells no
     * listener; it only matters if set before the task that prepare posts runs.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void prepare(MediaSource mediaSource) {
        handler.post(() -> {
            if (released) return;
            tell(STATE_BUFFERING);
            if (playWhenReady) {
                playingSince = SystemClock.uptimeMillis();
                handler.postDelayed(end, LENGTH_MS - position);
            }
            tell(STATE_READY);
        });
    }

    private void tell(int state) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.position = positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return playingSince < 0 ? position : position + SystemClock.uptimeMillis() - playingSince;
    }

    public long getDuration() {
        return LENGTH_MS;
    }

    /**
     * Unlike ExoPlayer, stopping sends no idle state to listeners; it only freezes the position
     * and cancels the scheduled end.
     */
    public void stop() {
        position = getCurrentPosition();
        playingSince = -1;
        handler.removeCallbacks(end);
    }

    public void release() {
        stop();
        released = true;
        listeners.clear();
    }
}
