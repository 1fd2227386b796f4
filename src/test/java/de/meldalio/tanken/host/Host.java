package de.meldalio.tanken.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part of a start under Robolectric: launches the manifest's launcher activity, lets the
 * main looper run, starts the activities the app asks for, and reads what the screen shows.
 */
public final class Host {
  private Host() {}

  /** Starts the launcher activity and follows the app's own activity starts; returns the top activity. */
  public static Activity launch(Duration idle) {
    vsync();
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity top = null;
    for (int i = 0; intent != null && i < 5; i++) {
      top = start(intent);
      run(idle);
      intent = shadowOf(top).getNextStartedActivity();
      if (intent == null) intent = shadowOf(app).getNextStartedActivity();
    }
    return top;
  }

  /**
   * A display's vsync: a frame runs when the main looper's clock reaches it (every 15 ms), as on a device. Left
   * to itself Robolectric moves the clock on to each frame at once, so a screen that asks for a layout on every
   * frame (the older generation's main screen does) never lets the looper go idle.
   */
  public static void vsync() {
    ShadowChoreographer.setPaused(true);
  }

  /** Lets the main looper's clock run for the given time, in steps, giving background threads real time. */
  public static void run(Duration time) {
    for (long t = 0; t < time.toMillis(); t += 250) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
      try {
        Thread.sleep(150);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static Activity start(Intent intent) {
    try {
      Class<? extends Activity> type =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The texts of the visible text views, in layout order. */
  public static List<String> texts(Activity activity) {
    List<String> out = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), out);
    return out;
  }

  private static void collect(View v, List<String> out) {
    if (!v.isShown()) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      out.add(((TextView) v).getText().toString());
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }
  }

  /** Draws the window into a PNG file. */
  public static File screenshot(Activity activity, File file) throws IOException {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(
        Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
