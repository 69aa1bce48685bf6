package tv.wizzard.podcastapp.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import tv.wizzard.podcastapp.Managers.SNSManager;

/**
 * Receives Firebase instance ID refreshes so the push registration manager always holds the
 * current device token.
 */
public class LibsynFirebase extends FirebaseInstanceIdService {
    private static final String TAG = "LibsynFirebase";


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token may be null if no token is available yet; it is still passed on unchanged.
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Hand the new token to the push registration manager.
        SNSManager.get().setRegistrationToken(refreshedToken);
    }
}
