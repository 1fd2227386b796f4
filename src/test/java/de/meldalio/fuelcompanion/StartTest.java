/*
 * Robolectric tests for the app's start-up path against a local stub HTTP server: the data the
 * splash loads (fuels, brands, app settings), the first-settings screen that stores the defaults,
 * the address suggestions of the manual location, and the way from the splash to the main screen,
 * including retry, forced update, the sponsor advertisement and a lost network. Each test gets a
 * server from Await.server() in start(), and stop() shuts down whichever server the field then
 * holds and forgets singletons, so state does not carry from one test to the next. Tests that need
 * different server data swap the running server through serverWith. Tests that build the splash
 * first set the Play-services shadows and a device position, so these are in place when the splash
 * starts.
 */
package de.meldalio.fuelcompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.activities.FirstSettingsActivity;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.ManualLocationActivity;
import de.meldalio.fuelcompanion.activities.SplashActivity;
import de.meldalio.fuelcompanion.dialogs.RetryDialog;
import de.meldalio.fuelcompanion.model.AppSettingsResponse;
import de.meldalio.fuelcompanion.model.Brand;
import de.meldalio.fuelcompanion.model.Brands;
import de.meldalio.fuelcompanion.model.Fuels;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.remoting.ApiService;
import de.meldalio.fuelcompanion.remoting.common.Callback;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.views.FuelTypeChooser;
import de.meldalio.tanken.R;
import de.meldalio.tanken.host.Host;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.server.FuelServer;

/** The start of the older generation: what the splash loads, first settings, manual location, the main screen it leads to. */
@RunWith(FuelCompanionTestRunner.class)
public class StartTest {
  /**
   * The server that is answering now; tests that restart it write the new one here, so stop()
   * closes the live server.
   */
  private HttpServer server;
  private FCApplication app;

  @Before
  public void start() throws Exception {
    // A new server for every test.
    server = Await.server();
    app = (FCApplication) RuntimeEnvironment.getApplication();
  }

  @After
  public void stop() {
    FuelServer.stop(server);
    // Forgetting the singletons keeps state that this test left in shared instances out of the
    // next test.
    Await.forgetSingletons();
  }

  @Test
  public void splashDataComesFromTheServer() {
    Await.Answer<Fuels> fuels = new Await.Answer<>();
    // skipCache() asks for the server's answer rather than a cached one, so the check sees what
    // the stub serves: at least three fuels.
    app.getWebService().fuelsRequest().skipCache().fetch(fuels);
    assertTrue(fuels.get().getFuels().size() >= 3);

    Await.Answer<Brands> brands = new Await.Answer<>();
    app.getWebService().getBrands().skipCache().fetch(brands);
    HashMap<String, Brand> byName = new HashMap<>();
    // Brands are keyed by their name because setBrands takes that map; getBrandUrl is then called
    // with the display name.
    for (Brand brand : brands.get().getBrands()) byName.put(brand.getName(), brand);
    app.setBrands(byName);
    // The expected logo URL is the legacy base URL plus the brand's large image path.
    assertEquals(de.meldalio.tanken.BuildConfig.LEGACY_BASE_URL + "brands/blitztank_large.png", app.getBrandUrl("Blitztank"));

    AtomicReference<Object> settings = new AtomicReference<>();
    // The callback stores either the response or the error string in the same reference, so the
    // wait below ends on success and on failure alike.
    ApiService.getInstance().initToKinoDeApi(app, new Callback<AppSettingsResponse>() {
      @Override public void onSuccess(AppSettingsResponse response) { settings.set(response); }
      @Override public void onFailed(String error) { settings.set(error); }
    });
    Await.until(() -> settings.get() != null);
    // If the call failed, the stored value is a String and this cast throws, so a failure still
    // ends the test.
    AppSettingsResponse response = (AppSettingsResponse) settings.get();
    // The stub's settings carry minimum version 0 and no alert; the forced-update test rewrites
    // exactly this minimum-version text.
    assertEquals(0, response.getAppSettings().getAndroidMinimumVersion());
    assertFalse(response.getAppSettings().getShowAlert());
  }

