/*
 * Base for requests sent with GET parameters. Subclasses supply the target class and any extra
 * builder parameters through build, and toParams turns the configured builder into GET parameters.
 */
package de.meldalio.fuelcompanion.request;

import de.meldalio.fuelcompanion.remoting.WebService;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;

public abstract class GetRequest extends Request {
    public GetRequest(DownloadParameters.Builder builder, WebService webService) {
        super(builder, webService);
    }

    @Override
    public DownloadParameters toParams(FetchDataFinishedListener listener) {
        return build(listener).createGetParams();
    }
}
