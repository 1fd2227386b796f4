/*
 * Wraps an ExoPlayer bound to a PlayerView, plays a URL as HLS or as a plain media file, and
 * forwards state changes and errors to a PlaybackInterface. A PlayerState keeps the URL, window,
 * position and play flag, so that stop followed by start re-prepares the same media and seeks
 * back. Mute swaps between two stored volumes, and after the end of playback the position and
 * duration getters return -1.
 */
package de.meldalio.fuelcompanion.video;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import de.meldalio.tanken.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PlayerHolder implements Player.EventListener {

    private static final String TAG = "PlayerHolder";

    private SimpleExoPlayer player;
    private DefaultDataSourceFactory dataSourceFactory;
    private PlaybackInterface playbackInterface;

    /**
     * Set by stop and cleared by start, so start resumes playback only after a stop.
     */
    private boolean wasStopped = false;
    /**
     * Set when the player reports STATE_ENDED; cleared when play is called with a new URL.
     */
    private boolean hasFinished = false;

    // Current player status
    private PlayerState playerState;

    // Variables for the MuteButton
    private float currentVolume;
    /**
     * Because this starts at 0, the first toggleMute mutes, and the next one restores the earlier
     * volume.
     */
    private float lastVolume = 0f;

    public PlayerHolder(Context context, PlayerView playerView, PlaybackInterface playbackInterface) {
        dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)));

        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());

        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(trackSelectionFactory));
        player.addListener(this);

        playerView.setPlayer(player);
        // A zero timeout with no hide on touch keeps the playback controls visible at all times.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerHideOnTouch(false);

        currentVolume = player.getVolume();

        playerState = new PlayerState();

        this.playbackInterface = playbackInterface;
    }

    /**
     * A new URL always starts from position 0 with play-when-ready on, which discards any state
     * saved by stop or by an error.
     */
    public void play(String videoUrl) {
        playerState.setVideoPath(videoUrl);
        playerState.setWhenReady(true);
        playerState.setPosition(0L);
        hasFinished = false;
        startPlayback();
    }

    private void startPlayback() {
        // With a null or empty path nothing is prepared, so a stop and start before any play does
        // nothing beyond resetting wasStopped.
        if (!TextUtils.isEmpty(playerState.getVideoPath())) {
            // The play flag is applied before prepare, and a seek follows only when the saved
            // position is above 0, so a fresh play starts at the beginning without seeking.
            player.setPlayWhenReady(playerState.getWhenReady());

            player.prepare(prepareMediaSource(playerState.getVideoPath()));
            if (playerState.getPosition() > 0) {
                player.seekTo(playerState.getWindow(), playerState.getPosition());
            }
        }
    }

    private void savePlayerState() {
        // Called by stop before the player is stopped and by onPlayerError, so the snapshot
        // reflects playback at that moment.
        playerState.setWindow(player.getCurrentWindowIndex());
        playerState.setPosition(player.getCurrentPosition());
        playerState.setWhenReady(player.getPlayWhenReady());
    }

    public void start() {
        if (wasStopped) {
            wasStopped = false;
            startPlayback();
        }
    }

    public void stop() {
        savePlayerState();
        player.stop();
        wasStopped = true;
    }

    public void release() {
        player.release();
    }

    /**
     * For example, with volume 1.0 and lastVolume 0, one toggle sets the volume to 0 and stores
     * 1.0; a second toggle restores 1.0.
     */
    public void toggleMute() {
        // Swap
        float tempVolume = lastVolume;
        lastVolume = currentVolume;
        currentVolume = tempVolume;

        player.setVolume(currentVolume);
    }

    public boolean isMuted() {
        return currentVolume == 0f;
    }

    public long getVideoPositionInMillis() {
        if (player != null && !hasFinished) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public long getVideoDurationInMillis() {
        if (player != null && !hasFinished) {
            return player.getDuration();
        }
        return -1;
    }

    @Nullable
    private MediaSource prepareMediaSource(String videoUrl) {
        MediaSource source = null;

        try {
            // The URL is percent-decoded as UTF-8 before parsing.
            Uri videoUri = Uri.parse(URLDecoder.decode(videoUrl, "UTF-8"));

            // A path ending in .m3u8 selects HLS and anything else uses the extractor source; a
            // query string after the extension makes the URL fall through to the extractor source.
            if (videoUri.toString().endsWith(".m3u8")) {
                // Is HLS stream
                source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            } else {
                // Default stream
                source = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run; if it
            // does, the method returns null.
            Log.e(TAG, "prepareMediaSource: ", e);
        }

        return source;
    }

    /**
     * Only state changes and errors are forwarded; the other listener callbacks are left empty.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // READY is reported as playing or paused depending on playWhenReady; IDLE is not reported.
        if (Player.STATE_READY == playbackState) {
            if (playWhenReady) {
                playbackInterface.onVideoPlaying();
            } else {
                playbackInterface.onVideoPaused();
            }
        } else if (Player.STATE_BUFFERING == playbackState) {
            playbackInterface.onVideoBuffering();
        } else if (Player.STATE_ENDED == playbackState) {
            // hasFinished is set before the callback, so the handler already sees -1 from the
            // position and duration getters.
            hasFinished = true;
            playbackInterface.onVideoEnded();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        savePlayerState();

        PlayerError playerError;
        Exception exception;

        // Only source errors get a category of their own; renderer, unexpected and null errors all
        // map to OTHER.
        if (null != error && error.type == ExoPlaybackException.TYPE_SOURCE) {
            playerError = PlayerError.SOURCE;
        } else {
            playerError = PlayerError.OTHER;
        }

        // A null error or an unlisted type is reported with a generic exception, so the callback
        // never receives null here.
        if (null != error) {
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    exception = error.getSourceException();
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    exception = error.getRendererException();
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    exception = error.getUnexpectedException();
                    break;
                default:
                    exception = new Exception("Unknown exception occurred");
                    break;
            }
        } else {
            exception = new Exception("Unknown exception occurred");
        }

        playbackInterface.onVideoError(playerError, exception);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
