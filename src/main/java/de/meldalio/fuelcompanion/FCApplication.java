/*
 * Process-wide application object. onCreate publishes the static instance, registers the
 * connectivity receiver, and builds the profile manager and the web service, whose two fetchers
 * point at the legacy and directions base URLs. setFuels, setBrands and setAppSettings hold the
 * start data in memory, and restartIfNeeded reads a null fuel list as a recreated process. The
 * places, analytics and map clients are created on first request and then reused. The dialog and
 * event flags live only in memory and reset with the process.
 */
package de.meldalio.fuelcompanion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.activities.SplashActivity;
import de.meldalio.fuelcompanion.model.AppSettings;
import de.meldalio.fuelcompanion.model.Brand;
import de.meldalio.fuelcompanion.model.Database;
import de.meldalio.fuelcompanion.network.ConnectivityBroadcastReceiver;
import de.meldalio.fuelcompanion.remoting.WebService;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.tanken.BuildConfig;

import java.util.HashMap;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DataFetcherFactory;
import net.selsavik.android.lib.datadownloading.DefaultDataFetcherFactory;
import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;

/**
 * Application of the older generation. It holds what the start screen loads (fuels, brands, app
 * settings) and the shared services of the screens.
 */
public class FCApplication extends KwNetworkApp {

    /**
     * Assigned in onCreate, so it is null until the application has been created.
     */
    public static FCApplication instance;

    private WebService webService;
    private ProfileManager profileManager;
    private ConnectivityBroadcastReceiver connectivityBroadcastReceiver;
    private boolean autoReconnectLocationClient;

    /**
     * Null until setFuels is called; restartIfNeeded relies on that null to detect lost start
     * data.
     */
    private String[] fuels;
    /**
     * Starts as an empty map so brand lookups work before setBrands. getBrandUrl reads it without
     * a null check, so setBrands needs a non-null map.
     */
    private HashMap<String, Brand> brands = new HashMap<>();
    private AppSettings appSettings;

    private boolean showedOutdatePriceDialog;
    private boolean fuelTypesTrackedEventSent;

    private PlacesClient placesClient;
    private AmplitudeClient amplitudeClient;
    private Tracker gaTracker;

    @Override
    public void onCreate() {
        // Published before anything else so that code started further down in onCreate can already
        // reach it.
        instance = this;
        // Set before the base class starts; this build's DEBUG is false, so debugging output stays
        // off.
        DebugingUtils.shouldDebug = BuildConfig.DEBUG;
        super.onCreate();
        AppStatus.init(this);

        // The receiver is registered at once and lives as long as the process.
        connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver(this,
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivityBroadcastReceiver.register();

        profileManager = new ProfileManager(this, Database.getInstance(this));

        // Directions use their own fetcher on the directions base URL. Everything else goes
        // through the inherited getDataFetcher, on the legacy base URL.
        DataFetcher directionFetcher = new DefaultDataFetcherFactory(this, BuildConfig.DIRECTIONS_BASE_URL).createFetcher();
        webService = new WebService(BuildConfig.LEGACY_BASE_URL, getDataFetcher(), directionFetcher);
    }

    @Override
    protected DataFetcherFactory getDataFetcherFactory() {
        // The base class asks for this factory; it points at the legacy base URL, the same one the
        // web service is given.
        return new DefaultDataFetcherFactory(this, BuildConfig.LEGACY_BASE_URL);
    }

    /**
     * After the process was recreated the start data is gone: the app then starts again from the
     * splash screen.
     */
    public static void restartIfNeeded(FCApplication application, Activity activity) {
        // Skips activities that are already finishing, so a closing screen does not launch a
        // second splash.
        if (application.fuels == null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, SplashActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the whole back stack, so the splash becomes
            // the only activity. The calling activity is then finished as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public WebService getWebService() {
        return webService;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public ConnectivityBroadcastReceiver getConnectivityBroadcastReceiver() {
        return connectivityBroadcastReceiver;
    }

    public boolean isAutoReconnectLocationClient() {
        return autoReconnectLocationClient;
    }

    public void setAutoReconnectLocationClient(boolean autoReconnectLocationClient) {
        this.autoReconnectLocationClient = autoReconnectLocationClient;
    }

    /**
     * There is no purchase in this program, so premium is never enabled.
     */
    public boolean isPremiumEnabled() {
        return false;
    }

    public boolean shouldShowMap() {
        return true;
    }

    public void setFuels(String[] fuels) {
        this.fuels = fuels;
    }

    public String[] getFuelTypes() {
        return fuels;
    }

    public void setBrands(HashMap<String, Brand> brands) {
        this.brands = brands;
    }

    /**
     * Url of the brand's large image, served beside the legacy API, or null for an unknown brand.
     */
    public String getBrandUrl(String brand) {
        // A null brand returns null without a lookup. For a brand key "s1" whose large image URL
        // is "brands/s1.png", the result is LEGACY_BASE_URL followed by "brands/s1.png". Unknown
        // brands and brands without an image give null.
        Brand known = brand == null ? null : brands.get(brand);
        if (known == null || known.getLargeImageUrl() == null) {
            return null;
        }
        return BuildConfig.LEGACY_BASE_URL + known.getLargeImageUrl();
    }

    public String getBrandImageUrl(String brand) {
        return getBrandUrl(brand);
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    /**
     * Kept as the default location for starts without a location fix.
     */
    public void saveLocation(float lat, float lng) {
        // Stored as floats under the default latitude and longitude keys, so the values outlive
        // the process, unlike the in-memory start data.
        Preferences preferences = Preferences.getInstance(this);
        preferences.set(Preferences.DEFAULT_LAT, lat);
        preferences.set(Preferences.DEFAULT_LNG, lng);
    }

    /**
     * Kept in memory only, so the outdated-prices dialog can show again after the process is
     * recreated.
     */
    public boolean isShowedOutdatePriceDialog() {
        return showedOutdatePriceDialog;
    }

    public void setShowedOutdatePriceDialog(boolean showedOutdatePriceDialog) {
        this.showedOutdatePriceDialog = showedOutdatePriceDialog;
    }

    public boolean isFuelTypesTrackedEventSent() {
        return fuelTypesTrackedEventSent;
    }

    public void setFuelTypesTrackedEventSent(boolean fuelTypesTrackedEventSent) {
        this.fuelTypesTrackedEventSent = fuelTypesTrackedEventSent;
    }

    public PlacesClient getPlacesClient() {
        // Places is initialised with the application context on the first call, and the same
        // client is returned afterwards.
        if (placesClient == null) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
            placesClient = Places.createClient(getApplicationContext());
        }
        return placesClient;
    }

    public AmplitudeClient getAmplitudeClient() {
        if (amplitudeClient == null) {
            // Initialised once, and its server URL is then set to the legacy base URL plus
            // "amplitude".
            amplitudeClient = Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY");
            // Events go to this machine, never to an outside address.
            amplitudeClient.setServerUrl(BuildConfig.LEGACY_BASE_URL + "amplitude");
        }
        return amplitudeClient;
    }

    /**
     * Synchronized, so concurrent first calls still create only one tracker.
     */
    public synchronized Tracker getGATracker() {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return gaTracker;
    }

    public boolean isMapEngineInitialized() {
        return MapEngine.isInitialized();
    }

    /**
     * The listener receives the result of the asynchronous engine start; isMapEngineInitialized
     * reports whether a start has completed.
     */
    public void initializeMapEngine(OnEngineInitListener listener) {
        MapEngine.getInstance().init(new ApplicationContext(this), listener);
    }
}
