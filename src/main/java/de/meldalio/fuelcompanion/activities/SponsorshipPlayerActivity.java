/*
 * Shows a full-screen sponsorship video, but only when the sponsorship helper reports it enabled
 * with a non-empty video URL; otherwise the activity closes at once. A PlayerHolder built in
 * onCreate follows the activity lifecycle: start in onStart, stop in onStop, release in onDestroy.
 * It reports playback state through a PlaybackInterface, whose callbacks switch the keep-screen-on
 * flag, the buffering spinner and a remaining-time ticker that refreshes once per second.
 * Analytics events are sent when the video starts, is clicked, muted, closed early or ends.
 */
package de.meldalio.fuelcompanion.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.video.PlaybackInterface;
import de.meldalio.fuelcompanion.video.PlayerError;
import de.meldalio.fuelcompanion.video.PlayerHolder;
import de.meldalio.tanken.R;

import java.util.concurrent.TimeUnit;

/**
 * Plays the sponsorship video. A click on the video opens the sponsor's tracking URL, the back
 * button stops the playback and the mute button toggles the sound.
 */
public class SponsorshipPlayerActivity extends AbstractRestartLocationActivity {

	private PlayerHolder playerHolder;
	private TextView timeRemaining;
	/**
	 * Ensures the start event is logged once per activity, even though playback resumes after each
	 * pause.
	 */
	private boolean loggedVideoPlaying = false;
	private Handler remainingTimeHandler;
	private RemainingTimeRunnable remainingTimeRunnable;

	public SponsorshipPlayerActivity() {
		// The Handler binds to the looper of the thread that constructs the activity, so the
		// ticker runs on that thread.
		remainingTimeHandler = new Handler();
		remainingTimeRunnable = new RemainingTimeRunnable();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SponsorshipHelper.instance.isSponsorshipEnabled() && !TextUtils.isEmpty(SponsorshipHelper.instance.getVideoUrl())) {
			setContentView(R.layout.act_sponsorship_player);
			PlayerView playerView = findViewById(R.id.video_player);
			timeRemaining = findViewById(R.id.player_remaining_time);

			findViewById(R.id.player_click_target).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsImpl.getInstance().didClickPlayingSponsorshipVideo(SponsorshipHelper.instance.getCampaignName());
					SponsorshipHelper.instance.launchTrackingUrl(SponsorshipPlayerActivity.this);
				}
			});

			ImageView backButton = findViewById(R.id.player_back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});

			final ImageView muteButton = findViewById(R.id.player_mute_button);
			muteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					playerHolder.toggleMute();
					// The icon and the analytics event follow the holder's state after the toggle;
					// only muting is reported.
					if (playerHolder.isMuted()) {
						AnalyticsImpl.getInstance().didMutePlayingSponsorshipVideo(SponsorshipHelper.instance.getCampaignName());
						muteButton.setImageResource(R.drawable.ic_volume_off);
					} else {
						muteButton.setImageResource(R.drawable.ic_volume_high);
					}
				}
			});

			final ProgressBar playerBuffering = findViewById(R.id.player_buffering_view);
			playerHolder = new PlayerHolder(this, playerView, new PlaybackInterface() {
				@Override
				public void onVideoPlaying() {
					toggleKeepScreenAwake(true);
					playerBuffering.setVisibility(View.GONE);
					// onVideoPlaying also fires after each pause or buffering phase, so the flag
					// limits logging to the first start.
					if (!loggedVideoPlaying) {
						loggedVideoPlaying = true;
						AnalyticsImpl.getInstance().didStartPlayingSponsorshipVideo(SponsorshipHelper.instance.getCampaignName());
					}
					remainingTimeStart();
				}

				@Override
				public void onVideoPaused() {
					toggleKeepScreenAwake(false);
					playerBuffering.setVisibility(View.GONE);
					remainingTimeStop();
				}

				@Override
				public void onVideoError(PlayerError error, @Nullable Exception exception) {
					toggleKeepScreenAwake(false);
					playerBuffering.setVisibility(View.GONE);
					remainingTimeStop();
					// On error or end the ticker is stopped before finishing, so no runnable is
					// left posted for a closing activity.
					finish();
				}

				@Override
				public void onVideoBuffering() {
					toggleKeepScreenAwake(true);
					playerBuffering.setVisibility(View.VISIBLE);
				}

				@Override
				public void onVideoEnded() {
					AnalyticsImpl.getInstance().didFinishPlayingSponsorshipVideo(SponsorshipHelper.instance.getCampaignName());
					toggleKeepScreenAwake(false);
					playerBuffering.setVisibility(View.GONE);
					remainingTimeStop();
					finish();
				}
			});

			play(SponsorshipHelper.instance.getVideoUrl());
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// playerHolder stays null when onCreate took the finish branch, hence the null checks in
		// every lifecycle method.
		if (playerHolder != null) {
			playerHolder.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playerHolder != null) {
			playerHolder.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (playerHolder != null) {
			playerHolder.release();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (playerHolder != null) {
			long playbackTime = playerHolder.getVideoPositionInMillis();
			// -1 means the position is unknown, and then no close event is sent. The position is
			// rounded to whole seconds, e.g. 12600 ms gives 12.6, which rounds to 13.
			if (playbackTime != -1) {
				AnalyticsImpl.getInstance().didClosePlayingSponsorshipVideo(SponsorshipHelper.instance.getCampaignName(), Math.round(playbackTime / 1000F));
			}
			remainingTimeStop();
			playerHolder.stop();
		}
	}

	private void play(String videoUrl) {
		// Passes an empty string instead of null to the holder.
		playerHolder.play(videoUrl == null ? "" : videoUrl);
	}

	private void toggleKeepScreenAwake(boolean keepAwake) {
		// The window attributes are read, changed and written back; setAttributes applies the
		// changed keep-screen-on bit.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (keepAwake) {
			params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}
		getWindow().setAttributes(params);
	}

	private void remainingTimeStart() {
		remainingTimeHandler.post(remainingTimeRunnable);
	}

	private void remainingTimeStop() {
		remainingTimeHandler.removeCallbacks(remainingTimeRunnable);
	}

	/**
	 * Each run shows duration minus position, e.g. 30000 − 12000 = 18000 ms passed to
	 * Utils.formatTime. It skips the update while either value is -1 and re-posts itself every
	 * second until remainingTimeStop removes it.
	 */
	private class RemainingTimeRunnable implements Runnable {
		@Override
		public void run() {
			if (timeRemaining != null) {
				long currentMillies = playerHolder.getVideoPositionInMillis();
				long durationMillies = playerHolder.getVideoDurationInMillis();
				if (currentMillies != -1 && durationMillies != -1) {
					timeRemaining.setText(Utils.formatTime(durationMillies - currentMillies));
				}
			}
			if (remainingTimeHandler != null) {
				remainingTimeHandler.postDelayed(remainingTimeRunnable, TimeUnit.SECONDS.toMillis(1));
			}
		}
	}
}
