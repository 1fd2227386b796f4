/*
 * Pager adapter for the gas station detail pages. It shows nothing until setEnabled(true). With a
 * valid prediction for the selected fuel it shows a graph page followed by two price panels, and
 * otherwise only the two panels. setFuelType must come before setGasStation, which looks the fuel
 * up by the current type. Returning POSITION_NONE makes the pager rebuild every page on
 * notifyDataSetChanged.
 */
package de.meldalio.fuelcompanion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.meldalio.fuelcompanion.fragments.GraphFragment;
import de.meldalio.fuelcompanion.fragments.PricePanelFragment;
import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;

public class GasStationDetailsAdapter extends FragmentStatePagerAdapter {
	public static final int FIRST_INDEX = 0;
	public static final int SECOND_INDEX = 1;
	public static final int THIRD_INDEX = 2;
	/**
	 * Page counts used by getCount: graph plus two price panels, or the two panels alone.
	 */
	private static final int PAGER_ENTRIES_WITH_PREDICTION = 3;
	private static final int PAGER_ENTRIES_WITHOUT_PREDICTION = 2;
	private boolean isEnabled;
	private GasStation gasStation;
	private boolean hasValidPrediction;
	private String fuelType;

	public GasStationDetailsAdapter(FragmentManager fm) {
		super(fm);
		isEnabled = false;
	}

	@Override
	public int getCount() {
		if (!isEnabled)
			return 0;
		else
			return hasValidPrediction ? PAGER_ENTRIES_WITH_PREDICTION : PAGER_ENTRIES_WITHOUT_PREDICTION;
	}

	@Override
	public int getItemPosition(Object object) {
		// Treats every existing fragment as stale, so a changed station or prediction state is
		// redrawn after notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return hasValidPrediction ? getItemWithPrediction(position) : getItemWithoutPrediction(position);
	}

	private Fragment getItemWithPrediction(int position) {
		switch (position) {
			case FIRST_INDEX:
				return GraphFragment.newInstance(gasStation, fuelType);
			case SECOND_INDEX:
				return PricePanelFragment.newInstance(gasStation, true);
			case THIRD_INDEX:
				return PricePanelFragment.newInstance(gasStation, false);
			default:
				// Out-of-range positions fall back to the graph page.
				return GraphFragment.newInstance(gasStation, fuelType);
		}
	}

	private Fragment getItemWithoutPrediction(int position) {
		switch (position) {
			case FIRST_INDEX:
				return PricePanelFragment.newInstance(gasStation, true);
			case SECOND_INDEX:
				return PricePanelFragment.newInstance(gasStation, false);
			default:
				// Out-of-range positions fall back to the first price panel.
				return PricePanelFragment.newInstance(gasStation, true);
		}
	}

	/**
	 * The only setter that calls notifyDataSetChanged; setGasStation and setFuelType take effect
	 * on the pager's next refresh.
	 */
	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
		notifyDataSetChanged();
	}

	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}

	public void setGasStation(GasStation gasStation) {
		this.gasStation = gasStation;
		// gasStation must not be null; a fuel type with no entry counts as no valid prediction and
		// gives two pages.
		Fuel fuel = gasStation.getFuel(fuelType);
		hasValidPrediction = (fuel != null) && fuel.isPredictionValid();
	}
}
