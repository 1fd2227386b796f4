/*
 * Searches around a point as a POST request mapped to Search. Latitude and longitude must be set
 * through the chained setters before fetch. build rejects either one while it is still 0, and adds
 * the price age plus the radius and fuel when present.
 */
package de.meldalio.fuelcompanion.request;

import android.text.TextUtils;

import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.WebService;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;

public class SearchRequest extends PostRequest {
    private static final String ATTRIBUTE_LAT = "lat";
    private static final String ATTRIBUTE_LNG = "lng";
    private static final String ATTRIBUTE_PRICEAGE = "price_age";
    private static final String OPTIONAL_ATTRIBUTE_FUELS = "fuels";
    private static final String OPTIONAL_ATTRIBUTE_RADIUS = "radius";
    private DownloadParameters.Builder builder;
    double latitude = 0;
    double longitude = 0;
    /**
     * Starts at 0 and the setter takes a primitive float, so through the setters it never becomes
     * null and the radius is always sent, as "0.0" by default.
     */
    Float radius = 0f;
    String fuel = "";
    /**
     * -1 when the setter is never called, and is still sent, as "-1".
     */
    int priceAge = -1;

    public SearchRequest(DownloadParameters.Builder builder, WebService webService) {
        super(builder, webService);
        this.builder = builder;
    }

    @Override
    public Class<?> getTargetClass() {
        return Search.class;
    }

    public SearchRequest latitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public SearchRequest longitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public SearchRequest radius(float radius) {
        this.radius = radius;
        return this;
    }

    public SearchRequest fuel(String fuel) {
        this.fuel = fuel;
        return this;
    }

    public SearchRequest priceAge(int priceAge) {
        this.priceAge = priceAge;
        return this;
    }

    @Override
    protected DownloadParameters.Builder build(FetchDataFinishedListener listener) {
        DownloadParameters.Builder builder = super.build(listener);
        double lat = latitude;
        // 0 serves as the unset marker, so an exact 0 coordinate also throws. The check runs after
        // super.build, so the listener and target class are already set on the builder when it
        // throws.
        if (lat == 0) {
            throw new IllegalStateException("Latitude is not set!");
        }
        double lng = longitude;
        if (lng == 0) {
            throw new IllegalStateException("Longitude is not set!");
        }
        builder.addParam(ATTRIBUTE_LAT, Double.toString(lat));
        builder.addParam(ATTRIBUTE_LNG, Double.toString(lng));
        builder.addParam(ATTRIBUTE_PRICEAGE, String.valueOf(priceAge));
        if (radius != null) {
            builder.addParam(OPTIONAL_ATTRIBUTE_RADIUS, radius.toString());
        }
        // Fuel is sent only when it is non-empty, so null or "" leaves the parameter out.
        if (!TextUtils.isEmpty(fuel)) {
            builder.addParam(OPTIONAL_ATTRIBUTE_FUELS, fuel);
        }
        return builder;
    }
}
