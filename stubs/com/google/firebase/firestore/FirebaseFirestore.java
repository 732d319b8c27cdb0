// Stand-in for Cloud Firestore's FirebaseFirestore (Firebase's server, not available here). With
// no server there is no stored document, so a document read finds none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseFirestore {
    private static final Map<String, FirebaseFirestore> INSTANCES = new ConcurrentHashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), name -> new FirebaseFirestore());
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    public static class CollectionReference {
        private final String path;

        CollectionReference(String path) {
            this.path = path;
        }

        public DocumentReference document(String documentPath) {
            return new DocumentReference(path + "/" + documentPath);
        }
    }

    public static class DocumentReference {
        private final String path;

        DocumentReference(String path) {
            this.path = path;
        }

        /**
         * Completes at once with a snapshot holding no data, so each getString gives null; real
         * Firestore reads the stored document from its server or cache.
         */
        public Task<DocumentSnapshot> get() {
            return Tasks.forResult(new DocumentSnapshot(path, null));
        }
    }
}
