package tv.wizzard.podcastapp.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import tv.wizzard.podcastapp.Manifest;

/**
 * Sends the app's own broadcasts with the PRIVATE permission, which every receiver is registered
 * with.
 */
public class LibsynBroadcast {
    private Context mContext;

    public LibsynBroadcast(Context context) {
        mContext = context;
    }

    public void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    public void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        mContext.sendBroadcast(intent, Manifest.permission.PRIVATE);
    }
}
