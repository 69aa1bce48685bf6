/*
 * Builds the player notification for older platforms and turns its button actions back into calls
 * on the callback. The action argument picks the layout: PLAY gives a dismissable notification
 * with a Play button, and STOP gives an ongoing one with Previous, Pause and Next. Each button is
 * a PendingIntent that starts MediaPlayerService with an action string, and handleAction maps
 * those strings to stop, play, skipToNext or skipToPrevious on mCallback. When an image url is
 * given, the builder is kept and loadBitmap is started, so updateNotificationBitmap can later
 * rebuild the same notification with the loaded picture.
 */
package tv.wizzard.podcastapp.Player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Notification handling below API 21, with no media session: the notification's actions and the
 * media buttons (through LegacyMediaButtonReceiver) call the service's callbacks directly.
 */
public class PlayerNotificationLegacyHelper extends PlayerNotificationHelper {
    private static final String TAG = "PlayerNotificationLegacyHelper";
    /**
     * Builder of the latest notification still waiting for its image; null when none is waiting.
     */
    private NotificationCompat.Builder mNotificationBuilder;

    public PlayerNotificationLegacyHelper(MediaPlayerService service, PlayerNotificationCallbacks callback) {
        super(service, callback);
        // Media buttons reach LegacyMediaButtonReceiver, which sends their actions to the service.
        AudioManager audioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(mService, LegacyMediaButtonReceiver.class));
    }

    @Override
    protected Notification buildNotification(PendingIntent pi, String action, long id, String notificationTitle, String notificationText, String notificationImageUrl, boolean addSnooze) {
        // A fresh builder on each call, so buttons from an earlier state are never carried over.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService);

        builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_icon_audio)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setLargeIcon(BitmapFactory.decodeResource(LibsynApp.getContext().getResources(), R.drawable.ic_launcher));

        // While paused the notification can be dismissed; while playing it is ongoing, with
        // previous and next around pause.
        if (action.equalsIgnoreCase("tv.wizzard.podcastapp.PLAY")) {
            builder.setOngoing(false);
            // The Play button carries the PLAY action, which handleAction turns into play().
            builder.addAction(R.drawable.ic_media_play, "Play", servicePendingIntent(1, action, false));
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastapp.STOP")) {
            builder.setOngoing(true);
            // All three buttons use request code 1, but their actions differ, so each gets its own
            // PendingIntent.
            builder.addAction(SkipManager.get().getBackImageResource(), "Previous", servicePendingIntent(1, "tv.wizzard.podcastap.PREV", false));
            // Pause carries the STOP action, which handleAction turns into stop().
            builder.addAction(R.drawable.ic_media_pause, "Pause", servicePendingIntent(1, action, false));
            builder.addAction(SkipManager.get().getAheadImageResource(), "Next", servicePendingIntent(1, "tv.wizzard.podcastap.NEXT", false));
        }

        if (addSnooze) {
            // Request code 2 keeps it apart from the pause intent, which has the same action.
            builder.addAction(R.drawable.ic_alarm_snooze, "Snooze", servicePendingIntent(2, "tv.wizzard.podcastapp.STOP", true));
        }

        // Cleared on every build, so a notification without an image leaves no builder behind for
        // a bitmap loaded for an earlier one.
        mNotificationBuilder = null;
        if (!Utils.empty(notificationImageUrl)) {
            mNotificationBuilder = builder;
            // The notification returned below shows the launcher icon until the bitmap arrives
            // through updateNotificationBitmap.
            loadBitmap(notificationImageUrl);
        }
        return builder.build();
    }

    private PendingIntent servicePendingIntent(int requestCode, String action, boolean snooze) {
        Intent intent = new Intent(LibsynApp.getContext(), MediaPlayerService.class);
        intent.setAction(action);
        if (snooze) {
            intent.putExtra("libsyn_snooze_invoked", true);
        }
        // With flags 0, an existing PendingIntent for an equal intent and the same request code is
        // reused; extras do not count toward that equality.
        return PendingIntent.getService(LibsynApp.getContext(), requestCode, intent, 0);
    }

    @Override
    protected void handleAction(String action) {
        // Matching ignores case, and any other action does nothing.
        if (action.equalsIgnoreCase("tv.wizzard.podcastapp.STOP")) {
            mCallback.stop();
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastapp.PLAY")) {
            mCallback.play();
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastap.NEXT")) {
            mCallback.skipToNext();
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastap.PREV")) {
            mCallback.skipToPrevious();
        }
    }

    @Override
    protected Notification updateNotificationBitmap(Bitmap bitmap) {
        Notification notification = null;
        // Used once, so a late bitmap from an older load cannot rebuild a newer notification.
        if (mNotificationBuilder != null) {
            // A null bitmap from a failed load gives a null result but still clears the builder,
            // so the notification keeps the launcher icon.
            if (bitmap != null) {
                mNotificationBuilder.setLargeIcon(bitmap);
                notification = mNotificationBuilder.build();
            }
            mNotificationBuilder = null;
        }
        return notification;
    }

    @Override
    protected void notificationCancelled() {
    }

    @Override
    protected void notificationShown() {
    }
}
