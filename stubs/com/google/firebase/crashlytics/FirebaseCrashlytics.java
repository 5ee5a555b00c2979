// Stand-in for Firebase Crashlytics (not served by the registries here): logs the keys it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCustomKey(String key, String value) {
    // Logged only; real keys go with later crash reports.
    Log.i("Crashlytics", key + " = " + value);
  }
}
