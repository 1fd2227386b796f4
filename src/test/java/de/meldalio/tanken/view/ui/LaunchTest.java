/*
 * Starts the app from its launcher entry while a replacement server runs, and expects the top
 * activity to be OnboardingActivity within 15 seconds. The server is started before each test and
 * stopped after it.
 */
package de.meldalio.tanken.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.tanken.host.Host;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.FuelServer;

/** The launcher path: splash, then onboarding while no location profile is saved. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    server = de.meldalio.fuelcompanion.Await.server();
  }

  @After
  public void stopServer() {
    FuelServer.stop(server);
  }

  @Test
  public void launcherLeadsToOnboardingWithoutProfiles() {
    Activity top = Host.launch(Duration.ofSeconds(15));
    assertEquals(OnboardingActivity.class, top.getClass());
    // A non-empty list of texts shows that the onboarding screen has rendered content.
    assertTrue(!Host.texts(top).isEmpty());
  }
}
