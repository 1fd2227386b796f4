package de.meldalio.fuelcompanion.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "fuel", strict = false)
public class Fuel implements Serializable {

    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    @Attribute(name = "kind", required = false)
    private String kind;

    @Attribute(name = "outdated", required = false)
    private boolean outdated;

    /**
     * Left at 0 when the attribute is missing.
     */
    @Attribute(name = "price", required = false)
    private float price;

    /**
     * Seconds since the epoch. getTimestamp converts the value to milliseconds.
     */
    @Attribute(name = "timestamp", required = false)
    private long timestamp;

    @ElementList(name = "predictions", required = false)
    private ArrayList<Prediction> predictions = new ArrayList<>();

    public Fuel() {
    }

    /**
     * Returns kind of fuel
     */
    public String getKind() {
        return kind;
    }

    /**
     * Returns an ArrayList<Prediction> you can iterate over
     */
    public ArrayList<Prediction> getPredictions() {
        return predictions;
    }

    /**
     * Returns price
     */
    public float getPrice() {
        return price;
    }

    /**
     * Returns time of last update of this price in milliseconds
     */
    public long getTimestamp() {
        // For example, 1500000000 s becomes 1500000000000 ms. The L suffix keeps the product in
        // long.
        return timestamp * 1000L;
    }

    /**
     * Returns true if the price is marked as outdated
     */
    public boolean isObsolete() {
        return outdated;
    }

    /**
     * Returns true if all predictions are valid
     */
    public boolean isPredictionValid() {
        // A null or empty list counts as invalid, not as trivially valid.
        if (predictions == null || predictions.size() == 0) {
            return false;
        }

        for (Prediction prediction : predictions) {
            final float price = prediction.getPrice();
            // NaN fails every comparison, so it needs its own check. Zero and negative prices are
            // rejected too.
            if (Float.isNaN(price) || price <= 0) {
                return false;
            }
        }
        return true;
    }
}
