/*
 * Draws a price prediction graph for one fuel of a gas station, with a row of day labels
 * underneath. The station and fuel type travel in the arguments, the station through the inherited
 * setGasStation and getGasStation helpers. onViewCreated stops quietly when the activity is
 * finishing or when the station, the fuel or its predictions are missing, leaving graph and legend
 * empty. Each label is coloured by whether its day lies before, on or after today, and the
 * cheapest prediction gets a badge.
 */
package de.meldalio.fuelcompanion.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Prediction;
import de.meldalio.fuelcompanion.tools.PredictionUtils;
import de.meldalio.fuelcompanion.tools.TimeUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.GraphView;
import de.meldalio.tanken.R;

import java.util.Calendar;
import java.util.List;

public class GraphFragment extends AbstractRestartFragment {

	private static final String BUNDLE_FUEL_TYPE = "bundleFuelType";

	public static GraphFragment newInstance(GasStation gasStation, String fuelType) {
		GraphFragment f = new GraphFragment();

		Bundle bundle = new Bundle();
		setGasStation(gasStation, bundle);
		bundle.putString(BUNDLE_FUEL_TYPE, fuelType);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_graph, container, false);
		return view;
	}

	/**
	 * Any early return here leaves the graph without data and the legend without labels.
	 */
	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		if( isActivityFinishing() ) return;
		Bundle args = getArguments();
		GasStation gasStation = getGasStation(args);
		if (gasStation == null) {
			return;
		}
		String fuelType = getFuelType(args);

		Fuel fuel = gasStation.getFuel(fuelType);
		if (fuel == null) {
			return;
		}

		List<Prediction> predictions = fuel.getPredictions();
		if (predictions == null || predictions.size() == 0) {
			return;
		}

		GraphView graphView = ((GraphView) root.findViewById(R.id.graph_graph));

		graphView.setData(predictions);
		createHorizontalLabels(predictions, root);
	}

	/**
	 * Builds HTML with the bold weekday name, a line break, and either the day of month or the
	 * localized "today" text.
	 */
	private CharSequence createDayEntryLabel(Prediction prediction, boolean before) {
		String labelText = "<b>" + TimeUtils.getReadableDay(prediction.getDay()) + "</b>" + "<br>" + getDayOfMonth(prediction, before);
		return Html.fromHtml(labelText);
	}

	/**
	 * Width 0 with weight 1 makes every label take an equal share of the legend's width; the top
	 * padding is 5 dp.
	 */
	private TextView createDayLabel(Prediction prediction, boolean before) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

		TextView label = new TextView(getActivity());
		label.setPadding(0, Utils.getDp(getActivity(), 5f), 0, 0);
		label.setTextAppearance(getActivity(), R.style.appTextAppearance_Small);
		label.setTextScaleX(0.9f);
		label.setText(createDayEntryLabel(prediction, before));
		label.setGravity(Gravity.CENTER);
		label.setLayoutParams(params);
		label.setTextColor(getTextColor(prediction, before));
		return label;
	}

	/**
	 * before stays true until the first prediction for today and is false for it and all later
	 * ones, so the list is treated as chronological. The cheapest prediction, matched with equals,
	 * gets the badge and white text, overriding getTextColor; labels are appended to the legend on
	 * each call.
	 */
	private void createHorizontalLabels(List<Prediction> predictions, View root) {
		boolean before = true;
		Prediction cheapestDay = PredictionUtils.getMinPrediction(predictions);

		// add the days to "horizontal labels container"
		for (Prediction prediction : predictions) {
			if (PredictionUtils.isToday(prediction)) {
				before = false;
			}

			TextView label = createDayLabel(prediction, before);

			if (prediction.equals(cheapestDay)) {
				label.setBackgroundResource(R.drawable.badge_cheap);
				label.setTextColor(getResources().getColor(R.color.white));
			}

			// add label to parent container
			((LinearLayout) root.findViewById(R.id.graph_legend)).addView(label);
		}
	}

	/**
	 * Turns a weekday into a date by shifting from today. With today as day 3, a past day 5 gives
	 * 5 - 3 - 7 = -2, two days ago; a future day 1 gives 1 - 3 + 7 = 5 days ahead; other cases use
	 * the plain difference.
	 */
	private String getDayOfMonth(Prediction prediction, boolean before) {
		int today = PredictionUtils.getDayOfWeek();

		if (PredictionUtils.isToday(prediction)) {
			return getResources().getString(R.string.graph_today);
		}

		int diff = 0;
		if (before && prediction.getDay() > today) {
			diff = prediction.getDay() - today - 7;
		} else if (!before && prediction.getDay() < today) {
			diff = prediction.getDay() - today + 7;
		} else {
			diff = prediction.getDay() - today;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, diff);

		String dayOfMonth = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		return dayOfMonth;
	}

	@Nullable
	private String getFuelType(@NonNull Bundle args) {
		return args.getString(BUNDLE_FUEL_TYPE);
	}

	/**
	 * Today is light blue, days before today lighter gray, and later days gray.
	 */
	private int getTextColor(Prediction prediction, boolean before) {
		Resources resources = getResources();
		if (PredictionUtils.isToday(prediction)) {
			return resources.getColor(R.color.light_blue);
		}
		if (before) {
			return resources.getColor(R.color.lighter_gray);
		}
		return resources.getColor(R.color.gray);
	}

}
