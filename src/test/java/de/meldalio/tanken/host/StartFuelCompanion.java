package de.meldalio.tanken.host;

import android.app.Activity;
import com.sun.net.httpserver.HttpServer;
import de.meldalio.fuelcompanion.FuelCompanionTestRunner;
import de.meldalio.fuelcompanion.PlayServicesHostShadows;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.FuelServer;

/**
 * Starts the older generation, on a device with Google Play services standing in Berlin, from its own manifest (README: "Start"); prints the screen's texts and
 * writes target/start-fuelcompanion.png, with the replacement server on the address of the build settings.
 */
@RunWith(FuelCompanionTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PlayServicesHostShadows.ShadowGooglePlayServicesUtil.class,
    PlayServicesHostShadows.ShadowGoogleApiAvailability.class},
    instrumentedPackages = "com.google.android.gms.common")
public class StartFuelCompanion {
  @Test
  public void start() throws Exception {
    HttpServer server = de.meldalio.fuelcompanion.Await.server();
    PlayServicesHostShadows.deviceAt(52.52, 13.40); // Berlin
    Activity top = Host.launch(Duration.ofSeconds(15));
    System.out.println("Screen: " + top.getClass().getName());
    for (String text : Host.texts(top)) System.out.println("  " + text);
    System.out.println("Screenshot: " + Host.screenshot(top, new File("target/start-fuelcompanion.png")));
    FuelServer.stop(server);
  }
}
