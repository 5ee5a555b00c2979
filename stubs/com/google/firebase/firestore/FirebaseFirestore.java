// Stand-in for Cloud Firestore (not served by the registries here): an in-memory document store,
// documents by path, with snapshot listeners that hear every change on the main thread. It does not
// answer study requests: that is the service's backend, which is not rebuilt.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
  private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

  private final Map<String, Map<String, Object>> documents = new HashMap<>();
  private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

  public static FirebaseFirestore getInstance() {
    return INSTANCE;
  }

  public CollectionReference collection(String path) {
    return new CollectionReference(this, path);
  }

  synchronized void write(String path, Map<String, Object> data, boolean merge) {
    Map<String, Object> old = documents.get(path);
    // A merge keeps old top-level fields but replaces a nested map whole, where real Firestore
    // merges nested fields too.
    Map<String, Object> document = new HashMap<>(merge && old != null ? old : new HashMap<>());
    for (Map.Entry<String, Object> field : data.entrySet()) {
      Object value = field.getValue();
      if (value instanceof FieldValue.Increment) {
        Object current = document.get(field.getKey());
        long base = current instanceof Number ? ((Number) current).longValue() : 0;
        // The sum is always a long: a stored 1.5 plus increment(1) gives 2 here, but 2.5 in real
        // Firestore.
        value = base + ((FieldValue.Increment) value).delta;
      }
      document.put(field.getKey(), value);
    }
    documents.put(path, document);
    for (EventListener<DocumentSnapshot> listener : listeners.getOrDefault(path, new ArrayList<>())) {
      deliver(path, listener);
    }
  }

  synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
    listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
    deliver(path, listener);
    return () -> remove(path, listener);
  }

  private synchronized void remove(String path, EventListener<DocumentSnapshot> listener) {
    listeners.getOrDefault(path, new ArrayList<>()).remove(listener);
  }

  private void deliver(String path, EventListener<DocumentSnapshot> listener) {
    Map<String, Object> data = documents.get(path);
    DocumentSnapshot snapshot = new DocumentSnapshot(data == null ? null : new HashMap<>(data));
    new Handler(Looper.getMainLooper()).post(() -> {
      if (listeners.getOrDefault(path, new ArrayList<>()).contains(listener)) {
        listener.onEvent(snapshot, null);
      }
    });
  }
}
