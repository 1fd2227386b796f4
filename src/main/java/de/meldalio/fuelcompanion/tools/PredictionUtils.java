/*
 * Helpers that compare predictions against the current day of week obtained from TimeUtils.
 */
package de.meldalio.fuelcompanion.tools;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import de.meldalio.fuelcompanion.model.Prediction;

import java.util.Collections;
import java.util.List;

public class PredictionUtils {

    /**
     * Last computed day of week; refreshed on each call to getDayOfWeek().
     */
    private static int dayOfWeek = TimeUtils.getDayOfWeek(null);

    /**
     * Recomputes the day on every call and stores it in the static field before returning it.
     */
    public static int getDayOfWeek() {
        dayOfWeek = TimeUtils.getDayOfWeek(null);
        return dayOfWeek;
    }

    /**
     * Finds the first prediction whose day is today and returns the smallest, by natural order, of
     * it and everything after it. Example: seven entries with today at index 3 give the minimum of
     * indices 3 to 6. If no entry is today, indexOf returns -1 and subList throws
     * IndexOutOfBoundsException.
     */
    public static Prediction getMinPrediction(List<Prediction> predictions) {
        return Collections.min(predictions.subList(Iterables.indexOf(predictions, new Predicate<Prediction>() {
            @Override
            public boolean apply(Prediction object) {
                return isToday(object);
            }
        }), predictions.size()));
    }

    /**
     * Each call recomputes the day of week, so a scan that runs across midnight can switch days
     * partway through.
     */
    public static boolean isToday(Prediction prediction) {
        return prediction.getDay() == PredictionUtils.getDayOfWeek();
    }
}
