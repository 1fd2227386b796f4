/*
 * Lazily created singleton that downloads the app settings JSON from a URL held in a string
 * resource and hands the parsed AppSettingsResponse to a callback. The call goes through OkHttp's
 * enqueue, so the callback runs on an OkHttp worker thread, not on the caller's thread. Parsing
 * uses a Gson instance with two custom deserializers: one maps the numbers 0 and 1 to booleans,
 * and one turns a string holding a JSON array into a SparseArray of doubles keyed by integers.
 * HTTP errors, network failures and parse exceptions all reach onFailed with a message.
 */
package de.meldalio.fuelcompanion.remoting;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.meldalio.fuelcompanion.model.AppSettingsResponse;
import de.meldalio.fuelcompanion.remoting.common.Callback;
import de.meldalio.tanken.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ApiService implements IApiService {

    private static IApiService instance;
    private OkHttpClient client = new OkHttpClient();

    public static IApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    private ApiService() {
    }

    @Override
    public void initToKinoDeApi(final Context context,
                                final Callback<AppSettingsResponse> callback) {
        // With a null context no request is made and the callback is never called.
        if (context == null) {
            return;
        }

        Request request = new Request.Builder().url(context
                .getString(R.string.configured_app_settings_url)).build();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    // Any exception in this block, including one thrown by callback.onSuccess
                    // itself, is passed to onFailed with its message.
                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(boolean.class,
                                new BooleanTypeAdapter());
                        gsonBuilder.registerTypeAdapter(SparseArray.class,
                                new HashMapTypeAdapter());
                        Gson gson = gsonBuilder.create();

                        // string() reads the whole body and closes it.
                        String json = response.body().string();
                        AppSettingsResponse appSettings = gson.fromJson(json,
                                AppSettingsResponse.class);

                        callback.onSuccess(appSettings);
                    } catch (Exception e) {
                        callback.onFailed(e.getMessage());
                    }
                } else {
                    try {
                        // On the error path the body is closed so the connection is released; a
                        // failure while closing is ignored.
                        response.body().close();
                    } catch (IOException ignored) {
                    }
                    callback.onFailed(response.message());
                }
            }

            @Override
            public void onFailure(Request failedRequest, IOException e) {
                callback.onFailed(e.getMessage());
            }
        });

    }

    private class HashMapTypeAdapter implements
            JsonDeserializer<SparseArray<Double>> {
        @Override
        public SparseArray<Double> deserialize(JsonElement json, Type typeOfT,
                                               JsonDeserializationContext context) throws JsonParseException {
            // Null or empty input yields an empty SparseArray, not null.
            SparseArray<Double> result = new SparseArray<>();

            if ((json == null) || TextUtils.isEmpty(json.getAsString())) {
                return result;
            }

            Gson gson = new Gson();
            // The element's string is parsed again as a JSON array, and only its first element is
            // used, only if it is an object. Example: the string [{"1":"1.5","3":"2.0"}] gives
            // keys 1 and 3 with values 1.5 and 2.0. Unquoted numeric values come back from Gson as
            // Double and are skipped. A non-numeric key makes parseInt throw, which ends the whole
            // parse in onFailed.
            ArrayList<?> list = gson.fromJson(json.getAsString(),
                    ArrayList.class);
            if ((list != null) && !list.isEmpty()) {
                Object mapObj = list.get(0);
                if (mapObj instanceof LinkedTreeMap<?, ?>) {
                    LinkedTreeMap<?, ?> map = (LinkedTreeMap<?, ?>) mapObj;
                    for (Object keyObj : map.keySet()) {
                        Object valueObj = map.get(keyObj);
                        if ((keyObj instanceof String)
                                && (valueObj instanceof String)) {
                            result.put(Integer.parseInt((String) keyObj),
                                    Double.parseDouble((String) valueObj));
                        }
                    }
                }
            }

            return result;
        }
    }

    private class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement jsonElement, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
            // Only 0 and 1 map to false and true; for example 2 yields null. A value getAsInt
            // cannot read throws and fails the whole parse.
            int jsonIntValue = jsonElement.getAsInt();

            int falseInt = 0;
            int trueInt = 1;

            if (jsonIntValue == falseInt) {
                return false;
            } else if (jsonIntValue == trueInt) {
                return true;
            }

            return null;
        }
    }

}
