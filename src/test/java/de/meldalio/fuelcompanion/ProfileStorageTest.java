/*
 * Robolectric tests of the profile store. Locations, routes and favourite stations are written
 * through the application's ProfileManager and checked by reading the database back with a fresh
 * manager. Each test starts with Diesel and a range of 5 in the preferences, and forgets the
 * singletons afterwards so the next test's application builds its own. The UI tests drive the main
 * screen and the profile editors. They use a local fuel server that is stopped in finally, and
 * shadow Play services and the geocoder so that location lookups answer.
 */
package de.meldalio.fuelcompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.activities.AbstractProfileActivity;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.activities.ProfileEditActivity;
import de.meldalio.fuelcompanion.activities.ProfileActivity;
import de.meldalio.fuelcompanion.activities.ProfileMapActivity;
import de.meldalio.fuelcompanion.fragments.RouteFragment;
import de.meldalio.fuelcompanion.model.Database;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.views.AutoCompleteAddressTextView;
import de.meldalio.fuelcompanion.views.GasStationMapView;
import de.meldalio.tanken.R;
import de.meldalio.tanken.host.Host;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.FuelServer;

/** Saved locations, routes and favourite stations in the program's own SQLite database. */
@RunWith(FuelCompanionTestRunner.class)
public class ProfileStorageTest {
  private FCApplication app;
  private ProfileManager manager;

  @Before
  public void load() {
    // The cast holds because the runner loads the manifest that names FCApplication.
    app = (FCApplication) RuntimeEnvironment.getApplication();
    Preferences prefs = Preferences.getInstance(app);
    prefs.set(Preferences.FUEL_TYPE, "Diesel");
    prefs.set(Preferences.RANGE, 5f);
    manager = app.getProfileManager();
    // Loads whatever the database already holds into the working manager that the tests change.
    manager.load();
  }

  @After
  public void forget() {
    // Without this, the Database, Preferences and LocationProvider instances of one test would
    // carry over into the next test's application.
    Await.forgetSingletons();
  }

  /**
   * A second manager over the same database, loaded from scratch, shows what was actually written
   * rather than the working manager's in-memory list.
   */
  private List<Profile> stored() {
    ProfileManager reloaded = new ProfileManager(app, Database.getInstance(app));
    reloaded.load();
    return reloaded.getSavedProfiles();
  }

  /**
   * Sets both the locality and the first address line so a round trip can be checked on each. For
   * "Berlin", the line is "Berlin Mitte".
   */
  private static Address address(double lat, double lng, String city) {
    Address address = new Address(Locale.GERMANY);
    address.setLatitude(lat);
    address.setLongitude(lng);
    address.setLocality(city);
    address.setAddressLine(0, city + " Mitte");
    return address;
  }

  /**
   * Builds a profile from the current preference defaults, names it, places it at the given
   * latitude and longitude 13.4, and adds it to the working manager without saving.
   */
  private LocationProfile location(String name, double lat) {
    LocationProfile profile = manager.createNewLocationProfile(Preferences.getInstance(app));
    profile.setProfileName(name);
    // Profiles at latitudes 50, 51 and 52 get ids 50000, 51000 and 52000.
    profile.setId((long) (lat * 1000)); // ids are creation times; these are made within one millisecond
    profile.setAddress(address(lat, 13.4, name));
    manager.addIfNotAlreadyExists(profile);
    return profile;
  }

  @Test
  public void locationsAndRoutesComeBackAsTheyWereSaved() {
    // Added first, so it must come back at index 0 with the route at index 1: stored order follows
    // list order.
    location("Berlin", 52.52);
    RouteProfile route = manager.createNewRouteProfile(Preferences.getInstance(app));
    route.setProfileName("Pendeln");
    route.setFromAddress(address(52.52, 13.4, "Berlin"));
    route.setToAddress(address(53.55, 10.0, "Hamburg"));
    route.setPolyLine("_p~iF~ps|U_ulLnnqC");
    manager.addIfNotAlreadyExists(route);
    manager.save();

    List<Profile> stored = stored();
    assertEquals(2, stored.size());
    LocationProfile berlin = (LocationProfile) stored.get(0);
    // Fuel type and range are never set on this profile; they come from the preferences written in
    // load, via createNewLocationProfile.
    assertEquals("Diesel", berlin.getFuelType());
    assertEquals(5f, berlin.getRange(), 0);
    assertEquals("Berlin", berlin.getAddress().getLocality());
    assertEquals("Berlin Mitte", berlin.getAddress().getAddressLine(0));
    RouteProfile commute = (RouteProfile) stored.get(1);
    assertEquals(53.55, commute.getToAddress().getLatitude(), 1e-9);
    assertEquals("_p~iF~ps|U_ulLnnqC", commute.getPolyLine());
  }

