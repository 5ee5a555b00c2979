// Stand-in for Firebase Remote Config (not served by the registries here): values from an
// in-memory map, empty until defaults are set.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
  private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

  private final Map<String, Object> values = new HashMap<>();

  public static FirebaseRemoteConfig getInstance() {
    return INSTANCE;
  }

  public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
    values.putAll(defaults);
    return Task.forResult(null);
  }

  public String getString(String key) {
    Object value = values.get(key);
    return value == null ? "" : value.toString();
  }

  public long getLong(String key) {
    try {
      return Long.parseLong(getString(key));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public boolean getBoolean(String key) {
    // Only "true", in any case, counts here; real Remote Config also takes "1", "yes" and "on".
    return Boolean.parseBoolean(getString(key));
  }
}
