package de.meldalio.fuelcompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.model.Database;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.FuelServer;

/** Saved locations, routes and favourite stations in the program's own SQLite database. */
@RunWith(FuelCompanionTestRunner.class)
public class ProfileStorageTest {
  private FCApplication app;
  private ProfileManager manager;

  @Before
  public void load() {
    app = (FCApplication) RuntimeEnvironment.getApplication();
    Preferences prefs = Preferences.getInstance(app);
    prefs.set(Preferences.FUEL_TYPE, "Diesel");
    prefs.set(Preferences.RANGE, 5f);
    manager = app.getProfileManager();
    manager.load();
  }

  @After
  public void forget() {
    Await.forgetSingletons();
  }

  private List<Profile> stored() {
    ProfileManager reloaded = new ProfileManager(app, Database.getInstance(app));
    reloaded.load();
    return reloaded.getSavedProfiles();
  }

  private static Address address(double lat, double lng, String city) {
    Address address = new Address(Locale.GERMANY);
    address.setLatitude(lat);
    address.setLongitude(lng);
    address.setLocality(city);
    address.setAddressLine(0, city + " Mitte");
    return address;
  }

  private LocationProfile location(String name, double lat) {
    LocationProfile profile = manager.createNewLocationProfile(Preferences.getInstance(app));
    profile.setProfileName(name);
    profile.setId((long) (lat * 1000)); // ids are creation times; these are made within one millisecond
    profile.setAddress(address(lat, 13.4, name));
    manager.addIfNotAlreadyExists(profile);
    return profile;
  }

  @Test
  public void locationsAndRoutesComeBackAsTheyWereSaved() {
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
    Profile a = location("A", 50);
    Profile b = location("B", 51);
    location("C", 52);
    manager.save();

    manager.moveProfileToIndex(2, 0);
    manager.save();
    assertEquals("B", stored().get(0).getProfileName());
    assertEquals("A", stored().get(2).getProfileName());

    manager.removeProfile(b);
    assertEquals(2, stored().size());
    assertEquals("C", stored().get(0).getProfileName());
    assertTrue(manager.profileAlreadyExists("a", location("D", 53)));
    assertFalse(manager.profileExists(b));
  }

  @Test
  public void favouriteStationIsAddedAndRemoved() throws Exception {
    HttpServer server = Await.server();
    try {
      Await.Answer<GasStation> answer = new Await.Answer<>();
      app.getWebService().gasStationRequest("27f9b3e5-ca45-5f86-8756-51092aeb173a", -1).fetch(answer);
      GasStation station = answer.get();
      assertFalse(manager.favoriteProfileExistsFor(station));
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
}
