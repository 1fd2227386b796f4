/*
 * Card that shows a forecast tip: a fixed title with its top icon, a trend text with a matching
 * arrow image, and a short time text. setForecast fills these from a Forecast, or hides everything
 * except the title when there is none.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.model.Forecast;
import de.meldalio.tanken.R;

public class ProjectedSingleTipView extends RelativeLayout {

	private TextView title;

	private TextView trend;

	private ImageView trendImage;

	private TextView time;

	private ImageView timeImage;

	public ProjectedSingleTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_projected_single_tip, this, true);

		title = (TextView) findViewById(R.id.tip_title);
		trend = (TextView) findViewById(R.id.tip_trend);
		trendImage = (ImageView) findViewById(R.id.tip_trend_image);
		time = (TextView) findViewById(R.id.tip_time);
		timeImage = (ImageView) findViewById(R.id.tip_time_image);
	}

	/**
	 * The title and its icon are set on every call, so they stay visible even when the forecast is
	 * null.
	 */
	public void setForecast(Forecast forecast) {
		title.setText(R.string.location_tip_title_projected);
		title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tipp2, 0, 0);

		if (forecast == null) {
			// INVISIBLE rather than GONE keeps the space reserved, so the card does not change
			// size.
			setElementVisiblity(INVISIBLE);
		} else {
			setElementVisiblity(VISIBLE);
			trend.setText(Html.fromHtml(getTrendText(forecast)));
			trendImage.setImageResource(getTrendImage(forecast));
			// Uses the forecast's short text; timeImage gets only its visibility changed here,
			// never a new image.
			time.setText(Html.fromHtml(forecast.getShortText()));
		}

	}

	/**
	 * Trend -1 selects the positive string and 0 the equal string, while 1 selects the negative
	 * string. Any other value is logged and shown as equal.
	 */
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
			DebugingUtils.e(ProjectedSingleTipView.class.getSimpleName(), "Switch Fallthrough");
			return resources.getString(R.string.wheel_content_trend_equal);
		}
	}

	/**
	 * Static because it needs no view state: -1 maps to the down icon, 0 to the same icon and 1 to
	 * the up icon, with unknown values logged and shown as the same icon.
	 */
	private static int getTrendImage(Forecast forecast) {
		switch (forecast.getTrend()) {
		case -1:
			return R.drawable.icon_start_down;
		case 0:
			return R.drawable.icon_start_same;
		case 1:
			return R.drawable.icon_start_up;
		default:
			DebugingUtils.e(ProjectedSingleTipView.class.getSimpleName(), "Switch Fallthrough");
			return R.drawable.icon_start_same;
		}
	}

	private void setElementVisiblity(int visibility) {
		trend.setVisibility(visibility);
		trendImage.setVisibility(visibility);
		time.setVisibility(visibility);
		timeImage.setVisibility(visibility);
	}
}