  @Test
  public void reorderAndRemovalAreSaved() {
    location("A", 50);
    Profile b = location("B", 51);
    location("C", 52);
    manager.save();

    // The asserts below and the later removal of B show the stored order after this call to be B,
    // C, A.
    manager.moveProfileToIndex(2, 0);
    manager.save();
    assertEquals("B", stored().get(0).getProfileName());
    assertEquals("A", stored().get(2).getProfileName());

    // Removal is written at once: stored() sees two profiles without another save.
    manager.removeProfile(b);
    assertEquals(2, stored().size());
    assertEquals("C", stored().get(0).getProfileName());
    // D is added by location() before the check runs, and the name "a" must count as taken while A
    // is stored.
    assertTrue(manager.profileAlreadyExists("a", location("D", 53)));
    assertFalse(manager.profileExists(b));
  }

  @Test
  public void favouriteStationIsAddedAndRemoved() throws Exception {
    // Await.server binds the build's API port, retrying while another process holds it, so the
    // request below is answered by the stub.
    HttpServer server = Await.server();
    try {
      Await.Answer<GasStation> answer = new Await.Answer<>();
      app.getWebService().gasStationRequest("27f9b3e5-ca45-5f86-8756-51092aeb173a", -1).fetch(answer);
      // Waits on the main looper until the callback delivers the station, and fails the test if
      // the request failed.
      GasStation station = answer.get();
      assertFalse(manager.favoriteProfileExistsFor(station));
      // The favourite is written at once: stored() finds it at index 0 with the station's name and
      // latitude, without an explicit save.
      manager.createNewFavoriteProfile("Diesel", station);
      assertTrue(manager.favoriteProfileExistsFor(station));
      FavoriteProfile favourite = (FavoriteProfile) stored().get(0);
      assertEquals("Blitztank Berliner Allee", favourite.getProfileName());
      assertEquals(52.49476, favourite.getAddress().getLatitude(), 1e-6);
      manager.deleteFavoriteProfileFor(station);
      assertFalse(manager.favoriteProfileExistsFor(station));
    } finally {
      FuelServer.stop(server);
    }
  }

