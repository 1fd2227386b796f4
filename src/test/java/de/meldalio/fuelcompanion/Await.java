package de.meldalio.fuelcompanion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Bounded waits for background work that reports back on the main looper (whose clock moves on while waiting). */
public final class Await {
  private Await() {}

  public static void until(BooleanSupplier done) {
    long deadline = System.currentTimeMillis() + 15_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A returning user's start (first settings done, the device in Berlin): the launcher leads to the main screen. */
  public static de.meldalio.fuelcompanion.activities.MainActivity mainScreen() {
    de.meldalio.fuelcompanion.tools.Preferences prefs =
        de.meldalio.fuelcompanion.tools.Preferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
    prefs.set(de.meldalio.fuelcompanion.tools.Preferences.FIRST_START, false);
    prefs.set(de.meldalio.fuelcompanion.tools.Preferences.FUEL_TYPE, "Diesel");
    prefs.set(de.meldalio.fuelcompanion.tools.Preferences.RANGE, 10f);
    prefs.set(de.meldalio.fuelcompanion.tools.Preferences.PRICE_AGE, 48);
    PlayServicesHostShadows.deviceAt(52.52, 13.40);
    return (de.meldalio.fuelcompanion.activities.MainActivity) de.meldalio.tanken.host.Host.launch(Duration.ofSeconds(5));
  }

  /** The replacement server on the port the build settings name; waits while another build on this machine holds it. */
  public static com.sun.net.httpserver.HttpServer server() throws java.io.IOException {
    long deadline = System.currentTimeMillis() + 120_000;
    while (true) {
      try {
        return stubs.server.FuelServer.start(java.net.URI.create(de.meldalio.tanken.BuildConfig.API_BASE_URL).getPort());
      } catch (java.net.BindException e) {
        if (System.currentTimeMillis() > deadline) throw e;
        try {
          Thread.sleep(200);
        } catch (InterruptedException interrupted) {
          throw new AssertionError(interrupted);
        }
      }
    }
  }

  /** Forgets the program's process-wide singletons, which would otherwise outlive a test's application. */
  public static void forgetSingletons() {
    try {
      for (String[] field : new String[][] {{"model.Database", "db"}, {"tools.Preferences", "preferences"},
          {"tools.LocationProvider", "instance"}}) {
        java.lang.reflect.Field f = Class.forName("de.meldalio.fuelcompanion." + field[0]).getDeclaredField(field[1]);
        f.setAccessible(true);
        f.set(null, null);
      }
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Collects a web service answer: the result, or the failure as an AssertionError. */
  public static final class Answer<T> implements DataRequestCallback<T> {
    private final AtomicReference<Object> value = new AtomicReference<>();

    @Override public void onWebServiceResult(String requestId, T result) { value.set(result); }

    @Override public void onWebServiceFailed(String requestId, Throwable e) {
      value.set(new AssertionError("request failed", e));
    }

    @SuppressWarnings("unchecked")
    public T get() {
      until(() -> value.get() != null);
      if (value.get() instanceof AssertionError) throw (AssertionError) value.get();
      return (T) value.get();
    }

    public boolean failed() {
      until(() -> value.get() != null);
      return value.get() instanceof AssertionError;
    }
  }
}
