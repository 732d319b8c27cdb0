// Stand-in for Firebase Authentication's FirebaseAuth (a sign-in service, not available here).
// Anonymous sign-in makes a local anonymous user for the app; nothing is sent anywhere.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Memory only: after a restart anonymous sign-in makes a new uid, while the SDK keeps its user
     * across restarts.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), name -> new FirebaseAuth());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = currentUser;
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString(), true);
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }
}
