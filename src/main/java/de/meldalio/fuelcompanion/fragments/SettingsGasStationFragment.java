/*
 * Edits one saved favourite gas-station profile, chosen by its index in the profile manager. The
 * index comes from the fragment arguments; onActivityCreated loads the manager, fetches that
 * profile and then wires up the fuel type chooser, top bar, title and buttons. A new fuel type is
 * only held in fuelType until Save applies it to the profile, while Delete removes the profile.
 * Both buttons finish the activity. Any pending manager changes are written in onPause when the
 * manager reports itself dirty.
 */
package de.meldalio.fuelcompanion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.activities.CloseListener;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.views.FuelTypeChooser;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

public class SettingsGasStationFragment extends Fragment implements FuelTypeChooser.OnFuelTypeChangedListener, View.OnClickListener {

    public static final String TAG = SettingsGasStationFragment.class.getName();

    /**
     * Argument key for the profile's position in the manager, set only by newInstance.
     */
    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    private ProfileManager manager;
    private FavoriteProfile favoriteProfile;
    private int index;
    /**
     * Stays null until the chooser reports a change, so Save without a change leaves the profile's
     * fuel type as it was.
     */
    private String fuelType;

    public static SettingsGasStationFragment newInstance(int index) {
        SettingsGasStationFragment fragment = new SettingsGasStationFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments bundle from newInstance; a fragment created any other way has
        // none to read.
        index = getArguments().getInt(EXTRA_INDEX);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_gas_settings, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initManager must run first, because the chooser and title setup read favoriteProfile.
        initManager();
        initFuelTypeChooser();
        initTopBar();
        initTitle();
        initButtons();
    }

    private void initManager() {
        manager = ((FCApplication) getActivity().getApplication()).getProfileManager();
        // Loading before getProfile makes the index refer to the freshly loaded profile list.
        manager.load();
        Profile profile = manager.getProfile(index);
        if (profile instanceof FavoriteProfile) {
            favoriteProfile = (FavoriteProfile) profile;
        } else {
            // Any other profile kind at this index aborts setup with an exception, so callers must
            // pass the index of a FavoriteProfile.
            throw new IllegalStateException("Only FavoriteProfiles are currently supported!");
        }
    }

    private void initFuelTypeChooser() {
        FuelTypeChooser fuelTypeChooser = (FuelTypeChooser) getView().findViewById(R.id.act_settings_fuel_type_chooser);
        fuelTypeChooser.setSelectedFuelType(favoriteProfile.getFuelType());
        fuelTypeChooser.setOnFuelTypeChangedListener(this);
    }

    private void initTopBar() {
        TopBarView topBarView = (TopBarView) getView().findViewById(R.id.indicator);
        topBarView.setOnButtonClickListener(true, new CloseListener(getActivity()));
    }

    private void initTitle() {

        String profileName = favoriteProfile.getProfileName();
        Context context = getContext();
        String descr = context.getString(R.string.settings_gas_station_description, profileName);

        TextView titleDescriptionTv = (TextView) getView().findViewById(R.id.settings_gas_station_title);
        titleDescriptionTv.setText(descr);
    }

    private void initButtons() {
        getView().findViewById(R.id.button_save).setOnClickListener(this);
        getView().findViewById(R.id.button_delete).setOnClickListener(this);
    }

    @Override
    public void onFuelTypeChangedListener(String newFuelType) {
        this.fuelType = newFuelType;
    }

    @Override
    public void onPause() {
        // Edits made in onClick are persisted here rather than in onClick; the finish() there
        // leads into onPause, which triggers this save.
        if (manager.isDirty()) {
            manager.save();
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Save touches the profile and sends both analytics events only when a new fuel type was
        // picked.
        if (v.getId() == R.id.button_save) {
            if (fuelType != null) {
                favoriteProfile.setFuelType(fuelType);
                AnalyticsUtils.send(getActivity().getApplication(),
                        AnalyticsUtils.ScreenName.SETTINGS_OVERVIEW,
                        AnalyticsUtils.EventCategory.CLICKS,
                        AnalyticsUtils.EventAction.SETTINGS,
                        AnalyticsUtils.createFuelTypeLabel(fuelType));

                AnalyticsImpl.getInstance().didChangeFuel(fuelType);
            }
        } else if (v.getId() == R.id.button_delete) {
            manager.removeProfile(favoriteProfile);
        }
        // Runs for both buttons, so saving and deleting each close the screen straight away.
        getActivity().finish();
    }

}
