/*
 * Base class that keeps the playback notification and the service's foreground state in step with
 * playback. updatePlaybackNotification reads title, text, image and item id from a PlaybackItem,
 * builds a back-stack content intent, asks the subclass for the notification, posts it and starts
 * or stops foreground mode depending on whether the service is playing or preparing. Artwork loads
 * asynchronously through Picasso and the subclass rebuilds the notification with it. A hidden flag
 * suppresses posting while the last notification is kept so showNotification can put it back;
 * removeNotification drops it.
 */
package tv.wizzard.podcastapp.Player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.RestoreViewManager;
import tv.wizzard.podcastapp.R;

public abstract class PlayerNotificationHelper {
    private static final String TAG = "PlayerNotificationHelper";
    /**
     * Kept in a field because Picasso holds targets only weakly, so an unreferenced target could
     * be collected before the image arrives; it is created once and reused.
     */
    private Target loadTarget;
    private Notification mNotification;
    /**
     * While true, new and updated notifications are built and stored but not posted.
     */
    private Boolean mNotificationHidden = false;

    protected final PlayerNotificationCallbacks mCallback;
    protected MediaPlayerService mService;

    /**
     * Implemented by the player; the subclasses call these when the user acts on the notification
     * or media controls.
     */
    public interface PlayerNotificationCallbacks {
        void play();
        void skipToNext();
        void stop();
        void skipToPrevious();
    }

    public PlayerNotificationHelper(MediaPlayerService service, PlayerNotificationCallbacks callback) {
        mCallback = callback;
        mService = service;
    }

    /**
     * Does nothing when playbackItem is null or its item id is 0, or when no back stack can be
     * built. Any exception is logged instead of thrown, so notification errors don't stop
     * playback.
     */
    public void updatePlaybackNotification(String action, PlaybackItem playbackItem, boolean addSnooze) {

        String notificationImageUrl;
        String notificationText;
        String notificationTitle;
        long notificationItemId;

        try {

            if (playbackItem != null) {
                notificationItemId = playbackItem.getAssociatedItemId();
                notificationTitle = playbackItem.getTitle();
                notificationText = playbackItem.getText();
                notificationImageUrl = playbackItem.getStringImageUrl();
            } else {
                return;
            }

            if (notificationItemId != 0) {
                ListDescriptor listDescriptor = playbackItem.getListDescriptor();
                // The content intent reopens the episode's detail view with its list as the back
                // stack.
                TaskStackBuilder stackBuilder = RestoreViewManager.get().buildBackStackFromList(listDescriptor, notificationItemId);
                if (stackBuilder != null) {
                    PendingIntent detailPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification = buildNotification(detailPendingIntent, action, notificationItemId, notificationTitle, notificationText, notificationImageUrl, addSnooze);

                    if (!mNotificationHidden && mNotification != null) {
                        ((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.integer.libsyn_playback_notification_id, mNotification);
                        // Foreground only while playing or preparing; otherwise
                        // stopForeground(false) leaves the notification shown but lets the system
                        // stop the service.
                        if (mService.isPlaying() || mService.isPreparing()) {
                            mService.startForeground(R.integer.libsyn_playback_notification_id, mNotification);
                        } else {
                            mService.stopForeground(false);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            Log.e(TAG, "Playback notification not updated", e);
        }
    }

    protected void loadBitmap(String url) {
        // The same target is reused for every load, so a newer load replaces an older pending one.
        if (loadTarget == null) {
            loadTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mNotification = updateNotificationBitmap(bitmap);
                    if (!mNotificationHidden && mNotification != null) {
                        ((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.integer.libsyn_playback_notification_id, mNotification);
                    }
                }

                // The subclass is still told about the failure so it can drop its pending builder;
                // the result is discarded and the notification already shown stays as it is.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    updateNotificationBitmap(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
        }

        // Artwork is scaled to 100 by 100 before it reaches the notification.
        Picasso.with(LibsynApp.getContext()).load(url).resize(100, 100).into(loadTarget);
    }

    /**
     * Unlike hideNotification, this clears the stored notification, so showNotification does
     * nothing until a new one is built.
     */
    public void removeNotification() {
        mService.stopForeground(true);
        ((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.integer.libsyn_playback_notification_id);
        mNotification = null;
        notificationCancelled();
    }

    /**
     * Keeps the stored notification, so showNotification can repost it.
     */
    public void hideNotification() {
        mService.stopForeground(true);
        ((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.integer.libsyn_playback_notification_id);
        mNotificationHidden = true;
        notificationCancelled();
    }

    /**
     * Restores a hidden notification and the matching foreground state; does nothing after
     * removeNotification.
     */
    public void showNotification() {
        if (mNotification != null) {
            ((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.integer.libsyn_playback_notification_id, mNotification);
            mNotificationHidden = false;
            if (mService.isPlaying() || mService.isPreparing()) {
                mService.startForeground(R.integer.libsyn_playback_notification_id, mNotification);
            } else {
                mService.stopForeground(false);
            }
            notificationShown();
        }
    }

    /**
     * Frees what the helper holds once its service is destroyed.
     */
    public void release() {
    }

    /**
     * Returns the notification to post, or null to post nothing; may keep state and call
     * loadBitmap for later artwork.
     */
    protected abstract Notification buildNotification(PendingIntent pi, String action, long id, String notificationTitle, String notificationText, String notificationImageUrl, boolean addSnooze);
    protected abstract void handleAction(String action);
    protected abstract Notification updateNotificationBitmap(Bitmap bitmap);
    protected abstract void notificationCancelled();
    protected abstract void notificationShown();
}
