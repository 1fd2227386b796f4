/*
 * First-run settings screen that lets the user pick a fuel type, a search range and a maximum
 * price age. Controls are filled from Preferences with defaults of 48 hours, "Super" and a range
 * of 10. While a slider is dragged, its label updates live. Pressing start stores all three
 * values, resets the my-location profile and finishes with RESULT_OK.
 */
package de.meldalio.fuelcompanion.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.AgeSliderView;
import de.meldalio.fuelcompanion.views.FuelTypeChooser;
import de.meldalio.fuelcompanion.views.RangeSliderView;
import de.meldalio.tanken.R;

public class FirstSettingsActivity extends AbstractRestartLocationActivity {

    private FuelTypeChooser fuelTypeChooser;
    private RangeSliderView rangeSlider;
    private AgeSliderView ageSlider;
    private Preferences preferences;
    private TextView rangeSliderLabel;
    private TextView ageSliderLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_first_settings);
        // Must be set before initControls, which reads the stored values from it.
        preferences = Preferences.getInstance(this);
        initControls();
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartButtonClicked();
            }
        });
    }

    private void initControls() {
        fuelTypeChooser = (FuelTypeChooser) findViewById(R.id.first_settings_fuel_type_chooser);
        rangeSliderLabel = (TextView) findViewById(R.id.first_settings_range_label);
        rangeSlider = (RangeSliderView) findViewById(R.id.first_settings_range_slider);
        ageSliderLabel = (TextView) findViewById(R.id.first_settings_age_label);
        ageSlider = (AgeSliderView) findViewById(R.id.first_settings_age_slider);

        // The key "price_age" is shared with saveSettings. Changing one key without the other
        // would make the screen ignore saved values.
        int hours = preferences.getInt("price_age", 48);
        ageSlider.setRange(hours);
        Utils.setAgeLabel(ageSliderLabel, hours);

        fuelTypeChooser.setSelectedFuelType(preferences.getString("fuel", "Super"));

        float range = preferences.getFloat("range", 10);
        rangeSlider.setRange(range);
        Utils.setRangeLabel(rangeSliderLabel, range);

        // Only the label follows the drag here. The final value is read from the slider itself in
        // saveSettings.
        ageSlider.setOnRangeChangedListener(new AgeSliderView.OnRangeChangedListener() {
            @Override
            public void onUserChangingValue(int value) {
                Utils.setAgeLabel(ageSliderLabel, value);
            }

            @Override
            public void onRangeChanged(int value) {
            }
        });

        // Same pattern as the age slider: the label shows the float range while dragging, and the
        // range is read back from the slider when saving.
        rangeSlider.setOnRangeChangedListener(new RangeSliderView.OnRangeChangedListener() {
            @Override
            public void onUserChangingRange(float value) {
                Utils.setRangeLabel(rangeSliderLabel, value);
            }

            @Override
            public void onRangeChanged(float value) {
            }
        });
    }

    private void onStartButtonClicked() {
        // Settings are written before setResult and finish, so the calling activity can read them
        // once it gets RESULT_OK.
        saveSettings();
        setResult(RESULT_OK);
        finish();
    }

    private void saveSettings() {
        preferences.set("fuel", fuelTypeChooser.getSelectedFuelType());
        preferences.set("price_age", ageSlider.getAge());
        preferences.set("range", rangeSlider.getRange());
        // The reset runs after all three preferences are written.
        getFCApplication().getProfileManager().getMyLocationProfile().reset();
    }

    /**
     * Overrides the base default, so losing the network does not close this screen.
     */
    @Override
    protected boolean shouldFinishBecauseNoInternetAvailable() {
        return false;
    }
}