  @Test
  public void aSavedPlaceIsRenamedAndGetsAnotherFuelInItsEditor() {
    // With these three fuels, the chooser's button tagged 1 is "Super", the fuel the stored
    // profile must carry afterwards.
    app.setFuels(new String[] {"Diesel", "Super", "Super E10"});
    location("Berlin", 52.52);
    manager.save();
    // As the settings list's row opens it.
    Activity editor = Robolectric.buildActivity(ProfileEditActivity.class,
        new Intent(app, ProfileEditActivity.class).putExtras(AbstractProfileActivity.createLocationBundle(0))).setup().get();
    // createLocationBundle(0) opens the profile at index 0, so the name field starts with
    // "Berlin".
    EditText name = editor.findViewById(R.id.act_profile_profilename);
    assertEquals("Berlin", name.getText().toString());
    name.setText("Büro");
    // The chooser is found by view tags, and the button tagged 1 picks the second fuel.
    editor.getWindow().getDecorView().findViewWithTag("fuel chooser is added").findViewWithTag(1).performClick();
    editor.findViewById(R.id.view_profile_edit_readybutton).performClick();
    // Tapping ready saves and finishes the editor. The stored profile changes its name and fuel
    // but keeps its coordinates.
    assertTrue(editor.isFinishing());
    LocationProfile stored = (LocationProfile) stored().get(0);
    assertEquals("Büro", stored.getProfileName());
    assertEquals("Super", stored.getFuelType());
    assertEquals(52.52, stored.getAddress().getLatitude(), 1e-6);
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void aRouteMadeFromTheMenuGetsItsOwnPage() throws Exception {
    HttpServer server = Await.server();
    try {
      // Starts the main screen as a returning user in Berlin with Diesel, a range of 10 and a
      // price age of 48.
      MainActivity main = Await.mainScreen();
      main.findViewById(R.id.menu_item_add_route).performClick();
      // The menu starts the editor with an intent; Robolectric records it, and the test builds the
      // activity from it.
      Intent intent = shadowOf(main).getNextStartedActivity();
      ProfileActivity editor = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
      // A new user has not yet let the program use the storage: the editor asks for it first.
      View ask = editor.findViewById(R.id.act_profile_permission_button);
      assertTrue(ask.isShown());
      ask.performClick();
      // Robolectric does not answer permission requests by itself. The test grants what was asked
      // for and delivers the result, after which the prompt must be hidden.
      ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
      shadowOf(app).grantPermissions(asked.requestedPermissions);
      editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
      assertFalse(ask.isShown());
      pickFirstSuggestion(editor.findViewById(R.id.act_profile_address_from), "Berlin");
      pickFirstSuggestion(editor.findViewById(R.id.act_profile_address_to), "Hamburg");
      TextView time = editor.findViewById(R.id.fragment_profile_route_time);
      // Waits until the route time is shown and filled before saving, and the saved route is then
      // expected to hold a non-empty polyline.
      Await.until(() -> time.isShown() && time.getText().length() > 0);
      ((EditText) editor.findViewById(R.id.act_profile_profilename)).setText("Pendeln");
      editor.findViewById(R.id.act_profile_create).performClick();
      assertTrue(editor.isFinishing());
      RouteProfile saved = (RouteProfile) stored().get(0);
      assertEquals("Pendeln", saved.getProfileName());
      assertTrue(saved.getPolyLine().length() > 0);

      InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
      // Pausing and resuming the main screen, as happens on return from the editor, comes before
      // the check that the pager gained the new page.
      InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
      Host.run(Duration.ofSeconds(1));
      // Three pages exist without saved profiles, as the deletion test's final count shows, so the
      // new route is the fourth page at index 3.
      assertEquals(4, main.getViewPager().getAdapter().getCount());
      assertEquals(3, main.getViewPager().getCurrentItem());
      RouteFragment page = (RouteFragment) main.getViewPager().getAdapter().instantiateItem(main.getViewPager(), 3);
      ListView list = page.getView().findViewById(R.id.location_list);
      // Row 0 of the list is not a station: the loop below starts at 1 and casts only the later
      // rows to GasStation.
      Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
      assertTrue(Host.texts(main).contains("Pendeln"));
      Set<String> cities = new HashSet<>();
      for (int i = 1; i < list.getAdapter().getCount(); i++) cities.add(((GasStation) list.getAdapter().getItem(i)).getCity());
      // Stations near both ends must appear. The set's text becomes the failure message if one
      // city is missing.
      assertTrue(cities.toString(), cities.contains("Berlin") && cities.contains("Hamburg"));
    } finally {
      FuelServer.stop(server);
    }
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void aPlaceMadeFromTheMenuGetsItsPageAndIsDeletedThere() throws Exception {
    HttpServer server = Await.server();
    try {
      MainActivity main = Await.mainScreen();
      main.findViewById(R.id.menu_item_add_destination).performClick();
      Intent intent = shadowOf(main).getNextStartedActivity();
      Activity editor = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
      pickFirstSuggestion(editor.findViewById(R.id.act_profile_address), "Hamburg");
      ((EditText) editor.findViewById(R.id.act_profile_profilename)).setText("Hafen");
      editor.findViewById(R.id.act_profile_create).performClick();
      assertTrue(editor.isFinishing());
      assertEquals("Hafen", stored().get(0).getProfileName());

      InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
      InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
      Host.run(Duration.ofSeconds(1));
      assertEquals(3, main.getViewPager().getCurrentItem());
      View page = ((Fragment) main.getViewPager().getAdapter().instantiateItem(main.getViewPager(), 3)).getView();
      ListView list = page.findViewById(R.id.location_list);
      Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
      // The first station row, at index 1, must lie in Hamburg, the chosen place.
      assertEquals("Hamburg", ((GasStation) list.getAdapter().getItem(1)).getCity());

      page.findViewById(R.id.location_edit_button).performClick();
      // The edit button opens the page's editor, whose delete button removes the profile. After
      // the looper runs, the database is empty and the pager is back to three pages.
      page.findViewById(R.id.view_profile_edit_deletebutton).performClick();
      Host.run(Duration.ofSeconds(1));
      assertEquals(0, stored().size());
      assertEquals(3, main.getViewPager().getAdapter().getCount());
    } finally {
      FuelServer.stop(server);
    }
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, de.meldalio.fuelcompanion.activities.ScreensTest.DeviceGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the map as a device would
  public void theListAroundTheDeviceOpensItsMapAndSavesThePlace() throws Exception {
    HttpServer server = Await.server();
    try {
      manager.getMyLocationProfile().setRange(10f); // 5 km around the device hold no current Diesel price
      MainActivity main = Await.mainScreen();
      main.findViewById(R.id.arrow_r).performClick();
      Host.run(Duration.ofSeconds(1));
      main.onPageScrollStateChanged(android.support.v4.view.ViewPager.SCROLL_STATE_IDLE); // the end of the arrow's scroll: Robolectric draws no frames
      ListView list = main.findViewById(R.id.location_list);
      Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
      // The top bar's right button opens the map with every row of the list except the first, so
      // the Stations extra has count - 1 entries.
      main.getTopBar().getRightButton().performClick();
      Intent map = shadowOf(main).getNextStartedActivity();
      assertEquals(ProfileMapActivity.class.getName(), map.getComponent().getClassName());
      assertEquals(list.getAdapter().getCount() - 1, ((GasStation.Stations) map.getSerializableExtra("Stations")).size());
      // Building the map activity from that intent must not finish it right away.
      Activity shown = Robolectric.buildActivity(ProfileMapActivity.class, map).setup().get();
      assertFalse(shown.isFinishing());
      GasStationMapView drawn = shown.findViewById(R.id.map);
      // At zoom 11 each station has its own marker, so the count matches the stations and no title
      // is null.
      List<String> markers = markersAt(drawn, 11);
      assertEquals(list.getAdapter().getCount() - 1, markers.size());
      assertFalse(markers.contains(null)); // each station its own marker, titled with its index
      // The single null title means one untitled marker.
      assertEquals(Collections.singletonList(null), markersAt(drawn, 4)); // zoomed out: one Voronoi cell holds them all

      View save = main.findViewById(R.id.location_add_button);
      assertEquals(View.VISIBLE, save.getVisibility());
      save.performClick();
      // Saving is not immediate, so the test polls stored() until the place appears.
      Await.until(() -> stored().size() == 1);
      LocationProfile place = (LocationProfile) stored().get(0);
      assertEquals("Berlin", place.getProfileName()); // named after the geocoded locality
      assertEquals(52.52, place.getAddress().getLatitude(), 1e-6);
      assertEquals("Diesel", place.getFuelType());
      Host.run(Duration.ofSeconds(1));
      // As in the menu tests, the pager grows from three to four pages and shows the new place at
      // index 3.
      assertEquals(4, main.getViewPager().getAdapter().getCount());
      assertEquals(3, main.getViewPager().getCurrentItem());
    } finally {
      FuelServer.stop(server);
    }
  }

  /** The markers the map's zoom handler shows at the zoom, by title, after the map is drawn. */
  @SuppressWarnings("unchecked")
  private static List<String> markersAt(GasStationMapView map, float zoom) {
    // The camera moves in getMap's callback, and Host.run then gives queued work a second before
    // the view is drawn.
    map.getMap(googleMap -> googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom)));
    Host.run(Duration.ofSeconds(1));
    // Draws the view into an offscreen bitmap of its own size, as a frame on screen would.
    map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
    List<String> titles = new ArrayList<>();
    // Reads the markers set from the private handler field by reflection and collects their
    // titles; a marker without a title adds null.
    for (Marker m : (Set<Marker>) ReflectionHelpers.getField(ReflectionHelpers.getField(map, "handler"), "markers")) titles.add(m.getTitle());
    return titles;
  }

  /** Types into an address field and taps the first suggestion. */
  private static void pickFirstSuggestion(View field, String text) {
    // The field wraps an autocomplete input; typing there fills its adapter with suggestions, and
    // the test waits until at least one exists.
    AutoCompleteTextView input = field.findViewById(R.id.view_address_autocomplete);
    input.setText(text);
    Await.until(() -> input.getAdapter().getCount() > 0);
    // onItemClick expects the list the suggestion was tapped in. A fresh ListView sharing the
    // input's adapter serves for that, and position 0 picks the first suggestion.
    ListView suggestions = new ListView(field.getContext());
    suggestions.setAdapter(input.getAdapter());
    ((AutoCompleteAddressTextView) field).onItemClick(suggestions, null, 0, 0);
    // The choice leads to an address on the field. The wait ends when getAddress no longer returns
    // null.
    Await.until(() -> ((AutoCompleteAddressTextView) field).getAddress() != null);
  }
}
