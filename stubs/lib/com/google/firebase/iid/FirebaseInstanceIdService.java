// Stand-in for firebase-iid's FirebaseInstanceIdService, which later releases dropped.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

/**
 * Calls onTokenRefresh() on a worker thread for each com.google.firebase.INSTANCE_ID_EVENT intent
 * it is started with.
 */
public class FirebaseInstanceIdService extends IntentService {
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    /**
     * The instance id token has changed; FirebaseInstanceId gives the new one.
     */
    public void onTokenRefresh() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
    }
}
