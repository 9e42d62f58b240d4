// Stand-in for Google's push-token service, which can't be reached here. It hands out a token
// made for this install; no push message is ever delivered.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** A finished, successful task carrying this install's token. */
    public Task<String> getToken() {
        return new Task<String>(token);
    }
}
