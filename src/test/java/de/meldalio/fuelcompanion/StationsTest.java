/*
 * Robolectric tests of station data from the local stub server, read through the app's web service
 * and through the main screen: the search around a point, the route search after polyline encoding
 * and Douglas-Peucker thinning, one station's details, and the wheel's and list's handling of
 * stations. Each test starts its own server and forgets singletons afterwards. The searches use
 * fixed points in Berlin with 10 km, Diesel and price age 48, and the assertions depend on the
 * stub stations there.
 */
package de.meldalio.fuelcompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.activities.GasStationDetailActivity;
import de.meldalio.fuelcompanion.activities.MainActivity;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.tools.DouglasPeuckerReducer;
import de.meldalio.fuelcompanion.tools.GeoPoint;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;
import de.meldalio.tanken.host.Host;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.server.FuelServer;

/** Stations from the replacement server through the program's web service: around a place, along a route, one station; a row opens it. */
@RunWith(FuelCompanionTestRunner.class)
public class StationsTest {
  private HttpServer server;
  private FCApplication app;

  @Before
  public void start() throws Exception {
    server = Await.server();
    app = (FCApplication) RuntimeEnvironment.getApplication();
  }

  @After
  public void stop() {
    FuelServer.stop(server);
    Await.forgetSingletons();
  }

  @Test
  public void searchAroundAPlaceGivesCheapestNearestAndForecast() {
    Await.Answer<Search> answer = new Await.Answer<>();
    // A 10 km Diesel search around central Berlin with price age 48; the stub is expected to hold
    // at least three valid stations there.
    app.getWebService().searchRequest(52.52, 13.40, 10f, "Diesel", 48).fetch(answer);
    Search search = answer.get();
    GasStation.Stations stations = new GasStation.Stations(search.getValidGasStations());
    assertTrue(stations.size() >= 3);
    // Running minimum of the Diesel prices; it starts at Float.MAX_VALUE so the first price
    // replaces it.
    float cheapest = Float.MAX_VALUE;
    for (GasStation station : stations.getAll()) {
      assertEquals("Berlin", station.getCity());
      assertTrue(station.getDistance() <= 10);
      assertEquals("Diesel", station.getPrimaryFuel().getKind());
      cheapest = Math.min(cheapest, station.getPrimaryFuel().getPrice());
    }
    // getCheapest must match the minimum found here exactly.
    assertEquals(cheapest, stations.getCheapest().getPrimaryFuel().getPrice(), 0);
    GasStation nearest = stations.getNearest();
    // The nearest station is open, and no open station is closer; closed ones may be nearer, so
    // the test expects getNearest to choose among open stations only.
    assertTrue(nearest.isOpen());
    for (GasStation station : stations.getAll()) {
      assertTrue(!station.isOpen() || station.getDistance() >= nearest.getDistance());
    }
    assertNotNull(search.getForecast().getShortText());
  }

  @Test
  public void routeSearchFindsStationsAlongTheThinnedRoute() {
    // A saved route's polyline, as RouteFragment turns it into search points.
    List<LatLng> path = new ArrayList<>();
    // 21 evenly spaced points for i from 0 to 20, running from (52.52, 13.40) to (53.55, 10.0);
    // for example i = 10 gives (53.035, 11.70).
    for (int i = 0; i <= 20; i++) path.add(new LatLng(52.52 + i * (53.55 - 52.52) / 20, 13.40 - i * (13.40 - 10.0) / 20));
    ArrayList<GeoPoint> points = new ArrayList<>();
    // The encode-and-decode round trip gives the points the rounding of a stored polyline; each is
    // then multiplied by 1e6 and truncated to integer microdegrees.
    for (LatLng p : Utils.decodePoly(Utils.encodePoly(path))) {
      points.add(new GeoPoint((int) (p.latitude * 1e6), (int) (p.longitude * 1e6)));
    }
    // The points were laid out on one straight line, so with tolerance 100 the reducer keeps only
    // the two end points, which the next assertion checks.
    List<GeoPoint> reduced = DouglasPeuckerReducer.reduceWithTolerance(points, 100);
    assertEquals(2, reduced.size());
    LatLng[] route = new LatLng[reduced.size()];
    for (int i = 0; i < route.length; i++) {
      // Microdegrees go back to degrees for the route request.
      route[i] = new LatLng(reduced.get(i).getLatitudeE6() / 1e6, reduced.get(i).getLongitudeE6() / 1e6);
    }

    Await.Answer<Search> answer = new Await.Answer<>();
    // With only start and end, the route is expected to reach stations in Berlin and Hamburg but
    // none in München, which lies off this line.
    app.getWebService().routeRequest(route, "Super", 48).fetch(answer);
    Set<String> cities = new HashSet<>();
    for (GasStation station : answer.get().getGasStations()) cities.add(station.getCity());
    assertTrue(cities.contains("Berlin"));
    assertTrue(cities.contains("Hamburg"));
    assertFalse(cities.contains("München"));
  }

