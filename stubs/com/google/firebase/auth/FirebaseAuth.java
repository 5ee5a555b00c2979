// Stand-in for Firebase Authentication (not served by the registries here; sign-in is not
// rebuilt): nobody is signed in until an anonymous sign-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();

  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public Task<AuthResult> signInAnonymously() {
    // The user is set at once, unlike the real sign-in, which waits for the server.
    currentUser = new FirebaseUser(UUID.randomUUID().toString());
    return Task.forResult(new AuthResult(currentUser));
  }

  public void signOut() {
    currentUser = null;
  }
}
