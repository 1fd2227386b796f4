/*
 * Opens the settings of one favorite profile: it reads the profile index from EXTRA_INDEX and
 * shows a SettingsGasStationFragment built for that index.
 */
package de.meldalio.fuelcompanion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import de.meldalio.fuelcompanion.fragments.SettingsGasStationFragment;
import de.meldalio.tanken.R;

public class SettingsGasStationActivity extends AbstractRestartActivity
{
    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_settings_gasstation);
        Intent intent = getIntent();
        int position = intent.getIntExtra(EXTRA_INDEX, -1);

        // -1 is the default when the extra is missing, so a launch without EXTRA_INDEX fails here.
        if (position == -1)
        {
            throw new IllegalArgumentException("Invalid Profile Index -1");
        }

        SettingsGasStationFragment fragment = SettingsGasStationFragment.newInstance(position);
        // Added under the fragment's TAG and replaces whatever R.id.container holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment,
                SettingsGasStationFragment.TAG).commit();
    }
}
