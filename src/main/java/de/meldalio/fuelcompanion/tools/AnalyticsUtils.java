/*
 * Builds and sends Google Analytics hits (events and screen views) and adds the same set of custom
 * dimensions to each one: device, OS, app, client id, advertising id and, when a screen is given,
 * screen type, name and category levels. Each public send overload reads the tracker from an
 * FCApplication. The Application overloads forward only when the object really is one, and
 * otherwise send nothing. The label helpers only format strings for callers to pass as event
 * labels. The send methods do not check isEnabled themselves, so an opt-out check has to happen
 * before they are called.
 */
package de.meldalio.fuelcompanion.tools;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.tanken.R;

import java.util.Map;

public class AnalyticsUtils {

    /**
     * Read on every hit for both advertising-id dimensions. While it is empty, addCustomDimension
     * leaves those dimensions out. Any code can reassign it, and only later hits see the new
     * value.
     */
    public static String AD_ID = "";

    /**
     * Each constant's toString returns its tracking string, which buildEvent sends as the event
     * action.
     */
    public enum EventAction {
        NAVIGATION("navigation"),
        ADD_NEW_LOCATION("neuen-ort-hinzufuegen"),
        ADD_NEW_ROUTE("neue-route-hinzufuegen"),
        SEARCH_CITY("interne-suche-stadt"),
        SETTINGS("einstellungen"),
        SEARCH_GASSTATION_CHEAPEST("einstiegsseite-guenstigste tankstelle"),
        SEARCH_GASSTATION_NEAREST("einstiegsseite-naechste tankstelle"),
        SEARCH_GASSTATION_PREDICTION("einstiegsseite-prognose"),
        GASSTATION_OVERVIEW("tankstellenuebersicht-liste"),
        GASSTATION_MAP("tankstellenuebersicht-karte"),
        GASSTATION_DETAILS("tankstellen-details");

        private final String action;

        private EventAction(String s) {
            action = s;
        }

        public String toString() {
            return action;
        }
    }

    /**
     * Each constant's toString returns its tracking string, which buildEvent sends as the event
     * category.
     */
    public enum EventCategory {
        ACTIVATION("activation"),
        CLICKS("clicks");

        private final String category;

        private EventCategory(String s) {
            category = s;
        }

        public String toString() {
            return category;
        }
    }

    /**
     * The type feeds the SCREENTYPE dimension. The name is used as the tracker's screen name and
     * for SCREENNAME. The varargs categories fill category levels in order, so GASSTATION_OVERVIEW
     * gives level 1 "tankstellenuebersicht" and level 2 "liste".
     */
    public enum ScreenName {
        SPLASH_SCREEN("splashscreen","splashpage", "home", "splashpage"),
        MENU_OVERVIEW("navigation", "navigation uebersicht", "navigation", "navigation uebersicht"),
        NEW_LOCATION("category", "neuen ort hinzufuegen", "neuen ort hinzufuegen"),
        NEW_ROUTE("category", "neue route hinzufuegen", "neue route hinzufuegen"),
        SEARCH_CITY("search", "suche stadt", "interne suche", "suche stadt"),
        SEARCH_GASSTATION("search", "suche tankstelle", "interne suche", "suche tankstelle"),
        SETTINGS_OVERVIEW("settings", "einstellungen uebersicht", "einstellungen", "einstellungen uebersicht"),
        SETTINGS_PRIVACY("settings", "datenschutz", "einstellungen", "datenschutz"),
        SETTINGS_IMPRINT("settings", "impressum", "einstellungen", "impressum"),
        SETTINGS_HELP("settings", "hilfe", "einstellungen", "hilfe"),
        SEARCH_GASSTATION_CHEAPEST("category", "guenstigste tankstelle fuer ihren standort", "einstiegsseite", "guenstigste tankstelle fuer ihren standort"),
        SEARCH_GASSTATION_NEAREST("category", "naechste tankstelle fuer ihren standort", "einstiegsseite", "naechste tankstelle fuer ihren standort"),
        SEARCH_GASSTATION_PREDICTION("category", "prognose", "einstiegsseite", "prognose"),
        GASSTATION_OVERVIEW("category", "tankstellenuebersicht-liste", "tankstellenuebersicht", "liste"),
        MAP("category", "tankstellenuebersicht-karte", "tankstellenuebersicht", "karte"),
        GASSTATION_DETAILS("category", "tankstellendetails", "tankstellendetails"),
        ADVERTISEMENT("advertising", "werbung", "werbung");

