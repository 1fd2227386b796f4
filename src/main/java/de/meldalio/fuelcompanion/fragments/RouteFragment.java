/*
 * Lists gas stations along a saved route profile. fetchData starts a RouteLoaderTask, which
 * decodes the profile's poly line off the main thread and thins its points with a Douglas-Peucker
 * reduction. Back on the main thread, the task either reports an empty search or sends the reduced
 * points to the web service's route request, which delivers its result to the parent's callback.
 * The remaining overrides adapt the shared location fragment to routes: the adapter flag, the
 * route profile view, a title with the route icon, a hidden range button, and a button that opens
 * ProfileActivity with a route bundle.
 */
package de.meldalio.fuelcompanion.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import de.meldalio.fuelcompanion.activities.AbstractProfileActivity;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.ProfileActivity;
import de.meldalio.fuelcompanion.adapter.LocationFragmentAdapter;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.tools.DouglasPeuckerReducer;
import de.meldalio.fuelcompanion.tools.GeoPoint;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.profile.AbstractProfileView;
import de.meldalio.fuelcompanion.views.profile.OnFinishListener;
import de.meldalio.fuelcompanion.views.profile.OnPermissionRequestListener;
import de.meldalio.fuelcompanion.views.profile.RouteProfileView;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;

public class RouteFragment extends AbstractLocationFragment {

	public static RouteFragment newInstance(int position) {

		RouteFragment fragment = new RouteFragment();

		Bundle args = new Bundle();
		args.putInt("index", position);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected LocationFragmentAdapter createAdapter() {
		return new LocationFragmentAdapter(getActivity(), true);
	}

	@Override
	protected void fetchData(DataRequestCallback<Search> callback, boolean forceRefresh) {
		RouteProfile profile = (RouteProfile) getProfile();
		// The host must be a MainActivity, or this cast throws.
		WebService webService = ((MainActivity) getActivity()).getFCApplication().getWebService();
		RouteLoaderTask task = new RouteLoaderTask(webService, profile, forceRefresh, callback);
		task.execute();
	}

	@Override
	protected View.OnClickListener getOnAddNewProfileClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				Bundle routeBundle = AbstractProfileActivity.createRouteBundle();
				intent.putExtras(routeBundle);
				startActivity(intent);
			}
		};
	}

	@Override
	protected AbstractProfileView<?> getProfileView(Context context, int fragmentPosition, ProfileManager profileManager, OnFinishListener editingFinishedListener,
	OnPermissionRequestListener storagePermissionListener) {
		return new RouteProfileView(context, this, getActivity(), profileManager, fragmentPosition, editingFinishedListener, storagePermissionListener);
	}

	@Override
	protected void setTitle() {
		Profile profile = getProfile();

		if (profile != null) {
			// A profile without a name gets an empty title rather than null. With no profile at
			// all, the title stays unchanged.
			getProfileTitleView().updateTitle(SpannableString.valueOf(profile.getProfileName() != null ? profile.getProfileName() : ""), R.drawable.ic_route);
		}
	}

	@Override
	protected void updateSettingsBox() {
		super.updateSettingsBox();
		// The range button is hidden after the parent fills the box, because the route request
		// below takes route points, fuel type and price age but no range.
		hideRangeSelectButton();
	}

	@Override
	protected int getListTitle() {
		return R.string.location_list_title_route;
	}

	/**
	 * Static, so the task holds no reference to the fragment, only the web service, profile,
	 * refresh flag and callback it was given.
	 */
	public static class RouteLoaderTask extends AsyncTask<Void, Void, LatLng[]> {

		private RouteProfile profile;
		private boolean forceRefresh;
		private DataRequestCallback<Search> callback;
		private final WebService webService;

		public RouteLoaderTask(WebService webService, RouteProfile profile, boolean forceRefresh, DataRequestCallback<Search> callback) {
			this.webService = webService;
			this.profile = profile;
			this.forceRefresh = forceRefresh;
			this.callback = callback;
		}

		@Override
		protected LatLng[] doInBackground(Void... params) {

			// poly line
			final List<LatLng> decodePoly = Utils.decodePoly(profile.getPolyLine());

			// An empty decode returns null, which onPostExecute turns into an empty result instead
			// of a web request.
			if (decodePoly.size() == 0)
				return null;

			// poly lat,lng
			final ArrayList<GeoPoint> polyLinePoints = new ArrayList<GeoPoint>();
			for (final LatLng latLng : decodePoly) {
				// Degrees are scaled to integer millionths for GeoPoint, and the cast truncates
				// toward zero. For example, a latitude of 52.52000666 becomes 52520006.
				polyLinePoints.add(new GeoPoint((int) (latLng.latitude * 1000000), (int) (latLng.longitude * 1000000)));
			}

			// reduce route
			final List<GeoPoint> waypoints = DouglasPeuckerReducer.reduceWithTolerance(polyLinePoints, 100);

			// route LatLng
			final List<LatLng> routePoints = new ArrayList<LatLng>();
			for (final GeoPoint waypoint : waypoints) {
				// Dividing by the double 1E6 returns to degrees, so precision ends at the
				// truncated sixth decimal: 52520006 becomes 52.520006.
				routePoints.add(new LatLng(waypoint.getLatitudeE6() / 1E6, waypoint.getLongitudeE6() / 1E6));
			}

			return routePoints.toArray(new LatLng[routePoints.size()]);
		}

		@Override
		protected void onPostExecute(LatLng[] routePoints) {
			// Runs on the main thread. A null url and an empty station list let the callback show
			// no stations without any network call.
			if (routePoints == null) {
				Search search = new Search();
				search.setGasStations(new ArrayList<GasStation>());
				callback.onWebServiceResult(null, search);
			} else {
				// The forceRefresh flag given to fetchData passes through unchanged.
				webService.routeRequest(routePoints, profile.getFuelType(), profile.getPriceAge()).forceRefresh(forceRefresh).fetch(callback);
			}
		}
	}
}
