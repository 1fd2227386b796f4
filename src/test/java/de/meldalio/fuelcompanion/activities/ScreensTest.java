/*
 * Robolectric tests of the screens beside the main pager: station details, the problem report, the
 * profile editor, settings with their profile list, the search by name and by address, the imprint
 * and privacy pages, and the sponsor video player. start() sets the application up as the splash
 * would leave it: three fuels, Diesel as the stored default, loaded profiles, a default location
 * in Berlin, and the station STATION fetched from the local stub server. stop() stops the server
 * held in the field, resets the sponsorship helper and forgets singletons, so state does not carry
 * over. Helpers build a screen and wait for its texts, save a location profile, and move sliders
 * and tap views as a user would.
 */
package de.meldalio.fuelcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.Await;
import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.fragments.GraphFragment;
import de.meldalio.fuelcompanion.fragments.PricePanelFragment;
import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.model.AppSettings;
import de.meldalio.fuelcompanion.model.Database;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;
import de.meldalio.tanken.host.Host;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import de.meldalio.fuelcompanion.FuelCompanionTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The older generation's screens beside the main pager: station details, report, settings, search. */
@RunWith(FuelCompanionTestRunner.class)
public class ScreensTest {
  /**
   * Ident of the stub station the tests work with; start() loads it into station.
   */
  private static final String STATION = "27f9b3e5-ca45-5f86-8756-51092aeb173a";
  private HttpServer server;
  private FCApplication app;
  /**
   * The station as the single-station request returns it, loaded before each test.
   */
  private GasStation station;

  @Before
  public void start() throws Exception {
    server = Await.server();
    app = (FCApplication) RuntimeEnvironment.getApplication();
    // What the splash leaves behind: fuels, settings, the profiles and a location.
    app.setFuels(new String[] {"Diesel", "Super", "Super E10"});
    // Diesel becomes the stored default before the profiles load; the settings test expects it
    // marked in the fuel chooser.
    Preferences.getInstance(app).set(Preferences.FUEL_TYPE, "Diesel");
    app.getProfileManager().load();
    Location berlin = new Location("");
    berlin.setLatitude(52.51);
    berlin.setLongitude(13.24);
    // The default location 52.51, 13.24; the details test searches around the same point.
    LocationProvider.getInstance(app).setDefaultLocation(berlin);
    Await.Answer<GasStation> answer = new Await.Answer<>();
    app.getWebService().gasStationRequest(STATION, 48).fetch(answer);
    station = answer.get();
  }

  @After
  public void stop() {
    // Tests that restart the server write the new one into the field first, so this stops the live
    // one.
    server.stop(0);
    // The sponsorship helper is shared, so it is set back after the sponsor-video test has
    // initialised it.
    SponsorshipHelper.instance.init(null);
    Await.forgetSingletons();
  }

  /** The host's part: the device's geocoder, which Robolectric leaves without answers, names the city at a point. */
  @Implements(Geocoder.class)
  public static class DeviceGeocoder {
    /**
     * Whatever point is asked for, it answers one German address in Berlin at that same point;
     * maxResults is ignored.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      Address address = new Address(Locale.GERMANY);
      address.setLatitude(latitude);
      address.setLongitude(longitude);
      address.setLocality("Berlin");
      return Collections.singletonList(address);
    }
  }

  /**
   * Creates a location profile from the stored preferences, names it, places it at 52.51, 13.24,
   * adds it unless it already exists and saves; later changes to the returned profile need another
   * save.
   */
  private LocationProfile saveLocation(String name) {
    ProfileManager profiles = app.getProfileManager();
    LocationProfile home = profiles.createNewLocationProfile(Preferences.getInstance(app));
    home.setProfileName(name);
    Address address = new Address(Locale.GERMANY);
    address.setLatitude(52.51);
    address.setLongitude(13.24);
    home.setAddress(address);
    profiles.addIfNotAlreadyExists(home);
    profiles.save();
    return home;
  }

  /**
   * Builds and sets up the screen, then waits until it shows more than two texts, taken as a sign
   * that its data has arrived.
   */
  private <T extends Activity> T show(Class<T> type, Intent intent) {
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    Await.until(() -> Host.texts(activity).size() > 2);
    return activity;
  }

