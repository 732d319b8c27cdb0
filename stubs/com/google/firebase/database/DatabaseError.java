// Stand-in for Firebase Realtime Database's DatabaseError (Firebase's server, not available here).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
