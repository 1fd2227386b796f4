/*
 * GET request whose response is mapped to the directions Response model; it adds no parameters of
 * its own, so every parameter comes from the builder passed in.
 */
package de.meldalio.fuelcompanion.request;

import de.meldalio.fuelcompanion.model.directions.Response;
import de.meldalio.fuelcompanion.remoting.WebService;

import net.selsavik.android.lib.datadownloading.DownloadParameters;

public class DirectionRequest extends GetRequest {
    public DirectionRequest(DownloadParameters.Builder builder, WebService webService) {
        super(builder, webService);
    }

    @Override
    public Class<?> getTargetClass() {
        return Response.class;
    }
}