  @Test
  public void detailsShowTheStationRefreshAndToggleTheFavourite() {
    // The station as a list around the current place hands it on, with its distance.
    Await.Answer<Search> around = new Await.Answer<>();
    // The search around the default location gives the listed copy of STATION, which carries a
    // distance; the loop keeps the last match and leaves null if there is none.
    app.getWebService().searchRequest(52.51, 13.24, 10f, "Diesel", 48).fetch(around);
    GasStation listed = null;
    for (GasStation s : around.get().getGasStations()) if (s.getIdent().equals(STATION)) listed = s;
    GasStationDetailActivity details = show(GasStationDetailActivity.class, GasStationDetailActivity.createIntent(app, "Diesel", listed));
    // The opening times show up once the station's own answer has arrived.
    Await.until(() -> Host.texts(details).toString().contains("05:30-21:30"));
    List<String> texts = Host.texts(details);
    assertTrue(texts.contains("Blitztank Berliner Allee"));
    assertTrue(texts.contains("Berliner Allee 175\n10855 Berlin"));
    assertTrue(texts.contains(listed.getReadableDistance())); // the station's own answer carries no distance
    assertEquals("164", texts.get(texts.indexOf("000") + 1)); // 1.649: the price's large digits
    assertTrue(details.findViewById(R.id.service_icon_car_repair).isEnabled());
    ImageView badge = details.findViewById(R.id.details_badge);
    assertEquals(R.drawable.button_geoffnet, shadowOf(badge.getDrawable()).getCreatedFromResId());
    // Price pages: the forecast graph, then the two price panels.
    ViewPager pages = details.findViewById(R.id.details_statistic_pager);
    Await.until(() -> pages.getAdapter().getCount() > 0); // the station's own answer (the texts above may come from the list's copy)
    assertEquals(3, pages.getAdapter().getCount());
    // Moving to the last page makes the pager create the third fragment: the graph is fragment 0
    // and a price panel fragment 2.
    pages.setCurrentItem(2);
    Await.until(() -> details.getSupportFragmentManager().getFragments().size() == 3);
    assertTrue(details.getSupportFragmentManager().getFragments().get(0) instanceof GraphFragment);
    assertTrue(details.getSupportFragmentManager().getFragments().get(2) instanceof PricePanelFragment);
    assertTrue(Host.texts(details).contains("Super E10"));

    SwipeRefreshLayout refresh = details.findViewById(R.id.swipe_refresh);
    // onRefresh is called directly in place of the swipe; refreshing stays on until the reload has
    // ended.
    details.onRefresh();
    assertTrue(refresh.isRefreshing());
    Await.until(() -> !refresh.isRefreshing());
    assertTrue(Host.texts(details).contains("Blitztank Berliner Allee"));

    ProfileManager profiles = app.getProfileManager();
    // The favourite button toggles: the first click stores a favourite for this station as the
    // only stored profile, and the second removes it again, leaving none.
    details.findViewById(R.id.btn_add_favorite).performClick();
    assertTrue(profiles.favoriteProfileExistsFor(station));
    assertEquals(station.getIdent(), ((FavoriteProfile) Database.getInstance(app).loadProfiles().get(0)).getGasStationId());
    details.findViewById(R.id.btn_add_favorite).performClick();
    assertFalse(profiles.favoriteProfileExistsFor(station));
    assertEquals(0, Database.getInstance(app).loadProfiles().size());

    details.findViewById(R.id.details_navigation).performClick();
    Intent chooser = shadowOf(details).getNextStartedActivity();
    Intent navigation = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The chooser wraps a google.navigation intent with the station's coordinates from the stub
    // data.
    assertEquals("google.navigation:q=52.49476,13.24238", navigation.getDataString());
    details.findViewById(R.id.details_report_problem).performClick();
    assertEquals(ReportProblemActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void detailsOfASavedLocationEditItsFuel() {
    LocationProfile home = saveLocation("Zuhause");
    // The profile's price age is set to -1 and saved before the details open.
    home.setPriceAge(-1);
    app.getProfileManager().save();
    // As the saved location's station list opens a row.
    GasStationDetailActivity details = show(GasStationDetailActivity.class,
        GasStationDetailActivity.createIntent(app, "Diesel", station, -1, 0, "GasStationList"));
    Await.until(() -> Host.texts(details).toString().contains("05:30-21:30"));
    // Tapping the alert area opens a profile editor inside the details; its fuel chooser is found
    // by tag, and tag 1 selects Super.
    details.findViewById(R.id.alert_container).performClick();
    View chooser = details.getWindow().getDecorView().findViewWithTag("fuel chooser is added");
    chooser.findViewWithTag(1).performClick();
    details.findViewById(R.id.view_profile_edit_readybutton).performClick();
    // Waiting for the text 177 marks the reload with the new fuel.
    Await.until(() -> Host.texts(details).contains("177"));
    assertEquals("Super", app.getProfileManager().getProfile(0).getFuelType());
    GraphFragment graph = (GraphFragment) details.getSupportFragmentManager().getFragments().get(0);
    assertEquals("Super", graph.getArguments().getString("bundleFuelType")); // the forecast page follows the new fuel
  }

  @Test
  public void failedDetailsOfferRetryThatLoadsThem() throws Exception {
    Await.Answer<Search> around = new Await.Answer<>();
    // A station near 53.55, 10.0 is found while the server still runs.
    app.getWebService().searchRequest(53.55, 10.0, 10f, "Diesel", 48).fetch(around);
    GasStation other = around.get().getGasStations().get(0);
    // With the server stopped, a direct request confirms the failure before the details screen
    // tries the same request.
    server.stop(0);
    Await.Answer<GasStation> down = new Await.Answer<>();
    app.getWebService().gasStationRequest(other.getIdent(), 48).fetch(down);
    assertTrue(down.failed());
    Activity details = Robolectric.buildActivity(GasStationDetailActivity.class,
        GasStationDetailActivity.createIntent(app, "Diesel", other)).setup().get();
    // The details screen shows a dialog on failure; the server is restarted before its button is
    // pressed.
    Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    server = Await.server();
    ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
    // Loading counts as done when the texts hold a colon, as the opening times do, and the dialog
    // has closed.
    Await.until(() -> Host.texts(details).toString().contains(":") && !ShadowDialog.getLatestDialog().isShowing());
    assertTrue(Host.texts(details).contains(other.getName()));
  }

  @Test
  public void reportProblemSendsCorrectedPriceAndCommentAsMail() {
    Activity report = show(ReportProblemActivity.class, ReportProblemActivity.createIntent(app, station));
    EditText price = report.findViewById(R.id.fuel_price_edited);
    price.setText(price.getHint()); // 1.599, as the field suggests
    ((EditText) report.findViewById(R.id.report_problem_comment)).setText("Preis veraltet");
    // Sending starts a mailto intent whose body begins with the station, holds the fuel with its
    // old and new price, ends with the comment, and then the report closes.
    report.findViewById(R.id.send_problem_report).performClick();
    Intent mail = shadowOf(report).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertTrue(mail.getDataString().startsWith("mailto:"));
    String body = mail.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(body, body.startsWith("Tankstelle:\n") && body.contains("Diesel - Alter Preis: 1.649€, Neuer Preis: 1.599€"));
    assertTrue(body.endsWith("Kommentar:\nPreis veraltet"));
    assertTrue(report.isFinishing());
  }

  @Test
  public void savedLocationIsDeletedInItsEditor() {
    saveLocation("Zuhause");
    // createLocationBundle(0) opens the editor on the profile at index 0, the only one saved.
    Activity editor = Robolectric.buildActivity(ProfileEditActivity.class,
        new Intent(app, ProfileEditActivity.class).putExtras(AbstractProfileActivity.createLocationBundle(0))).setup().get();
    editor.findViewById(R.id.view_profile_edit_deletebutton).performClick();
    assertEquals(0, Database.getInstance(app).loadProfiles().size());
    assertTrue(editor.isFinishing());
  }

  @Test
  public void settingsStoreTheDefaultFuelRangeAndPriceAge() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    assertEquals(View.INVISIBLE, settings.findViewById(R.id.right_button).getVisibility()); // its top bar has no right image
    View chooser = settings.findViewById(R.id.act_settings_fuel_type_chooser);
    assertTrue(chooser.findViewWithTag(0).isSelected() && chooser.findViewWithTag(2).getGlobalVisibleRect(new Rect())); // Diesel marked, all three in sight
    chooser.findViewWithTag(2).performClick(); // Super E10
    // Both sliders go to position 2, which the checks below expect as range 5 and price age 24.
    liftAt(settings.findViewById(R.id.act_settings_range_slider), 2);
    liftAt(settings.findViewById(R.id.act_settings_age_slider), 2);
    // The checks read the stored values only after onPause().
    settings.onPause();
    Preferences prefs = Preferences.getInstance(app);
    assertEquals("Super E10", prefs.getString(Preferences.FUEL_TYPE));
    assertEquals(5f, prefs.getFloat(Preferences.RANGE), 0);
    assertEquals(24, prefs.getInt(Preferences.PRICE_AGE));
    // reset() rebuilds the profiles from the stored defaults, so the my-location profile now has
    // Super E10.
    app.getProfileManager().reset();
    assertEquals("Super E10", app.getProfileManager().getMyLocationProfile().getFuelType());
  }

  @Test
  public void searchByNameListsMatchingStationsAndOpensDetails() {
    Activity search = Robolectric.buildActivity(SearchGasStationActivity.class).setup().get();
    EditText name = search.findViewById(R.id.search_list_autocomplete);
    name.setText("Blitztank Berliner");
    // The search runs on the GO editor action, not on typing.
    name.onEditorAction(EditorInfo.IME_ACTION_GO);
    ListView list = search.findViewById(R.id.search_list_listview);
    Await.until(() -> list.getAdapter().getCount() > 0);
    // Only STATION matches this name in the stub data.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals(STATION, ((GasStation) list.getAdapter().getItem(0)).getIdent());
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertEquals(GasStationDetailActivity.class.getName(),
        shadowOf(search).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void settingsOpenReorderAndDeleteTheSavedProfiles() {
    saveLocation("Zuhause");
    // Two profiles: the location first, the favourite second.
    app.getProfileManager().createNewFavoriteProfile("Diesel", station);
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // Row 0 opens the location's editor, row 1 the favourite's settings screen.
    settings.onProfileClicked(0);
    Intent editor = shadowOf(settings).getNextStartedActivity();
    assertEquals(ProfileEditActivity.class.getName(), editor.getComponent().getClassName());
    settings.onProfileClicked(1);
    Intent favourite = shadowOf(settings).getNextStartedActivity();
    Activity favouriteSettings = show(SettingsGasStationActivity.class, favourite);
    assertTrue(Host.texts(favouriteSettings).toString().contains("Blitztank Berliner Allee"));

    settings.drop(0, 1); // the list's drag and drop of the first row below the second
    // Pausing stores the new order: the favourite first, the location second.
    settings.onPause();
    List<Profile> stored = Database.getInstance(app).loadProfiles();
    assertTrue(stored.get(0) instanceof FavoriteProfile);
    assertEquals("Zuhause", stored.get(1).getProfileName());
    // Idling the main looper runs the pending work before the list's child is tapped.
    shadowOf(Looper.getMainLooper()).idle();
    // The garbage icon of row 0, now the favourite, gets real touch events, so the list's own
    // touch handling runs; the location is left as the only profile.
    tap(((ListView) settings.findViewById(R.id.act_settings_profiles)).getChildAt(0).findViewById(R.id.list_item_profile_garbage));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row's remove animation
    assertEquals("Zuhause", Database.getInstance(app).loadProfiles().get(0).getProfileName());
    assertEquals(1, Database.getInstance(app).loadProfiles().size());
  }

  /** A finger's tap on the middle of a view, handed on by the window. */
  private static void tap(View view) {
    // Window coordinates of the view; both events go to the root view at the view's centre, e.g. a
    // view at (0, 100) of size 200 by 50 is tapped at (100, 125).
    int[] at = new int[2];
    view.getLocationInWindow(at);
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }
  }

  private static void liftAt(android.view.View slider, int position) {
    SeekBar bar = slider.findViewById(R.id.view_range_slider_seekbar);
    bar.setProgress(position);
    // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand with
    // the new value in place.
    shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
  }

  @Test
  public void imprintAndPrivacyPagesWithTheAnalyticsOptIn() {
    Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    settings.findViewById(R.id.act_settings_impress).performClick();
    // Each page is built from the intent the settings screen started.
    Activity imprint = Robolectric.buildActivity(WebActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    assertTrue(Host.texts(imprint).contains(app.getString(R.string.settings_impress)));
    settings.findViewById(R.id.act_settings_about).performClick();
    Activity privacy = Robolectric.buildActivity(PrivacyWebActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    assertTrue(Host.texts(privacy).contains(app.getString(R.string.settings_about)));
    CheckBox optIn = privacy.findViewById(R.id.webview_tracking_checkbox);
    // The opt-in box starts visible and checked; each click flips the stored optOut preference.
    assertTrue(optIn.isShown() && optIn.isChecked());
    optIn.performClick();
    // The default passed to getBoolean is the opposite of the expected value, so each check also
    // fails if the key was never written.
    assertTrue(Preferences.getInstance(app).getBoolean("optOut", false));
    optIn.performClick();
    assertFalse(Preferences.getInstance(app).getBoolean("optOut", true));
  }

  @Test
  @Config(shadows = DeviceGeocoder.class)
  public void searchAroundAnAddressSavesItAndListsAllStations() {
    Activity search = Robolectric.buildActivity(SearchGasStationActivity.class).setup().get();
    // The right toggle switches the search to the address map.
    search.findViewById(R.id.toggle_right_wrapper).performClick();
    AutoCompleteTextView address = search.findViewById(R.id.search_map_address).findViewById(R.id.view_address_autocomplete);
    address.setText("Berlin");
    // The suggestions come from the geocoder shadow above; the test waits for them, opens the
    // dropdown, selects row 0 and completes it as a user's pick.
    Await.until(() -> address.getAdapter() != null && address.getAdapter().getCount() > 0);
    address.showDropDown();
    Await.until(address::isPopupShowing);
    address.setListSelection(0);
    Await.until(() -> address.getListSelection() == 0);
    address.performCompletion();
    TextView priceIn = search.findViewById(R.id.search_map_price_in);
    // Waits until the header names Berlin and no text shows the placeholder dashes.
    Await.until(() -> priceIn.getText().toString().contains("Berlin") && !Host.texts(search).contains("---"));
    assertTrue(priceIn.getText().toString().contains("Diesel"));
    Await.Answer<Search> around = new Await.Answer<>();
    app.getWebService().searchRequest(52.52, 13.405, 10f, "Diesel", 48).fetch(around);
    List<GasStation> stations = around.get().getValidGasStations();
    // The expected average comes from the same search; e.g. an average of 1.6495 becomes 1649, and
    // its first three digits 164 must be on screen.
    String average = Integer.toString((int) (Utils.getAveragePrice(stations) * 1000f));
    assertTrue(Host.texts(search).contains(average.substring(0, 3)));

    // Adding to my locations stores a profile named after the city.
    search.findViewById(R.id.search_map_add_to_my_locations).performClick();
    assertEquals("Berlin", Database.getInstance(app).loadProfiles().get(0).getProfileName());

    search.findViewById(R.id.search_map_show_all_gasstations).performClick();
    // The screen started from the search lists each valid station, sorted by distance.
    Activity all = show(AllGasStationsActivity.class, shadowOf(search).getNextStartedActivity());
    ListView list = all.findViewById(R.id.all_gas_stations_list);
    assertEquals(stations.size(), list.getAdapter().getCount());
    GasStation first = (GasStation) list.getAdapter().getItem(0);
    GasStation last = (GasStation) list.getAdapter().getItem(stations.size() - 1);
    assertTrue(first.getDistance() <= last.getDistance());
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    Intent details = shadowOf(all).getNextStartedActivity();
    // A tapped row hands the search's fuel and the station on to the details screen.
    assertEquals("Diesel", details.getStringExtra(GasStationDetailActivity.EXTRA_FUEL_TYPE));
    assertEquals(first.getIdent(), ((GasStation) details.getSerializableExtra(GasStationDetailActivity.EXTRA_GAS_STATION)).getIdent());
  }

  @Test
  public void sponsorVideoPlaysMutesEndsAndCloses() {
    // What the splash hands on from the app settings when a sponsorship runs.
    SponsorshipHelper.instance.init(new Gson().fromJson("{\"sponsorship_enabled\":true,\"sponsorship_campaign_name\":\"Herbst\","
        + "\"sponsorship_circle_page_video_url\":\"" + de.meldalio.tanken.BuildConfig.LEGACY_BASE_URL + "sponsor.mp4\"}", AppSettings.class));
    Activity player = Robolectric.buildActivity(SponsorshipPlayerActivity.class, new Intent(app, SponsorshipPlayerActivity.class)).setup().get();
    TextView remaining = player.findViewById(R.id.player_remaining_time);
    // After idling, the remaining time shows 0:19 or 0:20.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(remaining.getText().toString(), remaining.getText().toString().matches("\\(0:(19|20)\\)"));
    // Three seconds later the counter reads 0:15 to 0:17.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(remaining.getText().toString(), remaining.getText().toString().matches("\\(0:1[5-7]\\)"));
    ImageView mute = player.findViewById(R.id.player_mute_button);
    // Muting switches the button to the volume-off icon.
    mute.performClick();
    assertEquals(R.drawable.ic_volume_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
    player.findViewById(R.id.player_back_button).performClick();
    assertTrue(player.isFinishing());

    Activity again = Robolectric.buildActivity(SponsorshipPlayerActivity.class, new Intent(app, SponsorshipPlayerActivity.class)).setup().get();
    // A second player left alone for 21 seconds, longer than the counter showed, finishes by
    // itself.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    assertTrue(again.isFinishing());
  }
}
