// Stand-in for Google Play services tasks (not served by the registries here): a task that has
// already succeeded, whose success listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
  private final T result;

  private Task(T result) {
    this.result = result;
  }

  /**
   * The real library has this as Tasks.forResult, and its Task is abstract.
   */
  public static <T> Task<T> forResult(T result) {
    return new Task<>(result);
  }

  public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
    return this;
  }

  /** The task has succeeded, so the listener is never called. */
  public Task<T> addOnFailureListener(OnFailureListener listener) {
    return this;
  }
}
