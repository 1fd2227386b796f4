package de.meldalio.fuelcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.Await;
import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.model.Database;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Search;
import de.meldalio.fuelcompanion.tools.LocationProvider;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.tanken.R;
import de.meldalio.tanken.host.Host;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import de.meldalio.fuelcompanion.FuelCompanionTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older generation's screens beside the main pager: station details, report, settings, search. */
@RunWith(FuelCompanionTestRunner.class)
public class ScreensTest {
  private static final String STATION = "27f9b3e5-ca45-5f86-8756-51092aeb173a";
  private HttpServer server;
  private FCApplication app;
  private GasStation station;

  @Before
  public void start() throws Exception {
    server = Await.server();
    app = (FCApplication) RuntimeEnvironment.getApplication();
    // What the splash leaves behind: fuels, settings, the profiles and a location.
    app.setFuels(new String[] {"Diesel", "Super", "Super E10"});
    Preferences.getInstance(app).set(Preferences.FUEL_TYPE, "Diesel");
    app.getProfileManager().load();
    Location berlin = new Location("");
    berlin.setLatitude(52.51);
    berlin.setLongitude(13.24);
    LocationProvider.getInstance(app).setDefaultLocation(berlin);
    Await.Answer<GasStation> answer = new Await.Answer<>();
    app.getWebService().gasStationRequest(STATION, 48).fetch(answer);
    station = answer.get();
  }

  @After
  public void stop() {
    server.stop(0);
    Await.forgetSingletons();
  }

  private <T extends Activity> T show(Class<T> type, Intent intent) {
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    Await.until(() -> Host.texts(activity).size() > 2);
    return activity;
  }

  @Test
  public void detailsShowTheStationAndToggleTheFavourite() {
    Activity details = show(GasStationDetailActivity.class, GasStationDetailActivity.createIntent(app, "Diesel", station));
    Await.until(() -> Host.texts(details).toString().contains("05:30-21:30"));
    assertTrue(Host.texts(details).contains("Blitztank Berliner Allee"));
    ProfileManager profiles = app.getProfileManager();
    details.findViewById(R.id.btn_add_favorite).performClick();
    assertTrue(profiles.favoriteProfileExistsFor(station));
    details.findViewById(R.id.btn_add_favorite).performClick();
    assertFalse(profiles.favoriteProfileExistsFor(station));

    details.findViewById(R.id.details_navigation).performClick();
    Intent chooser = shadowOf(details).getNextStartedActivity();
    Intent navigation = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("google.navigation:q=52.49476,13.24238", navigation.getDataString());
    details.findViewById(R.id.details_report_problem).performClick();
    assertEquals(ReportProblemActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void failedDetailsOfferRetryThatLoadsThem() throws Exception {
    Await.Answer<Search> around = new Await.Answer<>();
    app.getWebService().searchRequest(53.55, 10.0, 10f, "Diesel", 48).fetch(around);
    GasStation other = around.get().getGasStations().get(0);
    server.stop(0);
    Await.Answer<GasStation> down = new Await.Answer<>();
    app.getWebService().gasStationRequest(other.getIdent(), 48).fetch(down);
    assertTrue(down.failed());
    Activity details = Robolectric.buildActivity(GasStationDetailActivity.class,
        GasStationDetailActivity.createIntent(app, "Diesel", other)).setup().get();
    Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    server = Await.server();
    ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
    Await.until(() -> Host.texts(details).toString().contains(":") && !ShadowDialog.getLatestDialog().isShowing());
    assertTrue(Host.texts(details).contains(other.getName()));
  }

  @Test
  public void reportProblemSendsCorrectedPriceAndCommentAsMail() {
    Activity report = show(ReportProblemActivity.class, ReportProblemActivity.createIntent(app, station));
    ((EditText) report.findViewById(R.id.fuel_price_edited)).setText("1.599");
    ((EditText) report.findViewById(R.id.report_problem_comment)).setText("Preis veraltet");
    report.findViewById(R.id.send_problem_report).performClick();
    Intent mail = shadowOf(report).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertTrue(mail.getDataString().startsWith("mailto:"));
    String body = mail.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(body, body.contains("Diesel") && body.contains("1.649") && body.contains("1.599"));
    assertTrue(body.contains("Preis veraltet"));
    assertTrue(report.isFinishing());
  }

  @Test
  public void savedLocationIsDeletedInItsEditor() {
    ProfileManager profiles = app.getProfileManager();
    LocationProfile home = profiles.createNewLocationProfile(Preferences.getInstance(app));
    home.setProfileName("Zuhause");
    Address address = new Address(Locale.GERMANY);
    address.setLatitude(52.51);
    address.setLongitude(13.24);
    home.setAddress(address);
    profiles.addIfNotAlreadyExists(home);
    profiles.save();
    Activity editor = Robolectric.buildActivity(ProfileEditActivity.class,
        new Intent(app, ProfileEditActivity.class).putExtras(AbstractProfileActivity.createLocationBundle(0))).setup().get();
    editor.findViewById(R.id.view_profile_edit_deletebutton).performClick();
    assertEquals(0, Database.getInstance(app).loadProfiles().size());
    assertTrue(editor.isFinishing());
  }

  @Test
  public void settingsChangeTheDefaultFuel() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    settings.onFuelTypeChangedListener("Super E10");
    settings.onPause();
    assertEquals("Super E10", Preferences.getInstance(app).getString(Preferences.FUEL_TYPE));
    app.getProfileManager().reset();
    assertEquals("Super E10", app.getProfileManager().getMyLocationProfile().getFuelType());
  }

  @Test
  public void searchByNameListsMatchingStationsAndOpensDetails() {
    Activity search = Robolectric.buildActivity(SearchGasStationActivity.class).setup().get();
    EditText name = search.findViewById(R.id.search_list_autocomplete);
    name.setText("Blitztank Berliner");
    name.onEditorAction(EditorInfo.IME_ACTION_GO);
    ListView list = search.findViewById(R.id.search_list_listview);
    Await.until(() -> list.getAdapter().getCount() > 0);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals(STATION, ((GasStation) list.getAdapter().getItem(0)).getIdent());
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertEquals(GasStationDetailActivity.class.getName(),
        shadowOf(search).getNextStartedActivity().getComponent().getClassName());
  }
}
