/*
 * Base fragment with helpers to put a gas station into a Bundle under a fixed key and read it
 * back, plus a check for an activity that is gone or finishing.
 */
package de.meldalio.fuelcompanion.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import de.meldalio.fuelcompanion.model.GasStation;

import java.io.Serializable;

/**
 * AbstractRestartFragment
 * <p/>
 * Offers helpers to store a gas station in a bundle and read it back.
 *
 */
public class AbstractRestartFragment extends Fragment {
    private static final String BUNDLE_GAS_STATION = "bundleGasStation";

    protected static void setGasStation(GasStation gasStation, Bundle args) {
        args.putSerializable(BUNDLE_GAS_STATION, gasStation);
    }

    @Nullable
    protected GasStation getGasStation(@NonNull Bundle savedInstanceState) {
        Serializable gasStationSerializable = savedInstanceState.getSerializable(BUNDLE_GAS_STATION);
        GasStation gasStation = null;
        // The instanceof check yields null both when the key is absent and when it holds another
        // type, instead of throwing a ClassCastException.
        if (gasStationSerializable instanceof GasStation) {
            gasStation = (GasStation) gasStationSerializable;
        }
        return gasStation;
    }

    protected boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

}
