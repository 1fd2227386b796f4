/*
 * Shows one gas station's fuel prices in a panel whose layout depends on a primary flag.
 * newInstance puts the flag and the station into the arguments bundle. onCreateView picks the
 * primary or secondary layout from the flag. onActivityCreated then finds the price panel in that
 * layout and hands it the station read back from the same arguments.
 */
package de.meldalio.fuelcompanion.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.views.PricePanelView;
import de.meldalio.tanken.R;

public class PricePanelFragment extends AbstractRestartFragment {

	private static final String BUNDLE_IS_PRIMARY = "bundleIsPrimary";

	public static PricePanelFragment newInstance(GasStation gasStation, boolean isPrimary) {

		PricePanelFragment fragment = new PricePanelFragment();

		Bundle args = new Bundle();
		args.putBoolean(BUNDLE_IS_PRIMARY, isPrimary);
		// The station is stored through the parent class's helper so that getGasStation can read
		// it back from this bundle in onActivityCreated.
		AbstractRestartFragment.setGasStation(gasStation, args);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		Bundle args = getArguments();
		boolean isPrimary = args.getBoolean(BUNDLE_IS_PRIMARY);
		// Both layouts must contain R.id.price_panel as a PricePanelView, because
		// onActivityCreated casts that view unconditionally. The fragment manager attaches the
		// returned view, so attachToRoot is false.
		return inflater.inflate(isPrimary ? R.layout.fragment_price_panel_primary : R.layout.fragment_price_panel_secondary, parent, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isActivityFinishing()) {
			return;
		}
	}
	/* -------------------------- */
	/* ----- Fragment Method ----- */
	/* -------------------------- */

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without a view, findViewById below would throw.
		if (getView() == null) {
			return;
		}

		PricePanelView pricePanelView = (PricePanelView) getView().findViewById(R.id.price_panel);
		GasStation gasStation = getGasStation(getArguments());
		pricePanelView.setFuels(gasStation);

	}
}
