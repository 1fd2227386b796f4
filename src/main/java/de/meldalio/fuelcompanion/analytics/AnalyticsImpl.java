/*
 * Sends app interaction events to Amplitude through one shared AnalyticsImpl. Each public method
 * builds an Android Bundle of named parameters, or passes none, and hands it to logEvent. logEvent
 * converts the Bundle to a JSONObject with getJson and passes it to the AmplitudeClient. getJson
 * runs every value through wrap, which recurses through toJSONArray for arrays, so nested
 * collections, arrays and maps are converted as well. Event and parameter names come from
 * IAnalyticsKeys.
 */
package de.meldalio.fuelcompanion.analytics;

import android.os.Bundle;

import com.amplitude.api.AmplitudeClient;

import de.meldalio.fuelcompanion.FCApplication;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsImpl implements IAnalytics {

    /**
     * Created on the first getInstance call and reused for every later call. The constructor is
     * private, so getInstance is the only way to obtain an instance.
     */
    private static  IAnalytics instance = null;

    /**
     * Read once, when the instance is constructed. FCApplication.instance must already be non-null
     * before the first getInstance call, or this initializer dereferences null.
     */
    private AmplitudeClient amplitudeClient = FCApplication.instance.getAmplitudeClient();

    public static IAnalytics getInstance() {
        if (instance == null) instance = new AnalyticsImpl();
        return instance;
    }

    private AnalyticsImpl(){}

    @Override
    public void fuelTypesTracked(int numOfRoutes, int numOfLocations, int numOfGasStations, boolean navix, HashMap<String, Boolean> fuelTypes) {
        Bundle params = new Bundle();
        params.putInt(IAnalyticsKeys.NUMBER_OF_SAVED_ROUTES, numOfRoutes);
        params.putInt(IAnalyticsKeys.NUMBER_OF_SAVED_LOCATIONS, numOfLocations);
        params.putInt(IAnalyticsKeys.NUMBER_OF_SAVED_GAS_STATIONS, numOfGasStations);
        params.putBoolean(IAnalyticsKeys.NAVIX, navix);
        // Each fuel type name becomes its own boolean parameter beside the three counts and Navix,
        // and a null map value is sent as false. For example, {"Diesel": true, "E10": null} adds
        // Diesel=true and E10=false. A fuel key equal to one of the fixed keys overwrites that
        // earlier entry. fuelTypes must be non-null because its key set is iterated directly.
        for (String key : fuelTypes.keySet()) params.putBoolean(key, fuelTypes.get(key) == null ? false : fuelTypes.get(key));
        logEvent(IAnalyticsKeys.FUEL_TYPES_TRACKED, params);
    }

    @Override
    public void didPressStartNavigation(String from) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.ORIGIN, from);
        logEvent(IAnalyticsKeys.DID_PRESS_START_NAVIGATION, params);
    }

    @Override
    public void didPressShowAllGasStations() {
        logEvent(IAnalyticsKeys.DID_PRESS_SHOW_ALL_GAS_STATIONS);
    }

    @Override
    public void didPressOnCircleButton(String button) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.BUTTON, button);
        logEvent(IAnalyticsKeys.DID_PRESS_ON_CIRCLE_BUTTON, params);
    }

    @Override
    public void didOpenSurveyWebForm() {
        logEvent(IAnalyticsKeys.DID_OPEN_SURVEY_WEB_FORM);
    }

    @Override
    public void didSwipeBetweenScreens(int index, boolean isButtonPress) {
        Bundle params = new Bundle();
        params.putInt(IAnalyticsKeys.INDEX, index);
        // The flag is sent as the string "Yes" or "No" rather than as a boolean.
        params.putString(IAnalyticsKeys.IS_BUTTON_PRESS, isButtonPress ? IAnalyticsKeys.YES : IAnalyticsKeys.NO);
        logEvent(IAnalyticsKeys.DID_SWIPE_BETWEEN_SCREENS, params);
    }

    @Override
    public void didEnterGasStationDetails(String from) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.ORIGIN, from);
        logEvent(IAnalyticsKeys.DID_ENTER_GAS_STATION_DETAILS, params);
    }

    @Override
    public void didToggleMapOrList(String value) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.VALUE, value);
        logEvent(IAnalyticsKeys.DID_TOGGLE_MAP_OR_LIST, params);
    }

    @Override
    public void didToggleSort(String value) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.VALUE, value);
        logEvent(IAnalyticsKeys.DID_TOGGLE_SORT, params);
    }

    @Override
    public void didChangeRadius(int value) {
        Bundle params = new Bundle();
        params.putInt(IAnalyticsKeys.VALUE, value);
        logEvent(IAnalyticsKeys.DID_CHANGE_RADIUS, params);
    }

    @Override
    public void didChangeFuel(String value) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.VALUE, value);
        logEvent(IAnalyticsKeys.DID_CHANGE_FUEL, params);
    }

    @Override
    public void didOpenGasStationSettings() {
        logEvent(IAnalyticsKeys.DID_OPEN_GAS_STATION_SETTINGS);
    }

    @Override
    public void didOpenSettings() {
        logEvent(IAnalyticsKeys.DID_OPEN_SETTINGS);
    }

    @Override
    public void didOpenGasStationSearch() {
        logEvent(IAnalyticsKeys.DID_OPEN_GAS_STATION_SEARCH);
    }

    @Override
    public void didOpenNewRoute() {
        logEvent(IAnalyticsKeys.DID_OPEN_NEW_ROUTE);
    }

    @Override
    public void didSaveNewRoute() {
        logEvent(IAnalyticsKeys.DID_SAVE_NEW_ROUTE);
    }

    @Override
    public void didOpenNewLocation() {
        logEvent(IAnalyticsKeys.DID_OPEN_NEW_LOCATION);
    }

    @Override
    public void didSaveNewLocation(int totalLocations) {
        Bundle params = new Bundle();
        params.putInt(IAnalyticsKeys.TOTAL_LOCATIONS, totalLocations);
        logEvent(IAnalyticsKeys.DID_SAVE_NEW_LOCATION, params);
    }

    @Override
    public void didShowSponsorshipCircleImage(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_SHOW_SPONSORSHIP_CIRCLE_IMAGE, params);
    }

    @Override
    public void didClickSponsorshipCircleImage(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_CLICK_SPONSORSHIP_CIRCLE_IMAGE, params);
    }

    @Override
    public void didClickSponsorshipCircleText(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_CLICK_SPONSORSHIP_CIRCLE_TEXT, params);
    }

    @Override
    public void didStartPlayingSponsorshipVideo(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_START_PLAYING_SPONSORSHIP_VIDEO, params);
    }

    @Override
    public void didClickPlayingSponsorshipVideo(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_CLICK_PLAYING_SPONSORSHIP_VIDEO, params);
    }

    @Override
    public void didMutePlayingSponsorshipVideo(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_MUTE_PLAYING_SPONSORSHIP_VIDEO, params);
    }

    @Override
    public void didClosePlayingSponsorshipVideo(String campaignName, int duration) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        params.putInt(IAnalyticsKeys.DURATION, duration);
        logEvent(IAnalyticsKeys.DID_CLOSE_PLAYING_SPONSORSHIP_VIDEO, params);
    }

    @Override
    public void didFinishPlayingSponsorshipVideo(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_FINISH_PLAYING_SPONSORSHIP_VIDEO, params);
    }

    @Override
    public void didShowSponsorshipListImage(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_SHOW_SPONSORSHIP_LIST_IMAGE, params);
    }

    @Override
    public void didClickSponsorshipListImage(String campaignName) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.CAMPAIGN_NAME, campaignName);
        logEvent(IAnalyticsKeys.DID_CLICK_SPONSORSHIP_LIST_IMAGE, params);
    }

    @Override
    public void didAutoComplete(String location) {
        Bundle params = new Bundle();
        params.putString(IAnalyticsKeys.LOCATION, location);
        logEvent(IAnalyticsKeys.DID_AUTO_COMPLETE, params);
    }

    /**
     * Parameter-less events arrive here with null and are logged without properties. Any non-null
     * Bundle is converted and sent, so an empty Bundle produces {} rather than no properties.
     */
    private void logEvent(String event, @Nullable Bundle parameters) {
        if (parameters == null) amplitudeClient.logEvent(event);
        else amplitudeClient.logEvent(event, getJson(parameters));
    }

    /**
     * Overload used by every event that carries no parameters.
     */
    private void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * Returns null only for a null Bundle, which logEvent never passes here. Builds one JSON entry
     * per Bundle key, so Index=2 and IsButtonPress="Yes" give {"Index":2,"IsButtonPress":"Yes"}.
     */
    @Nullable
    private JSONObject getJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        } else {
            JSONObject json = new JSONObject();
            Set<String> keys = bundle.keySet();

            for (String key : keys) {
                try {
                    // When wrap returns null, JSONObject.put removes the key, so unsupported
                    // values are left out of the event. A null Bundle value instead becomes
                    // JSONObject.NULL and is kept.
                    json.put(key, this.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return json;
        }
    }

    // Converts a bundle value into something JSONObject accepts; unsupported values become null
    @Nullable
    private Object wrap(Object object) {
        // Mapping null to the NULL sentinel keeps the key in the JSON as an explicit null instead
        // of dropping it.
        if (object == null) {
            return JSONObject.NULL;
        }
        // Values that are already JSON pass through unchanged, and so does the NULL sentinel.
        if (object instanceof JSONArray || object instanceof JSONObject) {
            return object;
        }
        if (object.equals(JSONObject.NULL)) {
            return object;
        }
        try {
            // Collections and maps go to the JSONArray and JSONObject constructors. Arrays,
            // including primitive ones, go element by element through toJSONArray, so int[]{1, 2}
            // becomes [1,2].
            if (object instanceof Collection) {
                return new JSONArray((Collection) object);
            } else if (object.getClass().isArray()) {
                return this.toJSONArray(object);
            }
            if (object instanceof Map) {
                return new JSONObject((Map) object);
            }
            // Boxed primitives and strings are values that JSONObject stores directly, so they are
            // returned as they are.
            if (object instanceof Boolean ||
                    object instanceof Byte ||
                    object instanceof Character ||
                    object instanceof Double ||
                    object instanceof Float ||
                    object instanceof Integer ||
                    object instanceof Long ||
                    object instanceof Short ||
                    object instanceof String) {
                return object;
            }
            // Any other type from a java. package, such as a Date, is stored as its toString()
            // text. Classes from other packages fall through to null. If getPackage() returns null
            // here, the exception is caught below and the value also becomes null.
            if (object.getClass().getPackage().getName().startsWith("java.")) {
                return object.toString();
            }
        }
        catch (Exception e) {
            // Any failure during conversion, for example a collection or map element that JSON
            // rejects, turns the whole value into null instead of propagating.
            return null;
        }
        return null;
    }

    /**
     * Reads each element reflectively, so primitive elements arrive boxed, and sends each one back
     * through wrap. Nested arrays therefore recurse, and unsupported elements are appended as
     * null. The JSONException thrown for a non-array is caught in wrap, which turns it into null.
     */
    private JSONArray toJSONArray(Object array) throws JSONException {
        JSONArray result = new JSONArray();
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        } else {
            int length = Array.getLength(array);

            for (int i = 0; i < length; ++i) {
                result.put(this.wrap(Array.get(array, i)));
            }

            return result;
        }
    }
}
