/*
 * Holds the string constants used for analytics: event names, parameter keys and a few parameter
 * values. The strings are sent verbatim, so changing one renames that event or parameter in every
 * event logged afterwards.
 */
package de.meldalio.fuelcompanion.analytics;

public interface IAnalyticsKeys {

    /**
     * Keys for the counts and the Navix flag sent with FuelTypesTracked. The fuel type names added
     * beside them come from the caller's map, not from this interface.
     */
    String NUMBER_OF_SAVED_ROUTES = "NumberOfSavedRoutes";
    String NUMBER_OF_SAVED_LOCATIONS = "NumberOfSavedLocations";
    String NUMBER_OF_SAVED_GAS_STATIONS = "NumberOfSavedGasStations";
    String NAVIX = "Navix";

    /**
     * Parameter key shared by DidPressStartNavigation and DidEnterGasStationDetails. AnalyticsImpl
     * puts the caller's string under it unchanged.
     */
    String ORIGIN = "Origin";
    String ORIGIN_HOME_CIRCLE = "HomeCircle";
    String ORIGIN_GAS_STATION_DETAILS = "GasStationDetails";
    String ORIGIN_GAS_STATION_DETAILS_IN_SWIPE = "GasStationDetailsInSwipe";
    String BUTTON = "Button";
    String SURVEY = "Survey";
    String INDEX = "Index";
    String IS_BUTTON_PRESS = "IsButtonPress";
    String DID_ENTER_GAS_STATION_DETAILS = "DidEnterGasStationDetails";
    String DID_TOGGLE_MAP_OR_LIST = "DidToggleMapOrList";
    /**
     * One key reused across four events with different value types: DidChangeRadius sends an int,
     * while DidToggleMapOrList, DidToggleSort and DidChangeFuel send strings.
     */
    String VALUE = "Value";
    String DID_TOGGLE_SORT = "DidToggleSort";
    String FROM_MAP_TO_LIST = "FromMapToList";
    String FROM_LIST_TO_MAP = "FromListToMap";
    String NEAREST = "Nearest";
    String CHEAPEST = "Cheapest";
    String DID_CHANGE_RADIUS = "DidChangeRadius";
    String DID_CHANGE_FUEL = "DidChangeFuel";
    String DID_OPEN_SETTINGS = "DidOpenSettings";
    String DID_OPEN_GAS_STATION_SETTINGS = "DidOpenGasStationSettings";
    String IS_PREMIUM = "isPremium";
    String DID_OPEN_GAS_STATION_SEARCH = "DidOpenGasStationSearch";
    String DID_OPEN_NEW_ROUTE = "DidOpenNewRoute";
    String DID_SAVE_NEW_ROUTE = "DidSaveNewRoute";
    String DID_OPEN_NEW_LOCATION = "DidOpenNewLocation";
    String DID_SAVE_NEW_LOCATION = "DidSaveNewLocation";
    String TOTAL_LOCATIONS = "TotalLocations";
    String NEAREST_STATION = "NearestStation";
    String CHEAPEST_STATION = "CheapestStation";
    /**
     * The two values AnalyticsImpl writes for IsButtonPress in DidSwipeBetweenScreens.
     */
    String YES = "Yes";
    String NO = "No";
    String FUEL_TYPES_TRACKED = "FuelTypesTracked";
    String DID_PRESS_START_NAVIGATION = "DidPressStartNavigation";
    String DID_PRESS_SHOW_ALL_GAS_STATIONS = "DidPressShowAllGasStations";
    String DID_PRESS_ON_CIRCLE_BUTTON = "DidPressOnCircleButton";
    String DID_OPEN_SURVEY_WEB_FORM = "DidOpenSurveyWebForm";
    String DID_SWIPE_BETWEEN_SCREENS = "DidSwipeBetweenScreens";
    String DID_SHOW_SPONSORSHIP_CIRCLE_IMAGE = "DidShowSponsorshipCircleImage";
    String DID_CLICK_SPONSORSHIP_CIRCLE_IMAGE = "DidClickSponsorshipCircleImage";
    String DID_CLICK_SPONSORSHIP_CIRCLE_TEXT = "DidClickSponsorshipCircleText";
    String DID_START_PLAYING_SPONSORSHIP_VIDEO = "DidStartPlayingSponsorshipVideo";
    String DID_CLICK_PLAYING_SPONSORSHIP_VIDEO = "DidClickPlayingSponsorshipVideo";
    String DID_MUTE_PLAYING_SPONSORSHIP_VIDEO = "DidMutePlayingSponsorshipVideo";
    String DID_CLOSE_PLAYING_SPONSORSHIP_VIDEO = "DidClosePlayingSponsorshipVideo";
    String DID_FINISH_PLAYING_SPONSORSHIP_VIDEO = "DidFinishPlayingSponsorshipVideo";
    String DID_SHOW_SPONSORSHIP_LIST_IMAGE = "DidShowSponsorshipListImage";
    String DID_CLICK_SPONSORSHIP_LIST_IMAGE = "DidClickSponsorshipListImage";
    String AD = "Ad";
    /**
     * Integer key sent only with DidClosePlayingSponsorshipVideo, alongside CampaignName.
     */
    String DURATION = "Duration";
    String DID_AUTO_COMPLETE = "DidAutoComplete";
    String LOCATION = "Location";
    /**
     * Carried by every sponsorship event. It is the only parameter each of them sends, except the
     * close-video event, which adds Duration.
     */
    String CAMPAIGN_NAME = "CampaignName";
    String PREDICTION = "Prediction";
    String LIST = "List";
    String BY_PRICE = "ByPrice";
    String BY_DISTANCE = "ByDistance";
}