        private final String screenType;
        private final String screenName;
        /**
         * getCategories returns this array itself, so a caller that writes into it changes the
         * categories sent on every later hit for that constant.
         */
        private String[] categories;

        private ScreenName(String type, String name, String... cat) {
            screenType = type;
            screenName = name;
            categories = cat;
        }

        public String getScreenName() {
            return screenName;
        }

        public String getScreenType() {
            return screenType;
        }

        public String[] getCategories() {
            return categories;
        }

        public String toString() {
            return screenName;
        }
    }

    /**
     * Collects the shared dimensions into a parameter map, using an EventBuilder only as a
     * container. When screenName is null, the screen dimensions are left out.
     */
    private static Map<String,String> generateCustomDimensions(Application application, Tracker tracker, ScreenName screenName) {

        Context context = application.getApplicationContext();
        // Defaults to "smartphone" and switches to "tablet" only when the isTablet boolean
        // resource is true for the current configuration.
        String appType = "smartphone";

        // The builder only collects custom-dimension parameters; build() turns them into the map
        // the caller merges into its hit.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        if (application.getResources().getBoolean(R.bool.isTablet)) {
            appType = "tablet";
        }

        // Screen dimensions are added only when a screen is known, so events sent with a null
        // screen carry just the device and app dimensions.
        if (screenName != null) {
            addCustomDimension(builder, Dimension.SCREENTYPE,           screenName.getScreenType());
            addCustomDimension(builder, Dimension.SCREENNAME,           screenName.getScreenName());
            fillScreenCategoryLevels(builder, screenName);
        }
        // The client id is read from the tracker's "&cid" field and sent in both hit scope and
        // session scope, like each pair below.
        addCustomDimension(builder, Dimension.GA_CLIENTID_HIT,      tracker.get("&cid"));
        addCustomDimension(builder, Dimension.GA_CLIENTID_SESSION,  tracker.get("&cid"));
        addCustomDimension(builder, Dimension.DEVICETYPE_HIT,       appType);
        addCustomDimension(builder, Dimension.DEVICETYPE_SESSION,   appType);
        addCustomDimension(builder, Dimension.DEVICENAME_HIT,       Build.MODEL);
        addCustomDimension(builder, Dimension.DEVICENAME_SESSION,   Build.MODEL);
        addCustomDimension(builder, Dimension.OS_VERSION_HIT,       Build.VERSION.RELEASE);
        addCustomDimension(builder, Dimension.OS_VERSION_SESSION,   Build.VERSION.RELEASE);
        addCustomDimension(builder, Dimension.OS_NAME_HIT,          Utils.getOSName());
        addCustomDimension(builder, Dimension.OS_NAME_SESSION,      Utils.getOSName());
        // Utils.getAppVersion is passed through String.valueOf, so the version becomes text
        // whatever type it returns.
        addCustomDimension(builder, Dimension.APPVERSION_HIT,       String.valueOf(Utils.getAppVersion(context)));
        addCustomDimension(builder, Dimension.APPVERSION_SESSION,   String.valueOf(Utils.getAppVersion(context)));
        addCustomDimension(builder, Dimension.APPNAME_HIT,          context.getString(R.string.app_name));
        addCustomDimension(builder, Dimension.APPNAME_SESSION,      context.getString(R.string.app_name));
        addCustomDimension(builder, Dimension.APPID_HIT,            context.getPackageName());
        addCustomDimension(builder, Dimension.APPID_SESSION,        context.getPackageName());
        addCustomDimension(builder, Dimension.ADVERTISING_ID_SESSION, AD_ID);
        addCustomDimension(builder, Dimension.ADVERTISING_ID_USER, AD_ID);


