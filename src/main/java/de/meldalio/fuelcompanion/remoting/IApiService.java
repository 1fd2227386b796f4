/*
 * Contract for loading app settings asynchronously from a Context and reporting the parsed result
 * to a callback.
 */
package de.meldalio.fuelcompanion.remoting;

import android.content.Context;

import de.meldalio.fuelcompanion.model.AppSettingsResponse;
import de.meldalio.fuelcompanion.remoting.common.Callback;

public interface IApiService {

	void initToKinoDeApi(Context context, Callback<AppSettingsResponse> callback);

}
