/*
 * Turns incoming push messages into local notifications through AlertNotificationHelper. Only
 * messages that carry a notification part are handled, so data-only messages produce nothing. The
 * data payload picks the form. A "url" entry wins over an "item_id" entry, and a payload with
 * neither shows nothing. A message with no data shows a plain title-and-body notification.
 */
package tv.wizzard.podcastapp.Firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import tv.wizzard.podcastapp.Network.AlertNotificationHelper;
import tv.wizzard.podcastapp.Utils.Utils;

public class LibsynMessageService extends FirebaseMessagingService {
    private static final String TAG = "LibsynFirebase";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AlertNotificationHelper alertHelper = new AlertNotificationHelper();

        if (remoteMessage.getNotification() != null) {

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                Map<String, String> data = remoteMessage.getData();
                // Checked before item_id, so a payload holding both keys becomes a URL
                // notification.
                if (!Utils.empty(data) && data.containsKey("url")) {
                    String url = data.get("url");
                    Log.d(TAG, "URL is " + url);
                    alertHelper.createNotification(url, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
                } else if (!Utils.empty(data) && data.containsKey("item_id")) {
                    String itemId = data.get("item_id");
                    Log.d(TAG, "item id is " + itemId);
                    // The item_id value must parse as a decimal long.
                    alertHelper.createNotification(Long.parseLong(itemId), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
                }
            } else {
                alertHelper.createNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }
        }
    }
}
