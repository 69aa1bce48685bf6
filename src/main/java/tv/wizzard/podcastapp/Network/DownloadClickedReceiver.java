/*
 * Receives the broadcast DownloadManager sends when a user clicks a download's system
 * notification, and forwards the clicked download to DownloadsManager.
 */
package tv.wizzard.podcastapp.Network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tv.wizzard.podcastapp.Managers.DownloadsManager;

public class DownloadClickedReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadClickedReciever";

    @Override
    public void onReceive(Context context, Intent intent) {
        // get the IDs of the downloads whose notification was clicked
        long[] downloadIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);

        // When one notification covers several downloads, only the first ID in the array is
        // handled and the others are ignored.
        if(downloadIds.length > 0) {
            DownloadsManager.get().downloadNotificationClicked(downloadIds[0]);

            // Logged only when an ID was forwarded.
            Log.i(TAG, "Received broadcast intent: " + intent.getAction());
        }
    }
}
