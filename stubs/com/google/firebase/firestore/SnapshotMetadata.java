// Stand-in for Cloud Firestore (see FirebaseFirestore): where a snapshot came from. The in-memory
// store plays the server itself and keeps no local cache, so no snapshot comes from one.
package com.google.firebase.firestore;

public class SnapshotMetadata {
  public boolean isFromCache() {
    return false;
  }
}