  @Test
  public void oneStationWithItsDetails() {
    Await.Answer<GasStation> answer = new Await.Answer<>();
    // One station by its ident; its name, street, Diesel price 1.649 and opening times come from
    // the stub data.
    app.getWebService().gasStationRequest("27f9b3e5-ca45-5f86-8756-51092aeb173a", 48).fetch(answer);
    GasStation station = answer.get();
    assertEquals("Blitztank Berliner Allee", station.getName());
    assertEquals("Berliner Allee 175", station.getStreet());
    assertEquals(1.649f, station.getFuel("Diesel").getPrice(), 1e-6);
    assertTrue(station.getServices().contains("car_repair"));
    // The opening times come one entry per line; the stub gives three, and the first two end with
    // their time ranges.
    String[] days = station.getReadableOpeningTimes().split("\n");
    assertEquals(3, days.length);
    assertTrue(days[0], days[0].endsWith("05:30-21:30"));
    assertTrue(days[1], days[1].endsWith("07:00-20:00"));
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void aRowOfTheListAroundTheDeviceOpensItsStation() {
    MainActivity main = Await.mainScreen();
    // Page 2 of the main screen's pager is the list around the device.
    main.getViewPager().setCurrentItem(2);
    ListView list = main.findViewById(R.id.location_list);
    // The test takes position 1 as the first station, so it waits for more than one entry.
    Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    GasStation first = (GasStation) list.getAdapter().getItem(1);
    assertEquals("Berlin", first.getCity());
    // performItemClick with position and id 1 runs the list's item listener the way a tap on that
    // row would.
    list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    // One second on the host lets the tap start the details screen before its intent is read.
    Host.run(Duration.ofSeconds(1));
    Intent details = shadowOf(main).getNextStartedActivity();
    assertEquals(GasStationDetailActivity.class.getName(), details.getComponent().getClassName());
    // The station goes along as a serializable extra; only its ident is compared.
    assertEquals(first.getIdent(), ((GasStation) details.getSerializableExtra(GasStationDetailActivity.EXTRA_GAS_STATION)).getIdent());
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void theWheelNavigatesToTheCheapestAndOpensTheSurveyOnce() {
    MainActivity main = Await.mainScreen();
    Await.Answer<Search> around = new Await.Answer<>();
    app.getWebService().searchRequest(52.52, 13.40, 10f, "Diesel", 48).fetch(around);
    // The cheapest station comes from the same search the wheel uses, so its coordinates give the
    // expected navigation URI.
    GasStation cheapest = new GasStation.Stations(around.get().getValidGasStations()).getCheapest();
    View top = main.findViewById(R.id.wheel_item_top);
    Await.until(() -> ((TextView) top.findViewById(R.id.view_wheel_item_address)).getText().length() > 0);
    // The navigation button starts a chooser wrapping a google.navigation intent for the station's
    // lat,lng.
    top.findViewById(R.id.view_wheel_item_startnavigation).performClick();
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("google.navigation:q=" + cheapest.getLat() + "," + cheapest.getLng(),
        ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

    // The survey button brings up the survey item; one second on the host lets it appear before it
    // is tapped.
    main.findViewById(R.id.wheel_button_survey).performClick();
    Host.run(Duration.ofSeconds(1));
    View survey = main.findViewById(R.id.wheel_item_survey).findViewById(R.id.view_wheel_item_survey);
    survey.performClick();
    Intent web = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertTrue(web.getDataString().startsWith("https://play.google.com/apps/testing/"));
    // Pausing and resuming after the survey link was opened must disable the survey item and hide
    // its button, so the survey is offered only once.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    Host.run(Duration.ofSeconds(1));
    assertFalse(survey.isEnabled());
    assertEquals(View.GONE, main.findViewById(R.id.wheel_button_survey).getVisibility());
  }

  @Test
  @Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
      PlayServicesHostShadows.ShadowGoogleApiAvailability.class, PlayServicesHostShadows.ShadowGeocoder.class},
      instrumentedPackages = "com.google.android.gms.common")
  public void theListAroundTheDeviceSortsAndFollowsTheFuelAndRangePanel() {
    MainActivity main = Await.mainScreen();
    main.getViewPager().setCurrentItem(2);
    ListView list = main.findViewById(R.id.location_list);
    Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    // The first click sorts by distance, checked pair by pair from row 1; the second sorts by
    // price, checked as no row cheaper than row 1.
    main.findViewById(R.id.location_sort_button).performClick();
    for (int i = 2; i < list.getAdapter().getCount(); i++) assertTrue(row(list, i - 1).getDistance() <= row(list, i).getDistance());
    main.findViewById(R.id.location_sort_button).performClick();
    for (int i = 2; i < list.getAdapter().getCount(); i++) assertTrue(row(list, 1).getPrimaryFuel().getPrice() <= row(list, i).getPrimaryFuel().getPrice());

    // The fuel and range panel opens on this button; tag 1 in its chooser picks a fuel other than
    // Diesel, as the check below confirms.
    main.findViewById(R.id.location_sprit_select_button).performClick();
    Host.run(Duration.ofSeconds(1));
    main.findViewById(R.id.location_fuel_chooser).findViewWithTag(1).performClick();
    ((android.widget.SeekBar) main.findViewById(R.id.location_range_slider).findViewById(R.id.view_range_slider_seekbar)).setProgress(4); // 15 km
    // Ready writes the new fuel and 15 km range into the my-location profile, and the list reloads
    // with them.
    main.findViewById(R.id.location_settings_readybutton).performClick();
    String fuel = app.getProfileManager().getMyLocationProfile().getFuelType();
    assertFalse(fuel.equals("Diesel"));
    assertEquals(15f, app.getProfileManager().getMyLocationProfile().getRange(), 0);
    // Once row 1 shows the new fuel, the farthest station is expected beyond the old 10 km but
    // within 15 km.
    Await.until(() -> list.getAdapter().getCount() > 1 && row(list, 1).getPrimaryFuel().getKind().equals(fuel));
    float farthest = 0;
    for (int i = 1; i < list.getAdapter().getCount(); i++) farthest = Math.max(farthest, row(list, i).getDistance());
    assertTrue(farthest > 10 && farthest <= 15);
  }

  /**
   * Rows are read as adapter items, not as laid-out views, so no layout pass is needed.
   */
  private static GasStation row(ListView list, int i) {
    return (GasStation) list.getAdapter().getItem(i);
  }
}
