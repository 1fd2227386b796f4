/*
 * Fetches the brand list as a GET request whose response is mapped to Brands. It reuses the base
 * GET parameters and only sets use_etag to false on them.
 */
package de.meldalio.fuelcompanion.request;

import de.meldalio.fuelcompanion.model.Brands;
import de.meldalio.fuelcompanion.remoting.WebService;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;

public class BrandsRequest extends GetRequest {
    public BrandsRequest(DownloadParameters.Builder builder, WebService webService) {
        super(builder, webService);
    }

    @Override
    public DownloadParameters toParams(FetchDataFinishedListener listener) {
        DownloadParameters params = super.toParams(listener);
        // This is added to the finished parameters rather than through the builder, so it is
        // applied after createGetParams has run.
        params.addParameter("use_etag", false);
        return params;
    }

    @Override
    public Class<?> getTargetClass() {
        return Brands.class;
    }
}
