/*
 * Builds typed request objects for the backend and the directions service and runs them through
 * one of two DataFetchers. Each factory method gives the request a fresh random UUID, records it
 * as running, copies the matching fetcher's cache interval onto the request and passes this
 * WebService to it. fetch attaches a listener that first removes the id from the running list and
 * then calls the callback with either the result or the error cause. Directions responses go to
 * the directions fetcher, and every other target class goes to the data fetcher.
 */
package de.meldalio.fuelcompanion.remoting;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import de.meldalio.fuelcompanion.model.directions.Response;
import de.meldalio.fuelcompanion.request.BrandsRequest;
import de.meldalio.fuelcompanion.request.DirectionRequest;
import de.meldalio.fuelcompanion.request.FuelsRequest;
import de.meldalio.fuelcompanion.request.GasStationRequest;
import de.meldalio.fuelcompanion.request.Request;
import de.meldalio.fuelcompanion.request.RouteRequest;
import de.meldalio.fuelcompanion.request.SearchRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class WebService {
    /**
     * Brands, fuels and gas station requests pass these names straight to the fetcher's builder,
     * whereas search requests pass baseUrl plus a v2 path.
     */
    private static final String URL_FUELS = "fuels.xml";
    private static final String URL_BRANDS = "brands.xml";
    private static final String URL_GAS_STATION = "gasstation";
    private static final String URL_SEARCH = "search";
    private static final String ADS_ANDROID_URL = "ads/android.xml";
    /**
     * We keep track of running request (by storing their ids here), so that we
     * can get know if a request is running.
     */
    private List<String> runningRequests = new ArrayList<String>();
    private final String baseUrl;
    /**
     * Serves fuel, brand, station and search requests; directionFetcher serves only the directions
     * URLs and fetches whose target class is Response.
     */
    private DataFetcher dataFetcher;
    private DataFetcher directionFetcher;

    public WebService(String baseUrl, DataFetcher dataFetcher, DataFetcher directionFetcher) {
        this.baseUrl = baseUrl;
        this.dataFetcher = dataFetcher;
        this.directionFetcher = directionFetcher;
    }

    public BrandsRequest getBrands() {
        // The id is marked running as soon as the request object is built, before anything is
        // sent, and it is cleared only when fetch's listener fires.
        String requestId = addRequestId();
        BrandsRequest brandsRequest = new BrandsRequest(dataFetcher.builder(URL_BRANDS, requestId), this);
        updateCacheInterval(brandsRequest, dataFetcher);
        return brandsRequest;
    }

    private String addRequestId() {
        // Random UUID strings, so ids from different requests do not collide in practice.
        String requestId = UUID.randomUUID().toString();
        runningRequests.add(requestId);
        return requestId;
    }

    public FuelsRequest fuelsRequest() {
        String requestId = addRequestId();
        FuelsRequest fuelsRequest = new FuelsRequest(dataFetcher.builder(URL_FUELS, requestId), this);
        updateCacheInterval(fuelsRequest, dataFetcher);
        return fuelsRequest;
    }

    public GasStationRequest gasStationRequest(String gasStationId, int priceAge) {
        String requestId = addRequestId();
        GasStationRequest gasStationRequest = new GasStationRequest(dataFetcher.builder(URL_GAS_STATION, requestId), this);
        updateCacheInterval(gasStationRequest, dataFetcher);
        gasStationRequest.gasStationId(gasStationId);
        gasStationRequest.priceAge(priceAge);
        return gasStationRequest;
    }

    public RouteRequest routeRequest(LatLng[] positions, String fuel, int priceAge) {
        String requestId = addRequestId();
        RouteRequest routeRequest = new RouteRequest(dataFetcher.builder(buildSearchUrl(), requestId), this);
        updateCacheInterval(routeRequest, dataFetcher);
        // Positions, fuel and price age are set after the cache interval; the search endpoint is
        // the same one searchRequest uses.
        return routeRequest.route(positions).fuel(fuel).priceAge(priceAge);
    }

    @NonNull
    private String buildSearchUrl() {
        // Example: baseUrl "base/" gives "base/v2/search"; no slash is added, so baseUrl needs its
        // own trailing slash.
        return baseUrl + "v2/" + URL_SEARCH;
    }

    private void removeRequestId(String requestId) {
        runningRequests.remove(requestId);
    }

    public boolean isRequestRunning(String requestId) {
        // A null id counts as not running.
        if (requestId == null) {
            return false;
        }
        return runningRequests.contains(requestId);
    }

    public DirectionRequest directionRequest(String origin, String destination) {
        String requestId = addRequestId();
        // origin and destination are joined with & and are neither named nor encoded, so each
        // string is used as a complete query parameter.
        String url = "json?" + origin + "&" + destination + "&sensor=true&language=de&key=" +
                "YOUR_DIRECTIONS_API_KEY";
        DirectionRequest directionRequest = new DirectionRequest(directionFetcher.builder(url, requestId), this);
        // The cache interval comes from directionFetcher, the fetcher that built this request.
        updateCacheInterval(directionRequest, directionFetcher);
        return directionRequest;
    }

    private void updateCacheInterval(Request request, DataFetcher dataFetcher) {
        request.setCacheInterval(dataFetcher.getCacheInterval());
    }

    public DirectionRequest fetchDirectionWithAlternatives(String origin, String destination) {
        String requestId = addRequestId();
        // Same as directionRequest, plus alternatives=true so the reply may hold several routes.
        String url = "json?" + origin + "&" + destination + "&sensor=true&language=de&alternatives" +
                "=true&key=YOUR_DIRECTIONS_API_KEY";
        DirectionRequest directionRequest = new DirectionRequest(directionFetcher.builder(url, requestId), this);
        updateCacheInterval(directionRequest, directionFetcher);
        return directionRequest;
    }

    public SearchRequest searchRequest(double latitude, double longitude, float radius, String fuel,
                                       int priceAge) {
        String requestId = addRequestId();
        SearchRequest gasStationsRequest = new SearchRequest(dataFetcher.builder(buildSearchUrl(),
                requestId), this);
        updateCacheInterval(gasStationsRequest, dataFetcher);
        return gasStationsRequest.latitude(latitude).longitude(longitude).radius(radius).fuel(fuel)
                .priceAge(priceAge);
    }

    /**
     * Fetch the data from remote. The resource is defined via the
     * {@link DownloadParameters}. Additionally you have to set
     * {@link DataRequestCallback} callback defines the expected result type and
     * handles the result of the remote load. The return type has to be an Java
     * Object. The class has to equal with the {@link Class} stored in the
     * download parameters.
     *
     * @param downloadParameters DownloadParameters defines at least the URL resource and the
     *                           result object.
     * @param callback           The callback defines the expected result type and handles the
     *                           result of the remote load.
     */
    public <T> void fetch(final DownloadParameters downloadParameters,
                          final DataRequestCallback<T> callback, final Class<T> targetClass) {
        // The listener is set on the parameters before the fetch starts, so it is in place when
        // the fetcher reports back.
        downloadParameters.setFinishedListener(new FetchDataFinishedListener() {

            @Override
            public void onFetchDataFinished(final String requestId, final CommunicationEvent communicationEvent) {
                // Clearing the id first means isRequestRunning already returns false inside the
                // callback, on success and on failure alike.
                removeRequestId(requestId);

                // Success depends on CommunicationEvent.isUsable for the target class; with a null
                // callback the outcome is dropped, but the id is still cleared.
                if (CommunicationEvent.isUsable(communicationEvent, targetClass)) {
                    Object result = communicationEvent.getResult();

                    if (callback != null) {
                        callback.onWebServiceResult(requestId, (T) result);
                    }
                } else if (callback != null) {
                    callback.onWebServiceFailed(requestId, communicationEvent.getErrorCause());
                }
            }

        });
        // Routing uses the class stored in the parameters, not the targetClass argument; the
        // directions model Response, not OkHttp's, goes to directionFetcher.
        if (downloadParameters.getTargetClass().equals(Response.class)) {
            directionFetcher.fetchData(downloadParameters);
        } else {
            dataFetcher.fetchData(downloadParameters);
        }
    }

    public SearchRequest getGasStations(Location location, float radius, String fuel,
                                        int priceAge) {
        // Convenience wrapper over searchRequest; a null location throws NullPointerException.
        return searchRequest(location.getLatitude(), location.getLongitude(), radius, fuel,
                priceAge);
    }

}
