// Stand-in for Firebase Realtime Database (see FirebaseDatabase).
package com.google.firebase.database;

import java.lang.invoke.MethodType;

public class DataSnapshot {
  private final Object value;

  DataSnapshot(Object value) {
    this.value = value;
  }

  /** The value as the type asked (a primitive type stands for its wrapper), or null. */
  @SuppressWarnings("unchecked")
  public <T> T getValue(Class<T> type) {
    Class<?> wrapper = MethodType.methodType(type).wrap().returnType();
    // There is no conversion here, unlike Firebase: an Integer read as Long gives null.
    return wrapper.isInstance(value) ? (T) value : null;
  }
}
