// Stand-in for Cloud Firestore (see FirebaseFirestore): a value worked out by the store on write.
package com.google.firebase.firestore;

public abstract class FieldValue {
  static final class Increment extends FieldValue {
    final long delta;

    Increment(long delta) {
      this.delta = delta;
    }
  }

  public static FieldValue increment(long delta) {
    return new Increment(delta);
  }
}
