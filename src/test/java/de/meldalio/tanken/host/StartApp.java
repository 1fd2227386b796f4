package de.meldalio.tanken.host;

import android.app.Activity;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.FuelServer;

/** Starts the current app (README: "Start"); prints the screen's texts and writes target/start-app.png, with the replacement server on the address of the build settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    HttpServer server = de.meldalio.fuelcompanion.Await.server();
    Activity top = Host.launch(Duration.ofSeconds(15));
    System.out.println("Screen: " + top.getClass().getName());
    for (String text : Host.texts(top)) System.out.println("  " + text);
    System.out.println("Screenshot: " + Host.screenshot(top, new File("target/start-app.png")));
    FuelServer.stop(server);
  }
}
