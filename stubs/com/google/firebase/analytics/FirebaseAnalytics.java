// Stand-in for Google Analytics for Firebase (not served by the registries here): logs the events
// it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
  private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

  public static final class Event {
    public static final String SHARE = "share";

    private Event() {}
  }

  public static final class Param {
    public static final String ITEM_ID = "item_id";
    public static final String CONTENT_TYPE = "content_type";
    public static final String METHOD = "method";

    private Param() {}
  }

  public static FirebaseAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  public void logEvent(String name, Bundle params) {
    // Only written to the Android log; the real logEvent queues the event for upload.
    Log.i("Analytics", name + " " + params);
  }
}
