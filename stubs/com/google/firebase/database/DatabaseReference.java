// Stand-in for Firebase Realtime Database (see FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class DatabaseReference {
  private final FirebaseDatabase database;
  private final String path;

  DatabaseReference(FirebaseDatabase database, String path) {
    this.database = database;
    this.path = path;
  }

  public DatabaseReference child(String name) {
    return new DatabaseReference(database, path + "/" + name);
  }

  public Task<Void> setValue(Object value) {
    // Values are kept by exact path, so reading a parent gives null here, not its children as in
    // Firebase.
    database.values.put(path, value);
    return Task.forResult(null);
  }

  /** Hears once, on the main thread, what is stored here (null when nothing is). */
  public void addListenerForSingleValueEvent(ValueEventListener listener) {
    DataSnapshot snapshot = new DataSnapshot(database.values.get(path));
    new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
  }
}
