/*
 * Searches gas stations around the current location and shows those whose name contains the text
 * typed into the autocomplete field. Fuel type, radius and price age are read from preferences
 * once, in onCreate. Pressing Go calls startLoading, which stores the typed text in a
 * BrandPredicate and requests stations for the current position. SearchCallBack filters the result
 * with that predicate, sorts it by distance and fills the adapter, or shows an error with retry.
 * Tapping a row opens station details. A non-empty list saves its filter so the search repeats
 * after recreation.
 */
package de.meldalio.fuelcompanion.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.activities.GasStationDetailActivity;
import de.meldalio.fuelcompanion.adapter.LocationFragmentAdapter;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.tools.GasStationComparators;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;

import java.util.Collection;

public class SearchFragmentList extends AbstractLoadingFragment implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	private static final String BUNDLE_FILTER = "filter";

	/**
	 * These three values are read only in onCreate, so later preference changes reach only a newly
	 * created fragment.
	 */
	private String fuelType;
	private int priceAge;
	private float radius;

	private LocationFragmentAdapter adapter;
	private AutoCompleteTextView autoComplete;
	/**
	 * Replaced on each search. The callback reads whichever predicate is current when a result
	 * arrives.
	 */
	private BrandPredicate predicate;
	private LocationProvider locationProvider;
	private WebService webservice;

	public static SearchFragmentList newInstance() {
		return new SearchFragmentList();
	}

	/* ------------------------------------ */
	/* ----- Overridden Fragment Methods ----- */
	/* ------------------------------------ */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// If a filter was saved, repeat the search with it.
		if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_FILTER)) {
			// onActivityCreated runs after onViewCreated, so autoComplete and the adapter already
			// exist when this search completes.
			String current_filter = savedInstanceState.getString(BUNDLE_FILTER);
			startLoading(current_filter);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences preferences = Preferences.getInstance(getActivity());
		this.locationProvider = LocationProvider.getInstance(getActivity());
		this.webservice = ((FCApplication) getActivity().getApplication()).getWebService();
		// The defaults apply when a key is unset: fuel "Super", range 10.0 and price age 48.
		fuelType = preferences.getString("fuel", "Super");
		radius = preferences.getFloat("range", 10.0F);
		priceAge = preferences.getInt("price_age", 48);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_list, parent, false);
	}

	/* --------------------------- */
	/* ----- Interface Methods ----- */
	/* --------------------------- */

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Go action starts a search and consumes the event. Other actions return false,
		// so default handling continues.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			startLoading();
			Utils.hideKeyboard(getActivity(), autoComplete);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GasStation gasStation = adapter.getItem(position);
		// The detail screen gets the preference-based fuel type and price age along with the
		// station.
		startActivity(GasStationDetailActivity.createIntent(getActivity(), fuelType, gasStation, priceAge));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The filter is saved only while results are shown, so an empty or unsearched list is not
		// searched again after recreation.
		if (adapter.getCount() > 0) {
			savedInstanceState.putString(BUNDLE_FILTER, autoComplete.getText().toString());
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (isActivityFinishing()) {
			return;
		}

		// init adapter
		adapter = new LocationFragmentAdapter(getActivity(), false);
		autoComplete = (AutoCompleteTextView) view.findViewById(R.id.search_list_autocomplete);
		autoComplete.setOnEditorActionListener(this);

		// init list
		ListView listView = (ListView) view.findViewById(R.id.search_list_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(view.findViewById(R.id.search_list_listview_emptyview));
	}

	/* ---------------------------- */
	/* ----- Private Methods ------ */
	/* ---------------------------- */

	private void startLoading() {
		startLoading(autoComplete.getText().toString());
	}

	private void startLoading(String filter) {
		// Loading stays on until onWebServiceResult turns it off; on failure, setError is called
		// instead.
		setLoading(true);

		// position
		Location location = locationProvider.getCurrentLocation();
		this.predicate = new BrandPredicate(filter);

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// The request uses only position, radius, fuel type and price age. The brand filter is
		// applied afterwards, on the returned stations.
		webservice.searchRequest(latitude, longitude, radius, fuelType, priceAge).forceRefresh(false).fetch(new SearchCallBack());
	}

	/* ---------------------------- */
	/* ----- Inner Classes -------- */
	/* ---------------------------- */

	private class SearchCallBack implements DataRequestCallback<Search> {

		@Override
		public void onWebServiceFailed(String url, Throwable e) {
			// The result can arrive after the fragment has been removed; this check skips all UI
			// work then.
			if (SearchFragmentList.this.isAdded() && !SearchFragmentList.this.isDetached()) {
				View.OnClickListener retryListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A retry reads the field's current text again, not the filter of the
						// failed search.
						SearchFragmentList.this.startLoading();
					}
				};

				setError(retryListener);
			}
		}

		@Override
		public void onWebServiceResult(String url, Search result) {
			if (SearchFragmentList.this.isAdded() && !SearchFragmentList.this.isDetached()) {

				// get filtered result
				Collection<GasStation> filtered = Collections2.filter(result.getValidGasStations(), predicate);

				if (adapter != null) {
					// set data
					adapter.clear();
					adapter.addAll(filtered);
					// Sorting after the add orders the list by distance, whatever order the server
					// used.
					adapter.sort(GasStationComparators.DISTANCE_COMPARATOR);

					// update adapter
					adapter.notifyDataSetChanged();
				}

				// set the loadingLayout to false
				setLoading(false);

				// list is probably empty, because of filter
				if (filtered == null || filtered.size() == 0) {
					// setText for empty view
					setEmptyMessage();
				}

				// Tracking
				if (getActivity() != null) {
					TrackingUtils.trackSearchGasStationTypeRefreshed(getActivity());
				}
			}
		}
	}

	private class BrandPredicate implements Predicate<GasStation> {

		private String filter;

		BrandPredicate(String filter) {
			super();
			// The filter is lowercased once here, and apply lowercases each name, so matching
			// ignores case: a filter "Main" matches a station named "main street station".
			this.filter = filter.toLowerCase();
		}

		@Override
		public boolean apply(GasStation element) {
			String name = element.getName();
			return name.toLowerCase().contains(filter);
		}

		public String getFilter() {
			return filter;
		}
	}
}
