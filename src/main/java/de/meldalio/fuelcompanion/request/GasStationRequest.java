/*
 * Fetches one gas station by its ident as a GET request mapped to GasStation. Callers set the id
 * and price age through the chained setters before fetch, because build reads both fields only
 * when the parameters are created.
 */
package de.meldalio.fuelcompanion.request;

import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.remoting.WebService;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;

public class GasStationRequest extends GetRequest {
    private static final String ATTRIBUTE_IDENT = "ident";
    private static final String ATTRIBUTE_PRICEAGE = "price_age";
    private String gasStationId;
    /**
     * Stays 0 when the setter is never called, and is still sent, as "0".
     */
    private int priceAge;

    public GasStationRequest(DownloadParameters.Builder builder, WebService webService) {
        super(builder, webService);
    }

    public GasStationRequest gasStationId(String id) {
        this.gasStationId = id;
        return this;
    }
    public GasStationRequest priceAge(int priceAge) {
        this.priceAge = priceAge;
        return this;
    }

    @Override
    protected DownloadParameters.Builder build(FetchDataFinishedListener listener) {
        DownloadParameters.Builder builder = super.build(listener);
        // The id is passed as it stands, so it is null here if gasStationId was never called.
        builder.addParam(ATTRIBUTE_IDENT, gasStationId);
        builder.addParam(ATTRIBUTE_PRICEAGE, String.valueOf(priceAge));
        return builder;
    }

    @Override
    public Class<?> getTargetClass() {
        return GasStation.class;
    }
}
