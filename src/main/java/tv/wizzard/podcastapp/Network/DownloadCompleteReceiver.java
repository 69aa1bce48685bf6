/*
 * Receives the DownloadManager completion broadcast, hands the finished download's ID to
 * DownloadsManager, then logs the intent's action.
 */
package tv.wizzard.podcastapp.Network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tv.wizzard.podcastapp.Managers.DownloadsManager;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadCompleteReciever";

    /**
     * If the intent carries no download ID extra, 0 is passed to DownloadsManager as the ID.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // get the ID of the download that completed
        DownloadsManager.get().downloadCompleted(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));

        Log.i(TAG, "Received broadcast intent: " + intent.getAction());
    }
}
