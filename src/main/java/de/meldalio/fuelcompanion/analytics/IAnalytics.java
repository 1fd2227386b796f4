/*
 * Declares every user interaction event the app can report, with one method per event that takes
 * the values sent with it. AnalyticsImpl is the Amplitude-backed implementation and is obtained
 * through its getInstance.
 */
package de.meldalio.fuelcompanion.analytics;

import java.util.HashMap;

/**
 * Abstraction of analytics
 * Implement this interface to change the underlying analytics service
 * Make sure that _Keys.java declares keys analog to logged bundle for easy access and consistent schema
 */

public interface IAnalytics {

    /**
     * The map's keys become parameter names of their own, beside the fixed count keys.
     * AnalyticsImpl sends a null map value as false.
     */
    void fuelTypesTracked(int numOfRoutes, int numOfLocations, int numOfGasStations, boolean navix, HashMap<String, Boolean> fuelTypes);

    void didPressStartNavigation(String from);

    void didPressShowAllGasStations();

    void didPressOnCircleButton(String button);

    void didOpenSurveyWebForm();

    /**
     * AnalyticsImpl reports isButtonPress as the text Yes or No, not as a boolean.
     */
    void didSwipeBetweenScreens(int index, boolean isButtonPress);

    void didEnterGasStationDetails(String from);

    void didToggleMapOrList(String value);

    void didToggleSort(String value);

    void didChangeRadius(int value);

    void didChangeFuel(String value);

    void didOpenGasStationSettings();

    void didOpenSettings();

    void didOpenGasStationSearch();

    void didOpenNewRoute();

    void didSaveNewRoute();

    void didOpenNewLocation();

    void didSaveNewLocation(int totalLocations);

    void didShowSponsorshipCircleImage(String campaignName);

    void didClickSponsorshipCircleImage(String campaignName);

    void didClickSponsorshipCircleText(String campaignName);

    void didStartPlayingSponsorshipVideo(String campaignName);

    void didClickPlayingSponsorshipVideo(String campaignName);

    void didMutePlayingSponsorshipVideo(String campaignName);

    void didClosePlayingSponsorshipVideo(String campaignName, int duration);

    void didFinishPlayingSponsorshipVideo(String campaignName);

    void didShowSponsorshipListImage(String campaignName);

    void didClickSponsorshipListImage(String campaignName);

    void didAutoComplete(String location);
}
