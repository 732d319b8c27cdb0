// Stand-in for com.google.firebase.messaging.FcmTokenHelper, which the served firebase-messaging
// lacks: hands on to FirebaseMessaging of the given app for its registration token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public final class FcmTokenHelper {
    private FcmTokenHelper() {
    }

    public static Task<String> getToken(FirebaseApp app) {
        return app.get(FirebaseMessaging.class).getToken();
    }
}
