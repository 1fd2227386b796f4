/*
 * Hosts the editor for creating either a location profile (type 0) or a route profile (any other
 * type). The type comes from the arguments. onCreateView loads the profile manager and builds the
 * matching profile view, then forwards destroy, pause, resume and low-memory callbacks to it. When
 * editing finishes, EditingFinishedListener reports the save to analytics, sendProfileClicks sends
 * click events and the hosting activity is finished; a dismissal only finishes it. Route views ask
 * for storage permission through StoragePermissionRequestListener, which passes the request to the
 * hosting activity.
 */
package de.meldalio.fuelcompanion.fragments;

import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.activities.AbstractRestartLocationActivity;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils.EventAction;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils.EventCategory;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils.ScreenName;
import de.meldalio.fuelcompanion.tools.PermissionRequest;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.views.profile.AbstractProfileView;
import de.meldalio.fuelcompanion.views.profile.LocationProfileView;
import de.meldalio.fuelcompanion.views.profile.OnFinishListener;
import de.meldalio.fuelcompanion.views.profile.OnPermissionRequestListener;
import de.meldalio.fuelcompanion.views.profile.RouteProfileView;
import de.meldalio.tanken.R;

public class ProfileFragment extends AbstractLoadingFragment {

	private static final String BUNDLE_TYPE = "type";

	public static final String CREATE_PROFILE_BASE_TAG_PART = "Neues_Profil_anlegen::Neues_Profil_anlegen::";
	public static final String CREATE_PROFILE_TAG_PART = "Profil_anlegen";

	/**
	 * In onCreateView, 0 selects a location profile and every other value a route profile. onStart
	 * and onEditFinish test 0 and 1 explicitly.
	 */
	private int profileType;

	private AbstractProfileView<?> profileView;

	public static ProfileFragment newInstance(int type) {

		ProfileFragment fragment = new ProfileFragment();

		Bundle args = new Bundle();
		args.putInt(BUNDLE_TYPE, type);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so that it is set before onCreateView and onStart use it.
		profileType = getArguments().getInt(BUNDLE_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		if (isActivityFinishing()) {
			// No view is built while the activity finishes, and profileView stays unset. onDestroy
			// checks for an unset view before touching it.
			return null;
		}

		FCApplication application = (FCApplication) getActivity().getApplication();
		ProfileManager manager = application.getProfileManager();
		// The manager is loaded before either profile view is built with it.
		manager.load();

		if (profileType == 0) {
			profileView = new LocationProfileView(getActivity(), this, manager, new EditingFinishedListener());
		} else {
			// The activity is passed twice: once as the context and once as the third constructor
			// argument.
			profileView = new RouteProfileView(getActivity(), this, getActivity(), manager, new EditingFinishedListener(), new StoragePermissionRequestListener());
		}

		// The view receives the fragment's saved state. It is created before configureAndShow is
		// called on it.
		profileView.onCreate(savedInstanceState, true, true);
		profileView.configureAndShow();

		// The profile view itself becomes the fragment's root view, so getView in
		// sendProfileClicks searches inside it.
		return profileView;
	}

	@Override
	public void onDestroy() {
		if (profileView != null) {
			profileView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		profileView.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		profileView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		profileView.onResume();
		super.onResume();
	}

	@Override
	public void onStart() {
		// Types 0 and 1 each send their own appearance event, and other values send none. The null
		// checks skip tracking while the fragment has no activity.
		if (profileType == 0 && getActivity() != null) {
			TrackingUtils.trackNewLocationAppeared(getActivity());
		}

		if (profileType == 1 && getActivity() != null) {
			TrackingUtils.trackNewRouteAppeared(getActivity());
		}

		super.onStart();
	}

	/* ---------------------------- */
	/* ----- Private Methods ------ */
	/* ---------------------------- */

	/**
	 * Sends analytics clicks for the created search profile
	 */
	private void sendProfileClicks() {
		Profile profile = profileView.getProfile();
		Application application = getActivity().getApplication();
		// Any type other than 0 is reported as a new route here.
		EventAction action = (profileType == 0) ? EventAction.ADD_NEW_LOCATION : EventAction.ADD_NEW_ROUTE;
		TextView createProfileTextView = (TextView) getView().findViewById(R.id.act_profile_create);
		// Falls back to an empty label when the view holds no R.id.act_profile_create.
		String createProfileString = createProfileTextView != null ? createProfileTextView.getText().toString() : "";

		// Only locations send a range label. For example, a location sends four events (range,
		// fuel type, price age, button text) and a route sends three.
		if (action == EventAction.ADD_NEW_LOCATION) {
			AnalyticsUtils.send(application, ScreenName.GASSTATION_DETAILS, EventCategory.CLICKS, action, AnalyticsUtils.createRangeLabel(profile.getRange()));
		}
		AnalyticsUtils.send(application, ScreenName.GASSTATION_DETAILS, EventCategory.CLICKS, action, AnalyticsUtils.createFuelTypeLabel(profile.getFuelType()));
		AnalyticsUtils.send(application, ScreenName.GASSTATION_DETAILS, EventCategory.CLICKS, action, AnalyticsUtils.createPriceAgeLabel(profile.getPriceAge()));
		AnalyticsUtils.send(application, ScreenName.GASSTATION_DETAILS, EventCategory.CLICKS, action, createProfileString);
	}

	/* ---------------------------- */
	/* ----- Inner Classes -------- */
	/* ---------------------------- */

	/**
	 * Finishes the hosting activity and sends analytics events
	 */
	private class EditingFinishedListener implements OnFinishListener {

		@Override
		public void onEditFinish() {
			// Types other than 0 and 1 send no save event but still send clicks and finish the
			// activity.
			switch (profileType) {
				case 0:
					// Analytics
					AnalyticsImpl.getInstance().didSaveNewLocation(profileView.getProfileManager().getNumberOfSavedLocations());
					break;
				case 1:
					// Analytics
					AnalyticsImpl.getInstance().didSaveNewRoute();
					break;
			}

			// Clicks are sent while the fragment still has its activity and view, before the
			// activity is told to finish.
			sendProfileClicks();

			getActivity().finish();
		}

		@Override
		public void onDismiss() {
			getActivity().finish();
		}
	}

	private class StoragePermissionRequestListener implements OnPermissionRequestListener {

		@Override
		public void requestPermission(@NonNull PermissionRequest permissionRequest) {
			// The request is dropped silently when there is no activity or the host is not an
			// AbstractRestartLocationActivity.
			if (getActivity() != null && getActivity() instanceof AbstractRestartLocationActivity) {
				((AbstractRestartLocationActivity) getActivity()).requestRuntimePermission(permissionRequest);
			}
		}
	}
}
