/*
 * Item in a forecast wheel that shows a trend text and arrow, the forecast time, and a button to
 * show all gas stations. A sponsorship flag, read once when the view is created, picks the layout,
 * applies a sponsor background and adds a play-video button. Clicks go to a
 * WheelItemView.NavigationListener, if one is set. All elements start invisible until initForecast
 * receives a non-null forecast.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.model.Forecast;
import de.meldalio.tanken.R;

public class ProjectedWheelItemView extends LinearLayout {

	private TextView trend;

	private ImageView trendImage;

	private TextView time;

	private ImageView timeImage;

	private View showAll;

	private WheelItemView.NavigationListener listener;

	private View playVideo;

	/**
	 * Field initializers run before the constructor body, so this is set before init() reads it.
	 * It is fixed for the life of the view, so later changes to the sponsorship setting do not
	 * affect this instance.
	 */
	private boolean sponsorshipEnabled = SponsorshipHelper.instance.isSponsorshipEnabled();

	public ProjectedWheelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Uses the forecast's full text, unlike the tip card, which shows the short text.
	 */
	public void initForecast(Forecast forecast) {
		if (forecast == null) {
			setElementVisibility(INVISIBLE);
		} else {
			setElementVisibility(VISIBLE);
			trend.setText(Html.fromHtml(getTrendText(forecast)));
			trendImage.setImageResource(getTrendImage(forecast));
			time.setText(Html.fromHtml(forecast.getText()));
		}
	}

	/**
	 * The listener is looked up at click time, so it can be set or replaced after the view is
	 * built; with a null listener, clicks are ignored.
	 */
	public void setNavigationListener(WheelItemView.NavigationListener listener) {
		this.listener = listener;
	}

	private int getTrendImage(Forecast forecast) {
		switch (forecast.getTrend()) {
		case -1:
			return R.drawable.icon_start_down;
		case 0:
			return R.drawable.icon_start_same;
		case 1:
			return R.drawable.icon_start_up;
		default:
			return R.drawable.icon_start_same;
		}
	}

	private String getTrendText(Forecast forecast) {
		Resources resources = getResources();
		switch (forecast.getTrend()) {
		case -1:
			return resources.getString(R.string.wheel_content_trend_positive);

		case 0:
			return resources.getString(R.string.wheel_content_trend_equal);

		case 1:
			return resources.getString(R.string.wheel_content_trend_negative);

		default:
			return resources.getString(R.string.wheel_content_trend_equal);
		}
	}

	private void init() {
		if (sponsorshipEnabled) {
			SponsorshipHelper.instance.applySponsorshipBackground(getContext(), this);
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The sponsorship layout must contain view_wheel_item_playvideo, because initControls
		// looks it up and uses it without a null check.
		inflater.inflate(sponsorshipEnabled ? R.layout.view_projected_wheel_item_sponsorship : R.layout.view_projected_wheel_item, this);
		setGravity(Gravity.CENTER_HORIZONTAL);

		initControls();
	}

	private void initControls() {
		trend = (TextView) findViewById(R.id.view_wheel_item_trend);
		trendImage = (ImageView) findViewById(R.id.view_wheel_item_trend_image);
		time = (TextView) findViewById(R.id.view_wheel_item_time);
		timeImage = (ImageView) findViewById(R.id.view_wheel_item_time_image);

		showAll = findViewById(R.id.view_wheel_item_showall);
		// The click handler reads the listener field at click time instead of capturing it.
		showAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShowAllGasStationsClick();
				}
			}
		});

		if (sponsorshipEnabled) {
			// Left null in the non-sponsored case, which is why setElementVisibility checks the
			// flag before using it.
			playVideo = findViewById(R.id.view_wheel_item_playvideo);
			playVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPlayVideoClick();
					}
				}
			});
		}

		// Hidden until initForecast supplies a forecast.
		setElementVisibility(INVISIBLE);
	}

	private void setElementVisibility(int visibility) {
		trend.setVisibility(visibility);
		trendImage.setVisibility(visibility);
		time.setVisibility(visibility);
		timeImage.setVisibility(visibility);
		showAll.setVisibility(visibility);

		if (sponsorshipEnabled) {
			playVideo.setVisibility(visibility);
		}
	}
}
