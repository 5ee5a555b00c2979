// Stand-in for Cloud Firestore (see FirebaseFirestore): a document as it was when read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
  private final Map<String, Object> data;

  DocumentSnapshot(Map<String, Object> data) {
    this.data = data;
  }

  public boolean exists() {
    return data != null;
  }

  public SnapshotMetadata getMetadata() {
    return new SnapshotMetadata();
  }

  public Map<String, Object> getData() {
    return data;
  }

  public Object get(String field) {
    return data == null ? null : data.get(field);
  }

  public String getString(String field) {
    Object value = get(field);
    // A field that is not a String gives null here; real Firestore throws instead.
    return value instanceof String ? (String) value : null;
  }
}
