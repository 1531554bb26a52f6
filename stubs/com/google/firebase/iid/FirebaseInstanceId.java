// Stand-in for the Firebase messaging instance id (a messaging service that can't be had here): one token per install.
// As the service does, it has no token until one is issued: after deleteInstanceId() the next getToken() answers
// null and issues a new one for the calls after it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            return null;
        }
        return token;
    }

    /**
     * Neither blocks nor throws IOException here, unlike Firebase.
     */
    public synchronized void deleteInstanceId() {
        token = null;
    }
}
