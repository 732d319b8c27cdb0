// Stand-in for Firebase Realtime Database's ValueEventListener (Firebase's server, not available here).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
