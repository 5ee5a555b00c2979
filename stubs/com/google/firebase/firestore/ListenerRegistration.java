// Stand-in for Cloud Firestore (see FirebaseFirestore).
package com.google.firebase.firestore;

public interface ListenerRegistration {
  void remove();
}
