/*
 * Reports screen views to the INFONLINE library through its SZM session. initTrackingSession
 * configures that session with the identifier string from resources, the debug flag from
 * DebugingUtils and the LIN privacy setting, and startTrackingSession and terminateTrackingSession
 * act on the same session type. Each public track method maps one screen to a fixed view name and
 * passes it to logEvent. logEvent drops the event when the stored opt-out flag is set, and
 * otherwise logs it to the SZM session. Screens without an explicit type are reported as Appeared;
 * the Refreshed variants reuse the same view name with the Refreshed type.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionPrivacySetting;
import de.infonline.lib.IOLSessionType;
import de.infonline.lib.IOLViewEvent;
import de.meldalio.tanken.R;

/**
 * A TrackingUtils class for trackingon with INFONLINE. It use the SZM media category
 *
 */
public abstract class TrackingUtils {

    public static void initTrackingSession(Context applicationContext) {
        IOLSession.getSessionForType(IOLSessionType.SZM)
                .initIOLSession(applicationContext,
                        applicationContext.getString(R.string.info_online_identifier),
                        DebugingUtils.shouldDebug,
                        IOLSessionPrivacySetting.LIN);
    }

    /**
     * Looks the session up by type on every call instead of keeping a reference, so start,
     * terminate and logEvent all resolve to whatever SZM session the library holds.
     */
    public static void startTrackingSession() {
        IOLSession
                .getSessionForType(IOLSessionType.SZM)
                .startSession();
    }

    public static void terminateTrackingSession() {
        IOLSession
                .getSessionForType(IOLSessionType.SZM)
                .terminateSession();
    }

    public static void trackEditLocationAndRouteAppeared(Context context) {
        logEvent(context, "Standort-und-Routen-bearbeiten");
    }

    public static void trackEditLocationAndRouteRefreshed(Context context) {
        logEvent(context, "Standort-und-Routen-bearbeiten", IOLViewEvent.IOLViewEventType.Refreshed);
    }

    public static void trackGasStationDetailsAppeared(Context context) {
        logEvent(context, "Tankstellen-Detailseite");
    }

    public static void trackGasStationMapAppeared(Context context) {
        logEvent(context, "Kartenansicht Tankstellen");
    }

    public static void trackImprintAppeared(Context context) {
        logEvent(context, "Impressum");
    }

    public static void trackListGasStationAppeared(Context context) {
        logEvent(context, "Listenansicht-Tankstellen");
    }

    public static void trackListGasStationRefreshed(Context context) {
        logEvent(context, "Listenansicht-Tankstellen", IOLViewEvent.IOLViewEventType.Refreshed);
    }

    /**
     * Maps a main-screen position to its screen: 0 is the start page, 1 the nearest gas station
     * and 2 the price trend. Any other value matches no case and logs nothing; for example,
     * position 3 or -1 passes through the switch with no event.
     */
    public static void trackMainFragment(Context context, int position) {
        switch (position) {
            case 0:
                trackStartPageAppeared(context);
                break;
            case 1:
                trackNearestGasStationAppeared(context);
                break;
            case 2:
                trackPriceTrendAppeared(context);
                break;
        }
    }

    public static void trackNearestGasStationAppeared(Context context) {
        logEvent(context, "Naechste-Tankstelle");
    }

    public static void trackNewLocationAppeared(Context context) {
        logEvent(context, "Neuen-Ort-hinzufuegen");
    }

    public static void trackNewLocationRefreshed(Context context) {
        logEvent(context, "Neuen-Ort-hinzufuegen", IOLViewEvent.IOLViewEventType.Refreshed);
    }

    public static void trackNewRouteAppeared(Context context) {
        logEvent(context, "Neue-Route-hinzufuegen");
    }

    public static void trackNewRouteRefreshed(Context context) {
        logEvent(context, "Neue-Route-hinzufuegen", IOLViewEvent.IOLViewEventType.Refreshed);
    }

    public static void trackOverviewAppeared(Context context) {
        logEvent(context, "Uebersicht");
    }

    public static void trackPriceTrendAppeared(Context context) {
        logEvent(context, "Preistrend");
    }

    public static void trackPrivacyAppeared(Context context) {
        logEvent(context, "Datenschutzbestimmungen");
    }

    public static void trackProfileSettingsMapListAppeared(Context context) {
        logEvent(context, "Profilsetting-Karte-Liste");
    }

    public static void trackSearchGasStationCityAppeared(Context context) {
        logEvent(context, "Tankstelle-suchen-Ort");
    }

    public static void trackSearchGasStationCityRefreshed(Context context) {
        logEvent(context, "Tankstelle-suchen-Ort", IOLViewEvent.IOLViewEventType.Refreshed);
    }

    public static void trackSearchGasStationTypeAppeared(Context context) {
        logEvent(context, "Tankstelle-suchen-Marke");
    }

    public static void trackSearchGasStationTypeRefreshed(Context context) {
        logEvent(context, "Tankstelle-suchen-Marke", IOLViewEvent.IOLViewEventType.Refreshed);
    }

    public static void trackSettingsAppeared(Context context) {
        logEvent(context, "Einstellungen");
    }

    public static void trackStartNavigationAppeared(Context context) {
        logEvent(context, "Navigation-starten");
    }

    public static void trackStartPageAppeared(Context context) {
        logEvent(context, "Startseite");
    }

    /**
     * Overload for plain screen visits: it always sends the Appeared event type, so a caller
     * needing Refreshed must use the three-argument form.
     */
    private static void logEvent(Context context, String viewName) {
        logEvent(context, viewName, IOLViewEvent.IOLViewEventType.Appeared);
    }

    private static void logEvent(Context context, String viewName, IOLViewEvent.IOLViewEventType event) {
        // The opt-out preference is read again on each event, so changing it affects the very next
        // call. It only suppresses events and leaves the session itself initialized and running.
        if (optOutState(context)) {
            return;
        }

        IOLViewEvent appVisitEvent = new IOLViewEvent(event, viewName, null);
        IOLSession
                .getSessionForType(IOLSessionType.SZM)
                .logEvent(appVisitEvent);
    }

    /**
     * Reads the boolean stored under the key "optOut" in the app's Preferences. It defaults to
     * false, so tracking stays active until that key is explicitly set to true.
     */
    public static boolean optOutState(Context context) {
        return Preferences.getInstance(context).getBoolean("optOut", false);
    }
}
