/*
 * Wraps a Places autocomplete prediction so that toString gives its full text, or an empty string
 * when the wrapped prediction is null.
 */
package de.meldalio.fuelcompanion.tools;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

public class AutocompletePredictionWrapper {
    private AutocompletePrediction autocompletePrediction;

    public AutocompletePredictionWrapper(AutocompletePrediction prediction) {
        autocompletePrediction = prediction;
    }

    public AutocompletePrediction getAutocompletePrediction() {
        return autocompletePrediction;
    }

    @Override
    public String toString() {
        if(autocompletePrediction == null)
            return "";

        // A null style gives the text without styling spans, and String.valueOf turns the returned
        // CharSequence into a String.
        return String.valueOf(autocompletePrediction.getFullText(null));
    }

}
