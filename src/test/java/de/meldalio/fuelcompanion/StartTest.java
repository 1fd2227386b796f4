package de.meldalio.fuelcompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.activities.FirstSettingsActivity;
import de.meldalio.fuelcompanion.activities.ManualLocationActivity;
import de.meldalio.fuelcompanion.model.AppSettingsResponse;
import de.meldalio.fuelcompanion.model.Brand;
import de.meldalio.fuelcompanion.model.Brands;
import de.meldalio.fuelcompanion.model.Fuels;
import de.meldalio.fuelcompanion.remoting.ApiService;
import de.meldalio.fuelcompanion.remoting.common.Callback;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.views.FuelTypeChooser;
import de.meldalio.tanken.R;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.FuelServer;

/** The start of the older generation: what the splash loads, first settings, manual location. */
@RunWith(FuelCompanionTestRunner.class)
public class StartTest {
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
  public void splashDataComesFromTheServer() {
    Await.Answer<Fuels> fuels = new Await.Answer<>();
    app.getWebService().fuelsRequest().skipCache().fetch(fuels);
    assertTrue(fuels.get().getFuels().size() >= 3);

    Await.Answer<Brands> brands = new Await.Answer<>();
    app.getWebService().getBrands().skipCache().fetch(brands);
    HashMap<String, Brand> byName = new HashMap<>();
    for (Brand brand : brands.get().getBrands()) byName.put(brand.getName(), brand);
    app.setBrands(byName);
    assertEquals(de.meldalio.tanken.BuildConfig.LEGACY_BASE_URL + "brands/blitztank_large.png", app.getBrandUrl("Blitztank"));

    AtomicReference<Object> settings = new AtomicReference<>();
    ApiService.getInstance().initToKinoDeApi(app, new Callback<AppSettingsResponse>() {
      @Override public void onSuccess(AppSettingsResponse response) { settings.set(response); }
      @Override public void onFailed(String error) { settings.set(error); }
    });
    Await.until(() -> settings.get() != null);
    AppSettingsResponse response = (AppSettingsResponse) settings.get();
    assertEquals(0, response.getAppSettings().getAndroidMinimumVersion());
    assertFalse(response.getAppSettings().getShowAlert());
  }

  @Test
  public void firstSettingsAreSaved() {
    // What the splash leaves behind before it opens the first settings.
    app.setFuels(new String[] {"Diesel", "Super", "Super E10"});
    app.getProfileManager().load();
    Activity activity = Robolectric.buildActivity(FirstSettingsActivity.class).setup().get();
    ((FuelTypeChooser) activity.findViewById(R.id.first_settings_fuel_type_chooser)).setSelectedFuelType("Diesel");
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
    Await.until(() -> list.getAdapter().getCount() > 0);
    TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.location_name);
    assertTrue(row.getText().toString().contains("Hamburg"));
  }
}
