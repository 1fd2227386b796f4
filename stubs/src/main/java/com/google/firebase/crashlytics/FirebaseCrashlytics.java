// Stand-in for FirebaseCrashlytics of firebase-crashlytics 19.3.0, whose reports go to Google's crash
// service (not reachable here) and which needs the google-services settings this build does not have.
// It replaces the served class of the same name; only the members this project calls. Reports are logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void recordException(Throwable throwable) {
    Log.w("FirebaseCrashlytics", "recorded", throwable);
  }
}
