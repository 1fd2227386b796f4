/*
 * Location editor for the my-location profile. It reuses the location editor but hides the address
 * and name controls and their dividers once the parent layout is inflated. Validation always
 * passes, because the hidden fields cannot be edited.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import de.meldalio.fuelcompanion.tools.Loading;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.tanken.R;

public class MyLocationProfileView extends LocationProfileView {
    public MyLocationProfileView(Context context, Loading loading, ProfileManager profileManager, int index, OnFinishListener onFinishListener) {
        super(context, loading, profileManager, index, onFinishListener);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, Bundle savedInstanceState, boolean isMapsEnabled) {
        // The parent must inflate first, otherwise the ids below are not found.
        super.onCreateView(inflater, savedInstanceState, isMapsEnabled);

        findViewById(R.id.act_profile_address_label).setVisibility(View.GONE);
        findViewById(R.id.act_profile_address).setVisibility(View.GONE);
        findViewById(R.id.act_profile_profilename_label).setVisibility(View.GONE);
        findViewById(R.id.act_profile_profilename_wrapper).setVisibility(View.GONE);
        findViewById(R.id.act_profile_profilename).setVisibility(View.GONE);
        findViewById(R.id.act_profile_profilename_divider).setVisibility(View.GONE);
        findViewById(R.id.view_profile_location_divider).setVisibility(View.GONE);
    }

    /**
     * Skips the base name and address checks, so saveAndFinish always saves.
     */
    @Override
    public String isValidAndReturnErrorText() {
        // address has no errors, because it cannot be edited for the gps profile
        // profile name has no error because it cannot be edited for the gps profile.
        return null;
    }
}
