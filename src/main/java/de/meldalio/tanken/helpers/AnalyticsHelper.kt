/*
 * Turns user actions in the app into Firebase Analytics events. Each public method builds an
 * optional Bundle of parameters and passes it, with a fixed event name from the companion's
 * constants, to the private logEvent. logEvent writes the event to logcat and then to the
 * FirebaseAnalytics handle held in the companion. Because that handle is static,
 * initFirebaseAnalytics must run once before any event reaches Firebase; until then events only
 * appear in logcat. getJson, wrap and toJSONArray turn bundle contents into JSON values.
 */
package de.meldalio.tanken.helpers

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics

import de.meldalio.tanken.service.model.ProfileSort

import java.lang.reflect.Array

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Used as one shared object through the companion's instance. Because the Firebase handle is
 * static, any other AnalyticsHelper that gets created still uses the same handle.
 */
class AnalyticsHelper {

    /**
     * Does nothing while the handle is still null, that is, before initFirebaseAnalytics has run;
     * the same holds for disableAnalyticsTracking.
     */
    fun enableAnalyticsTracking() {
        firebaseAnalyticsInstance?.setAnalyticsCollectionEnabled(true)
    }

    /**
     * Stores the handle in the companion, so every AnalyticsHelper sees it. Calling this again
     * replaces the handle with whatever FirebaseAnalytics.getInstance returns for the new context.
     */
    fun initFirebaseAnalytics(context: Context) {
        firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(context)
    }

    fun disableAnalyticsTracking() {
        firebaseAnalyticsInstance?.setAnalyticsCollectionEnabled(false)
    }

    fun didStartApp(currentLocationEnabled: Boolean, numberOfSavedLocations: Int,
                    numberOfSavedRoutes: Int, numberOfSavedGasStations: Int,
                    premiumType: Int, monthlyLogEntries: Int){
        // The event name encodes the premium plan. For example, premiumType 6 gives
        // DidStartApp_p6m and 12 gives DidStartApp_p12m, while 0 (PREMIUM_TYPE_NONE_VALUE) or any
        // unlisted value such as 3 falls back to plain DidStartApp.
        val screenName: String = when (premiumType){
            PREMIUM_TYPE_1_MONTH_VALUE -> DID_START_APP_PREMIUM_ONE_MONTH
            PREMIUM_TYPE_6_MONTHS_VALUE -> DID_START_APP_PREMIUM_SIX_MONTH
            PREMIUM_TYPE_12_MONTHS_VALUE -> DID_START_APP_PREMIUM_YEAR
            else -> DID_START_APP
        }

        // All five counts are sent as parameters of that single event, whichever name was chosen
        // above.
        val bundle = Bundle().apply {
            putBoolean(CURRENT_LOCATION_ENABLED_KEY, currentLocationEnabled)
            putInt(NUMBER_OF_SAVED_LOCATIONS_KEY, numberOfSavedLocations)
            putInt(NUMBER_OF_SAVED_ROUTES_KEY, numberOfSavedRoutes)
            putInt(NUMBER_OF_SAVED_GAS_STATIONS_KEY, numberOfSavedGasStations)
            putInt(MONTHLY_LOG_ENTRIES_KEY, monthlyLogEntries)
        }

        logEvent(null, screenName, bundle)
    }

    fun didOpenProfile(context: Context, type: String) {
        val bundle = Bundle().apply {
            putString(TYPE_KEY, type)
        }
        logEvent(context,DID_OPEN_PROFILE, bundle)
    }

    fun didOpenLocation(context: Context, type: String) {
        val bundle = Bundle().apply {
            putString(TYPE_KEY, type)
        }
        // This sends the Screen_Location event, and that screen event is the one carrying the type
        // parameter.
        logEvent(context, SCREEN_LOCATION, bundle)
    }

    fun didOpenRoute(context: Context) {
        logEvent(context, SCREEN_ROUTE)
    }