        return builder.build();
    }

    // AnalyticsDimension Enum
    private enum Dimension {
        /**
         * Each constant's index is the custom-dimension slot number passed to setCustomDimension.
         */
        SCREENTYPE(1),
        SCREENNAME(23),             // custom screen name
        SCREENCATEGORYLEVEL1(24),   // custom screen category
        SCREENCATEGORYLEVEL2(25),
        SCREENCATEGORYLEVEL3(26),
        SCREENCATEGORYLEVEL4(27),
        SCREENCATEGORYLEVEL5(28),
        TESTVARIATION_SESSION(70),
        TESTVARIATION_USER(71),
        GA_CLIENTID_HIT(45),
        GA_CLIENTID_SESSION(46),
        DEVICETYPE_HIT(47),
        DEVICETYPE_SESSION(48),
        DEVICENAME_HIT(49),
        DEVICENAME_SESSION(50),
        OS_VERSION_HIT(51),
        OS_VERSION_SESSION(52),
        OS_NAME_HIT(53),
        OS_NAME_SESSION(54),
        APPVERSION_HIT(55),
        APPVERSION_SESSION(56),
        APPNAME_HIT(57),
        APPNAME_SESSION(58),
        APPID_HIT(59),
        APPID_SESSION(60),
        ADVERTISING_ID_SESSION(65),
        ADVERTISING_ID_USER(66);

        private final int index;

        private Dimension(int i) {
            index = i;
        }

        public int value() {
            return index;
        }
    }

    // helper for custom dimensions
    private static void addCustomDimension(HitBuilders.EventBuilder builder, Dimension dim, String value) {
        // empty values are not sent
        if (!value.isEmpty())
            builder.setCustomDimension(dim.value(), value);
    }

    /**
     * SCREENNAME is set again here directly rather than through addCustomDimension. Then
     * categories[i] is written to category level i + 1.
     */
    private static HitBuilders.EventBuilder fillScreenCategoryLevels(HitBuilders.EventBuilder builder, ScreenName name) {
        if (!name.getScreenName().isEmpty())
            builder.setCustomDimension(Dimension.SCREENNAME.value(), name.getScreenName());

        String[] categories = name.getCategories();
        for (int i = 0; i < categories.length; i++) {
            try {
                // For i of 5 or more, getScreenLevelDimension returns null and dim.value() throws
                // a NullPointerException. The catch prints it and the loop goes on, so at most
                // five levels are ever sent.
                addCustomDimension(builder, getScreenLevelDimension(i), categories[i]);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    /**
     * Maps a zero-based category position to a level dimension: 0 gives LEVEL1 and 4 gives LEVEL5.
     * Any other position gives null.
     */
    private static Dimension getScreenLevelDimension(int i) {
        switch (i) {
            case 0:
                return Dimension.SCREENCATEGORYLEVEL1;
            case 1:
                return Dimension.SCREENCATEGORYLEVEL2;
            case 2:
                return Dimension.SCREENCATEGORYLEVEL3;
            case 3:
                return Dimension.SCREENCATEGORYLEVEL4;
            case 4:
                return Dimension.SCREENCATEGORYLEVEL5;
            default:
                return null;
        }
    }

    private static Map<String, String> buildEvent(EventCategory category, EventAction action, String label) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();

        // Category and action come from the enums' toString strings. The label is passed through
        // unchanged.
        event.setCategory(category.toString())
                     .setAction(action.toString())
                     .setLabel(label);

        return event.build();
    }

    /* SEND EVENT */
    public static void send(FCApplication app, ScreenName screenName, EventCategory category, EventAction action,
                            String label) {
        // The map holds only category, action and label at this point; the three-argument send
        // adds the shared dimensions before sending.
        Map<String, String> event = buildEvent(category, action, label);
        send(app, screenName, event);
    }

    public static void send(Application app, ScreenName screenName, EventCategory category, EventAction action,
                            String label) {
        // Applications of any other type are silently ignored.
        if (app instanceof FCApplication) {
            send((FCApplication) app, screenName, category, action, label);
        }
    }

    public static void send(FCApplication app, ScreenName screenName, Map<String, String> event) {
        Tracker tracker = app.getGATracker();

        // Setting the screen name on the tracker also applies to later hits sent through it, not
        // just this event.
        if (screenName != null) {
            tracker.setScreenName(screenName.toString());
        }

        // insert general dimensions
        event.putAll(generateCustomDimensions(app, tracker, screenName));
        // send event
        tracker.send(event);
    }

    /**
     * Sends a screen view. screenName must not be null, because its toString is called before
     * anything is sent.
     */
    public static void send(FCApplication app, ScreenName screenName) {
        Tracker tracker = app.getGATracker();
        tracker.setScreenName(screenName.toString());
        Map<String, String> event = generateCustomDimensions(app, tracker, screenName);
        // "&t" sets the hit type, so the dimension map is sent as a screen view instead of an
        // event.
        event.put("&t", "screenview");
        tracker.send(event);
    }

    public static void send(Application app, ScreenName screenName) {
        // Applications of any other type are silently ignored.
        if (app instanceof FCApplication) {
            send((FCApplication) app, screenName);
        }
    }


    public static String createRangeLabel(float range) {
        // The cast truncates the range, so 7.9f gives "Such-Umkreis-7km".
        return "Such-Umkreis-" + (int)range  + "km";
    }

    public static String createSettingsRangeLabel(float range) {
        // For example, 5f gives "Entfernung-Such-Umkreis-5km".
        return "Entfernung-" + createRangeLabel(range);
    }

    public static String createFuelTypeLabel(String fuel) {
        return "Spritsorte-" + fuel;
    }

    public static String createPriceAgeLabel(int hours) {
        // -1 gives "alle" in place of a number; 3 gives "Preis-nicht-aelter-3-stunden".
        return "Preis-nicht-aelter-" + (hours == -1 ? "alle" : hours) + "-stunden";
    }

    public static String createPrivacyLabel(boolean enabled) {
        return "Datenschutz-Tracking-" + (enabled ? "ja" : "nein");
    }

    /**
     * Wheel positions 0 to 2 map to the three entry-page actions. Any other position returns null,
     * so callers must check before sending.
     */
    public static AnalyticsUtils.EventAction getWheelAction(int pos) {
        switch (pos) {
            case 0:
                return AnalyticsUtils.EventAction.SEARCH_GASSTATION_CHEAPEST;
            case 1:
                return AnalyticsUtils.EventAction.SEARCH_GASSTATION_NEAREST;
            case 2:
                return AnalyticsUtils.EventAction.SEARCH_GASSTATION_PREDICTION;
            default:
                return null;
        }
    }

    public static String createSortLabel(int mode) {
        // Only mode 1 gives "Entfernung"; every other mode, including unknown ones, gives "Preis".
        return "Sortierung-" + (mode == 1 ? "Entfernung" : "Preis");
    }

    /**
     * Unlike getWheelAction, an unknown position falls back to the cheapest-station screen rather
     * than null.
     */
    public static AnalyticsUtils.ScreenName getWheelScreenName(int pos) {
        switch (pos) {
            case 0:
                return AnalyticsUtils.ScreenName.SEARCH_GASSTATION_CHEAPEST;
            case 1:
                return AnalyticsUtils.ScreenName.SEARCH_GASSTATION_NEAREST;
            case 2:
                return AnalyticsUtils.ScreenName.SEARCH_GASSTATION_PREDICTION;
            default:
                return AnalyticsUtils.ScreenName.SEARCH_GASSTATION_CHEAPEST;
        }
    }

    /**
     * Returns true unless the "optOut" preference is stored as true. A missing preference counts
     * as tracking enabled.
     */
    public static boolean isEnabled(Context context){
        return !Preferences.getInstance(context.getApplicationContext()).getBoolean("optOut", false);
    }
}
