/*
 * Searches along a route as a POST request mapped to Search. The route points, optional fuel and
 * price age are set through chained setters, and build then flattens the points into one string
 * parameter. route must be called before fetch, because build reads the array's length.
 */
package de.meldalio.fuelcompanion.request;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Joiner;

import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.WebService;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;

public class RouteRequest extends PostRequest {
    private static final String ATTRIBUTE_PRICEAGE = "price_age";
    private static final String OPTIONAL_ATTRIBUTE_FUELS = "fuels";
    private static final String ATTRIBUTE_ROUTE = "route";
    private static final String COMMA_DELIMITER = ",";
    private static final String COLON_DELIMITER = ":";
    private String fuel = "";
    /**
     * -1 when the setter is never called, and is still sent, as "-1".
     */
    private int priceAge = -1;
    private LatLng[] route;
    private Joiner joiner;

    public RouteRequest(DownloadParameters.Builder builder, WebService webService) {
        super(builder, webService);
        // Joins with colons and drops null entries, though the point strings built below are never
        // null.
        joiner = Joiner.on(COLON_DELIMITER).skipNulls();
    }

    public RouteRequest fuel(String fuel) {
        this.fuel = fuel;
        return this;
    }

    public RouteRequest priceAge(int priceAge) {
        this.priceAge = priceAge;
        return this;
    }

    public RouteRequest route(LatLng[] route) {
        this.route = route;
        return this;
    }

    /**
     * Formats each point as latitude,longitude and joins the points with colons. For example,
     * points (52.5, 13.4) and (48.1, 11.6) give "52.5,13.4:48.1,11.6". An empty array gives an
     * empty string.
     */
    private String getJoinedAttributes(LatLng[] route) {
        String[] routeAsString = new String[route.length];
        for (int i = 0; i < route.length; i++) {
            String latitude = Double.toString(route[i].latitude);
            String longitude = Double.toString(route[i].longitude);
            routeAsString[i] = latitude + COMMA_DELIMITER + longitude;
        }

        return getJoinedAttributes(routeAsString);
    }

    private String getJoinedAttributes(String[] attributes) {
        return joiner.join(attributes);
    }

    @Override
    protected DownloadParameters.Builder build(FetchDataFinishedListener listener) {
        DownloadParameters.Builder builder = super.build(listener);
        builder.addParam(ATTRIBUTE_PRICEAGE, String.valueOf(priceAge));
        // Fuel is sent only when it is non-empty, so null or "" leaves the parameter out.
        if (!TextUtils.isEmpty(fuel)) {
            builder.addParam(OPTIONAL_ATTRIBUTE_FUELS, fuel);
        }
        builder.addParam(ATTRIBUTE_ROUTE, getJoinedAttributes(route));
        return builder;
    }

    @Override
    public Class<?> getTargetClass() {
        return Search.class;
    }
}