    fun didOpenGasStation(context: Context) {
        logEvent(context, SCREEN_GAS_STATION)
    }

    fun didEnterDetail(context: Context, origin: String) {
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
        }
        logEvent(context, DID_ENTER_DETAIL, bundle)
        // One detail entry yields two Firebase events: DidEnterDetail carrying the origin, then
        // Screen_GasStationDetails with an empty bundle.
        logEvent(context, SCREEN_GAS_STATION)
    }

    fun didAddGasStationToFavorites(context: Context, origin: String) {
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
        }
        logEvent(context, DID_ADD_GAS_STATION_TO_FAVORITES, bundle)
        // Only the first event carries the origin; the Action_ event that follows is sent without
        // parameters. The same pairing is used by the other methods that log two events.
        logEvent(context, ACTION_ADDED_GAS_STATION_TO_FAVORITES)
    }

    fun didAddLocationToFavorites(context: Context) {
        logEvent(context, DID_ADD_LOCATION_TO_FAVORITES)
        logEvent(context, ACTION_ADDED_LOCATION_TO_FAVORITES)
    }

    fun didAddRouteToFavorites(context: Context) {
        logEvent(context, ACTION_ADDED_ROUTE_TO_FAVORITES)
    }

    fun didViewMap(context: Context) {
        logEvent(context, DID_VIEW_MAP)
        logEvent(context, ACTION_EXPAND_MAP)
    }

    fun didInteractWithMap(context: Context, origin: String) {
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
        }
        logEvent(context, DID_INTERACT_WITH_MAP, bundle)
    }

    fun didClickOnPin(context: Context) {
        logEvent(context, DID_CLICK_ON_PIN)
    }

    fun didClickLocateMe(context: Context, origin: String) {
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
        }
        logEvent(context, DID_CLICK_LOCATE_ME, bundle)
    }

    fun didOpenSettings(context: Context, origin: String){
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
        }
        logEvent(context, DID_OPEN_SETTINGS, bundle)
    }

    fun didClickInfoButton(context: Context, origin: String) {
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
        }
        logEvent(context, DID_CLICK_INFO_BUTTON, bundle)
    }

    fun didSortSuccessfully(context: Context, type: String){
        val bundle = Bundle().apply {
            putString(TYPE_KEY, type)
        }
        logEvent(context, DID_SORT_SUCCESSFULLY, bundle)
    }

    fun didShowPage(context: Context, sortBy: ProfileSort?){
        // PRICE and DISTANCE each get their own page event; null and every other ProfileSort value
        // are reported as Page_BestDeal.
        when(sortBy) {
            ProfileSort.PRICE -> logEvent(context, PAGE_PRICE)
            ProfileSort.DISTANCE -> logEvent(context, PAGE_DISTANCE)
            else -> logEvent(context, PAGE_BEST_DEAL)
        }
    }

    fun didClickNavigate(context: Context) {
        logEvent(context, DID_CLICK_NAVIGATE)
        logEvent(context, ACTION_NAVIGATION)
    }

    fun didClickWorkingHours(context: Context) {
        logEvent(context, DID_CLICK_WORKING_HOURS)
    }

    fun didClickRefreshButton(context: Context) {
        logEvent(context, DID_CLICK_REFRESH_BUTTON)
        logEvent(context, ACTION_REFRESH)
    }

    fun didOpenMenu(context: Context) {
        logEvent(context, DID_OPEN_MENU)
    }

    fun didEnterPremium(context: Context, origin: String){
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
        }
        logEvent(context, DID_ENTER_PREMIUM, bundle)
        logEvent(context, SCREEN_PREMIUM)
    }

    fun didFailLoadingData(context: Context){
        logEvent(context, DID_FAIL_LOADING_DATA)
    }

    fun didFailRefreshingData(context: Context){
        logEvent(context, DID_FAIL_REFRESHING_DATA)
    }

    fun didAddFuelLog(context: Context, origin: String, type: String){
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
            // Both parameters go into one bundle, so DidAddFuelLog carries Origin and Type
            // together.
            putString(TYPE_KEY, type)
        }
        logEvent(context, DID_ADD_FUEL_LOG, bundle)
        logEvent(context, ACTION_SAVE_FUEL_LOG)
    }

    fun didOpenFuelLog(context: Context, origin: String){
        val bundle = Bundle().apply {
            putString(ORIGIN_KEY, origin)
        }
        logEvent(context, DID_OPEN_FUEL_LOG, bundle)
    }

    fun didOpenMonthlyLog(context: Context){
        logEvent(context, DID_OPEN_MONTHLY_LOG)
        logEvent(context, SCREEN_MONTHLY_LOG)
    }

    fun didDownloadMonthlyLog(context: Context){
        logEvent(context, DID_DOWNLOAD_MONTHLY_LOG)
        logEvent(context, ACTION_DOWNLOAD_MONTHLY_LOG)
    }

    fun didOpenAffiliate(context: Context) {
        logEvent(context, DID_OPEN_AFFILIATE)
        logEvent(context, ACTION_CLICK_AFFILIATE_LINK)
    }

    fun didToggleDarkMode(context: Context) {
        logEvent(context, ACTION_SWITCH_DARK_MODE)
    }

    fun didSearchOnMap(context: Context) {
        logEvent(context, ACTION_SEARCH_ON_MAP)
    }

    fun didSearchThisArea(context: Context) {
        logEvent(context, ACTION_SEARCH_THIS_AREA)
    }

    fun didSelectPremium(context: Context, type: Int) {
        val bundle = Bundle().apply {
            // Stored as an Int under the same Type key that other events fill with a String, so
            // the type of this parameter's value depends on the event name.
            putInt(TYPE_KEY, type)
        }
        logEvent(context, ACTION_SELECT_PREMIUM, bundle)
    }

    fun isSubCancelledSuccess() {
        // No context is passed; the event is sent with an empty bundle.
        logEvent(null, SUB_CANCEL_SUCCESS)
    }

    fun isSubAlreadyCancelled() {
        logEvent(null, SUB_ALREADY_CANCELLED)
    }

    /**
     * Every public method ends up here. The bundle defaults to an empty one, so callers without
     * parameters can leave it out. The event is first written to logcat under the tag
     * AnalyticsHelper, then sent to Firebase only if the handle has been set.
     */
    private fun logEvent(context: Context? = null, eventName: String, bundle: Bundle = Bundle()) {
        Log.d("AnalyticsHelper", "$eventName $bundle")

        firebaseAnalyticsInstance?.logEvent(eventName, bundle)
    }

    /**
     * Copies each bundle entry into a JSONObject through wrap and returns null for a null bundle.
     * An entry whose put throws JSONException is printed and skipped, so the result can hold fewer
     * keys than the bundle.
     */
    private fun getJson(bundle: Bundle?): JSONObject? {
        if (bundle == null) {
            return null
        }
        val json = JSONObject()
        for (key in bundle.keySet()) {
            val o = bundle[key]
            try {
                json.put(key, wrap(bundle[key]))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return json
    }

    /**
     * Converts any value into something JSONObject accepts. Null becomes JSONObject.NULL, and JSON
     * values pass through unchanged. Collections and arrays become JSONArray and maps become
     * JSONObject. Primitives, Char and String are kept as they are. Other types from java.*
     * packages become their toString text, and anything else, or any conversion that throws,
     * yields null.
     */
    private fun wrap(o: Any?): Any? {
        if (o == null) {
            return JSONObject.NULL
        }
        if (o is JSONArray || o is JSONObject || o == JSONObject.NULL) {
            return o
        }
        return try {
            when {
                o is Collection<*> -> JSONArray(o as Collection<Any>)
                o.javaClass.isArray -> toJSONArray(o)
                o is Map<*, *> -> JSONObject(o as Map<String, Any>)
                o is Boolean ||
                        o is Byte || o is Char || o is Double || o is Float ||
                        o is Int || o is Long || o is Short || o is String -> o
                // For example, a java.util.Date falls into this branch and is sent as its string
                // form, while an object of a class from another package reaches the else branch
                // and becomes null.
                o.javaClass.getPackage().name.startsWith("java.") -> {
                    o.toString()
                }
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    @Throws(JSONException::class)
    private fun toJSONArray(array: Any): JSONArray {
        val result = JSONArray()
        // wrap only calls this after checking isArray, so the exception is reached only if some
        // other caller passes a non-array.
        if (!array.javaClass.isArray) {
            throw JSONException("Not a primitive array: " + array.javaClass)
        }
        // Reflection reads primitive and object arrays alike. For example, an IntArray of 3 gives
        // a JSONArray of 3 Ints, and because each element goes through wrap, nested arrays become
        // nested JSONArrays.
        val length = Array.getLength(array)
        for (i in 0 until length) {
            result.put(wrap(Array.get(array, i)))
        }
        return result
    }

    companion object {
        /**
         * Firebase handle shared by every AnalyticsHelper; it stays null until
         * initFirebaseAnalytics is called.
         */
        private var firebaseAnalyticsInstance: FirebaseAnalytics? = null
        @JvmField val instance = AnalyticsHelper()
        fun getInstance() = instance

        public const val SUB_CANCEL_SUCCESS = "SubCancelSuccess"
        public const val SUB_ALREADY_CANCELLED = "SubAlreadyCancelled"

        /**
         * Values that callers pass as origin or type parameters; nothing in this class reads them
         * itself.
         */
        const val LOCATION_VALUE = "Location"
        const val MENU_VALUE = "Menu"
        const val LIST_VALUE = "List"
        const val MONTHLY_LOG_VALUE = "MonthlyLog"
        const val BUTTON_VALUE = "Button"
        const val BEST_DEAL_VALUE = "BestDeal"
        const val DISTANCE_VALUE = "Distance"
        const val ROUTE_VALUE = "Route"
        const val DETAIL_VALUE = "Detail"
        const val CURRENT_LOCATION_VALUE = "CurrentLocation"
        const val PIN_VALUE = "Pin"
        const val GAS_STATION_VALUE = "GasStation"
        const val PRICE_VALUE = "Price"
        const val SAVE_AND_CLOSE_BUTTON_VALUE = "SaveAndCloseButton"
        const val SAVE_BUTTON_VALUE = "SaveButton"
        const val SAVE_AND_OPEN_MONTHLY_LOG_BUTTON_VALUE = "SaveAndOpenMonthlyLogButton"

        /**
         * Parameter keys shared by many events, so their values are grouped under one key in the
         * analytics data.
         */
        const val ORIGIN_KEY = "Origin"
        const val TYPE_KEY = "Type"

        const val CURRENT_LOCATION_ENABLED_KEY = "CurrentLocationEnabled"
        const val NUMBER_OF_SAVED_LOCATIONS_KEY = "NumberOfSavedLocations"
        const val NUMBER_OF_SAVED_ROUTES_KEY = "NumberOfSavedRoutes"
        const val NUMBER_OF_SAVED_GAS_STATIONS_KEY = "NumberOfSavedGasStations"
        const val MONTHLY_LOG_ENTRIES_KEY = "MonthlyLogEntries"

        /**
         * Plan codes matched in didStartApp. NONE has no case of its own there and reaches the
         * else branch.
         */
        const val PREMIUM_TYPE_NONE_VALUE = 0
        const val PREMIUM_TYPE_1_MONTH_VALUE = 1
        const val PREMIUM_TYPE_6_MONTHS_VALUE = 6
        const val PREMIUM_TYPE_12_MONTHS_VALUE = 12

        /**
         * Firebase event names. Several methods send one Did event with parameters plus a paired
         * Screen_, Action_ or Page_ event without parameters.
         */
        const val DID_START_APP = "DidStartApp"
        const val DID_START_APP_PREMIUM_ONE_MONTH = "DidStartApp_p1m"
        const val DID_START_APP_PREMIUM_SIX_MONTH = "DidStartApp_p6m"
        const val DID_START_APP_PREMIUM_YEAR = "DidStartApp_p12m"

        const val DID_OPEN_PROFILE = "DidOpenProfile"

        const val SCREEN_LOCATION = "Screen_Location"
        const val SCREEN_ROUTE = "Screen_Route"
        const val SCREEN_GAS_STATION = "Screen_GasStationDetails"
        const val SCREEN_PREMIUM = "Screen_Premium"
        const val SCREEN_MONTHLY_LOG = "Screen_MonthlyLog"

        const val DID_ENTER_DETAIL = "DidEnterDetail"

        const val DID_ADD_GAS_STATION_TO_FAVORITES = "DidAddGasStationToFavorites"
        const val DID_ADD_LOCATION_TO_FAVORITES = "DidAddLocationToFavorites"
        const val ACTION_ADDED_GAS_STATION_TO_FAVORITES =
            "Action_AddedGasStationToFavorites"
        const val ACTION_ADDED_ROUTE_TO_FAVORITES = "Action_AddedRouteToFavorites"
        const val ACTION_ADDED_LOCATION_TO_FAVORITES = "Action_AddedLocationToFavorites"

        const val DID_VIEW_MAP = "DidViewMap"
        const val DID_CLICK_ON_PIN = "DidClickOnPin"
        const val DID_INTERACT_WITH_MAP = "DidInteractWithMap"
        const val ACTION_EXPAND_MAP = "Action_MapFullscreen"
        const val ACTION_SEARCH_ON_MAP = "Action_SearchOnMap"
        const val ACTION_SEARCH_THIS_AREA = "Action_SearchThisArea"

        const val DID_CLICK_LOCATE_ME = "DidClickLocateMe"
        const val DID_OPEN_SETTINGS = "DidOpenSettings"
        const val DID_CLICK_INFO_BUTTON = "DidClickInfoButton"
        const val DID_CLICK_NAVIGATE = "DidClickNavigate"
        const val DID_CLICK_WORKING_HOURS = "DidClickWorkingHours"
        const val DID_SORT_SUCCESSFULLY = "DidSortSuccessfully"
        const val PAGE_PRICE = "Page_Price"
        const val PAGE_DISTANCE = "Page_Distance"
        const val PAGE_BEST_DEAL = "Page_BestDeal"
        const val ACTION_NAVIGATION = "Action_Navigation"

        const val DID_CLICK_REFRESH_BUTTON = "DidClickRefreshButton"
        const val DID_OPEN_MENU = "DidOpenMenu"
        const val DID_ENTER_PREMIUM = "DidEnterPremium"
        const val ACTION_SELECT_PREMIUM = "Action_PremiumSelected"
        const val ACTION_REFRESH = "Action_Refresh"

        const val DID_ADD_FUEL_LOG = "DidAddFuelLog"
        const val DID_OPEN_FUEL_LOG = "DidOpenFuelLog"
        const val DID_OPEN_MONTHLY_LOG = "DidOpenMonthlyLog"
        const val DID_DOWNLOAD_MONTHLY_LOG = "DidDownloadMonthlyLog"
        const val ACTION_SAVE_FUEL_LOG = "Action_SavedFuelLog"
        const val ACTION_DOWNLOAD_MONTHLY_LOG = "Action_MonthlyLogDownloaded"

        const val DID_FAIL_LOADING_DATA = "DidFailLoadingData"
        const val DID_FAIL_REFRESHING_DATA = "DidFailRefreshingData"

        const val DID_OPEN_AFFILIATE = "DidOpenAffiliate"
        const val ACTION_CLICK_AFFILIATE_LINK = "Action_AffiliateLink"

        const val ACTION_SWITCH_DARK_MODE = "Action_DarkModeSwitch"
    }
}
