// Stand-in for Firebase Realtime Database (see FirebaseDatabase).
package com.google.firebase.database;

public class DatabaseError {}
