package tv.wizzard.podcastapp.Player;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;

// SKELETON: real behaviour to be written.
public class PlayerNotificationLegacyHelper extends PlayerNotificationHelper {
    public PlayerNotificationLegacyHelper(MediaPlayerService service, PlayerNotificationCallbacks callback) {
        super(service, callback);
    }

    @Override
    protected Notification buildNotification(PendingIntent pi, String action, long id, String notificationTitle, String notificationText, String notificationImageUrl, boolean addSnooze) {
        return null;
    }

    @Override
    protected void handleAction(String action) {
    }

    @Override
    protected Notification updateNotificationBitmap(Bitmap bitmap) {
        return null;
    }

    @Override
    protected void notificationCancelled() {
    }

    @Override
    protected void notificationShown() {
    }
}
