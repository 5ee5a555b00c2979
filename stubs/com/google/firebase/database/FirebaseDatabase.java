// Stand-in for Firebase Realtime Database (not served by the registries here): an in-memory tree
// of values by path.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
  private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

  final Map<String, Object> values = new HashMap<>();

  public static FirebaseDatabase getInstance() {
    return INSTANCE;
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(this, "");
  }
}
