// Stand-in for Cloud Firestore (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {
  private final FirebaseFirestore firestore;
  private final String path;

  DocumentReference(FirebaseFirestore firestore, String path) {
    this.firestore = firestore;
    this.path = path;
  }

  public CollectionReference collection(String id) {
    return new CollectionReference(firestore, path + "/" + id);
  }

  /**
   * Writes at once and returns a finished task; the real one completes later.
   */
  public Task<Void> set(Map<String, Object> data) {
    firestore.write(path, data, false);
    return Task.forResult(null);
  }

  public Task<Void> set(Map<String, Object> data, SetOptions options) {
    firestore.write(path, data, options.merge);
    return Task.forResult(null);
  }

  public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
    return firestore.listen(path, listener);
  }
}