  @Test
  public void firstSettingsAreSaved() {
    // What the splash leaves behind before it opens the first settings.
    app.setFuels(new String[] {"Diesel", "Super", "Super E10"});
    // Loading the profiles first gives getMyLocationProfile() a profile that the last check can
    // read.
    app.getProfileManager().load();
    Activity activity = Robolectric.buildActivity(FirstSettingsActivity.class).setup().get();
    ((FuelTypeChooser) activity.findViewById(R.id.first_settings_fuel_type_chooser)).setSelectedFuelType("Diesel");
    // Start stores the chosen fuel with the defaults price age 48 and range 10, sets RESULT_OK and
    // finishes; the full start-up test hands this result back to the splash.
    activity.findViewById(R.id.btn_start).performClick();
    Preferences prefs = Preferences.getInstance(app);
    assertEquals("Diesel", prefs.getString(Preferences.FUEL_TYPE));
    assertEquals(48, prefs.getInt(Preferences.PRICE_AGE));
    assertEquals(10f, prefs.getFloat(Preferences.RANGE), 0);
    assertEquals("Diesel", app.getProfileManager().getMyLocationProfile().getFuelType());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void manualLocationSuggestsAddresses() {
    app.setFuels(new String[] {"Diesel", "Super", "Super E10"});
    Activity activity = Robolectric.buildActivity(ManualLocationActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.view_address_autocomplete)).setText("Hamburg");
    ListView list = activity.findViewById(R.id.search_result_list);
    // Suggestions arrive after the text changes, so the test waits until the result list has at
    // least one row before reading row 0.
    Await.until(() -> list.getAdapter().getCount() > 0);
    TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.location_name);
    assertTrue(row.getText().toString().contains("Hamburg"));
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void newInstallGoesThroughFirstSettingsToTheWheel() {
    // The device stands at 52.52, 13.40 in Berlin, the same point the later search uses to work
    // out the expected cheapest and nearest stations.
    PlayServicesHostShadows.deviceAt(52.52, 13.40);
    Host.vsync();
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Peeking leaves the started intent queued, so the next call can still take it.
    Await.until(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
    assertEquals(FirstSettingsActivity.class.getName(), next.intent.getComponent().getClassName());
    // The first-settings screen is built from the very intent the splash sent.
    Activity settings = Robolectric.buildActivity(FirstSettingsActivity.class, next.intent).setup().get();
    ((FuelTypeChooser) settings.findViewById(R.id.first_settings_fuel_type_chooser)).setSelectedFuelType("Diesel");
    settings.findViewById(R.id.btn_start).performClick();
    // Handing the settings result back to the splash makes it start the main screen, which
    // getNextStartedActivity then returns.
    shadowOf(splash).receiveResult(next.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

    // Pages: menu, wheel (shown first) and the list around the device; no saved places yet.
    assertEquals(3, main.getViewPager().getAdapter().getCount());
    assertEquals(1, main.getViewPager().getCurrentItem());
    // The same search the wheel needs (10 km around the device, Diesel, price age 48) gives the
    // expected stations independently of the screen.
    Await.Answer<Search> around = new Await.Answer<>();
    app.getWebService().searchRequest(52.52, 13.40, 10f, "Diesel", 48).fetch(around);
    GasStation.Stations stations = new GasStation.Stations(around.get().getValidGasStations());
    TextView cheapest = main.findViewById(R.id.wheel_item_top).findViewById(R.id.view_wheel_item_address);
    TextView nearest = main.findViewById(R.id.wheel_item_middle).findViewById(R.id.view_wheel_item_address);
    // The wheel fills in after its own request, so the test waits for the top address; the top
    // item shows the cheapest station and the middle item the nearest.
    Await.until(() -> cheapest.getText().length() > 0);
    assertEquals(stations.getCheapest().getAddress(), cheapest.getText().toString());
    assertEquals(stations.getNearest().getAddress(), nearest.getText().toString());
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void splashOffersRetryWhenLoadingFailsAndGoesOnOnceTheServerAnswers() throws Exception {
    PlayServicesHostShadows.deviceAt(52.52, 13.40);
    Host.vsync();
    // With the server stopped before the splash starts, its loading fails and a RetryDialog is
    // expected.
    FuelServer.stop(server);
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Await.until(() -> ShadowDialog.getLatestDialog() instanceof RetryDialog && ShadowDialog.getLatestDialog().isShowing());
    // A new server starts while the dialog is showing, so the retry click reaches a server that
    // answers.
    server = Await.server();
    ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
    Await.until(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
    assertEquals(FirstSettingsActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void aMinimumVersionAboveTheAppsAsksForTheUpdateOverWifi() throws Exception {
    // settings.json now demands minimum version 400000 instead of 0.
    serverWith("\"android_minimum_version\": 0", "\"android_minimum_version\": 400000");
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    wifi.setWifiEnabled(true);
    // A WifiInfo with network id 1 makes the device look joined to a wifi network, the case the
    // test name covers.
    WifiInfo joined = ShadowWifiInfo.newInstance();
    shadowOf(joined).setNetworkId(1);
    shadowOf(wifi).setConnectionInfo(joined);
    PlayServicesHostShadows.deviceAt(52.52, 13.40);
    Host.vsync();
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The test passes once the splash adds a fragment tagged ForceUpdate; nothing else is checked.
    Await.until(() -> splash.getSupportFragmentManager().findFragmentByTag("ForceUpdate") != null);
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the sponsor's logo
  public void anActiveAdConfigurationShowsTheSponsorInTheTopBarAndItsPageUntilBack() throws Exception {
    // Switching isActive on in settings.json activates the advertisement configuration.
    serverWith("\"isActive\": false", "\"isActive\": true");
    // The test reads the ad configuration from the same URL the app is configured with and decodes
    // the logo itself, so it has something to compare the top bar's image against.
    JSONObject header = new JSONObject(new String(new URL(app.getString(R.string.configured_ad_icon_url)).openStream().readAllBytes()))
        .getJSONObject("HeaderAdvertisement");
    Bitmap logo = BitmapFactory.decodeStream(new URL(header.getString("logoUrl")).openStream());
    MainActivity main = Await.mainScreen();
    ImageButton ad = main.findViewById(R.id.ad_button);
    Await.until(() -> ad.getVisibility() == View.VISIBLE);
    // Comparing the top-left pixel checks that the button shows the decoded sponsor logo.
    assertEquals(logo.getPixel(0, 0), ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(0, 0));
    ad.performClick();
    WebView page = main.findViewById(R.id.adWebView);
    assertEquals(View.VISIBLE, page.getVisibility());
    assertEquals(header.getString("websiteUrl"), shadowOf(page).getLastLoadedUrl());
    // The top bar's left button works as back here: it hides the ad page and shows the ad button
    // again.
    main.getTopBar().getLeftButton().performClick();
    assertEquals(View.GONE, page.getVisibility());
    assertEquals(View.VISIBLE, ad.getVisibility());
    assertTrue(((ImageView) main.findViewById(R.id.wheel_item_ad_image)).getDrawable() instanceof BitmapDrawable);
  }

  /** The replacement server again, on settings.json with one text replaced. */
  private void serverWith(String text, String replacement) throws Exception {
    // A temporary copy of the stub data: stations.json unchanged, and settings.json with the text
    // replaced; replace() changes every occurrence and leaves the file as it is when the text is
    // absent.
    Path data = Files.createTempDirectory("server");
    Files.copy(Path.of("stubs/server/stations.json"), data.resolve("stations.json"));
    Files.writeString(data.resolve("settings.json"), Files.readString(Path.of("stubs/server/settings.json")).replace(text, replacement));
    // The running server stops before the new one starts on the copied data.
    FuelServer.stop(server);
    // The directory is passed only while the new server starts and is cleared right after, so
    // servers started later do not see it.
    System.setProperty("stubs.server.dir", data.toString());
    server = Await.server();
    System.clearProperty("stubs.server.dir");
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void lostNetworkCoversTheMainScreenUntilItIsBack() {
    MainActivity main = Await.mainScreen();
    // The list page (index 2) is shown first, so the check below can see the pager return to the
    // wheel at index 1.
    main.getViewPager().setCurrentItem(2);
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The current network info is kept so the connection can be restored later.
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    // A null active network plus the connectivity broadcast puts the app offline.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Three seconds pass on the host before the overlay is checked.
    Host.run(Duration.ofSeconds(3));
    assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_overlay).getVisibility());
    assertEquals(1, main.getViewPager().getCurrentItem());

    shadowOf(connectivity).setActiveNetworkInfo(network);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    Host.run(Duration.ofSeconds(3));
    assertEquals(View.GONE, main.findViewById(R.id.no_internet_overlay).getVisibility());
  }
}
