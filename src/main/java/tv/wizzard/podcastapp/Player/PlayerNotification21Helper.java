/*
 * Media notification and MediaSession support for API 21 and later. The constructor creates an
 * active MediaSession and a MediaController bound to its token. handleAction turns intent actions
 * into transport-control calls, which come back through the session callback to the shared
 * PlayerNotificationCallbacks. buildNotification creates a MediaStyle notification whose buttons
 * depend on whether the main action is play or pause, and publishes title and album metadata to
 * the session. When an image URL is given it keeps the builder so updateNotificationBitmap can
 * rebuild the notification with the loaded artwork.
 */
package tv.wizzard.podcastapp.Player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.util.Log;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

@TargetApi(21)
public class PlayerNotification21Helper extends PlayerNotificationHelper {
    private static final String TAG = "PlayerNotification21Helper";
    /**
     * Text and title from the latest buildNotification, reused when artwork arrives later to
     * rebuild the session metadata.
     */
    private String mText;
    private String mTitle;
    /**
     * Pending builder waiting for artwork; non-null only between a buildNotification with an image
     * URL and the next updateNotificationBitmap.
     */
    private Notification.Builder mNotificationBuilder;

    private MediaSession mSession;
    /**
     * Controller on this helper's own session, so handleAction goes through the same callback path
     * as media buttons and other controllers.
     */
    private MediaController mController;

    public PlayerNotification21Helper(MediaPlayerService service, PlayerNotificationCallbacks callback) {
        super(service, callback);
        mSession = new MediaSession(mService.getApplicationContext(), "simple player session");
        mController = new MediaController(mService.getApplicationContext(), mSession.getSessionToken());
        // Session callbacks forward each transport command to the player callbacks; a session
        // pause is handled as a stop.
        mSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPause() {
                super.onPause();
                Log.i(TAG, "onPause");
                mCallback.stop();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                Log.e("MediaPlayerService", "onPlay");
                mCallback.play();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Log.e("MediaPlayerService", "onSkipToNext");
                mCallback.skipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                mCallback.skipToPrevious();
            }
        });

        // Lets the session receive media-button and transport-control events, and setActive makes
        // it eligible to get them.
        mSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
        mSession.setActive(true);

        // The state advertises only the actions the player supports, so controllers offer just
        // play, pause, next and previous.
        PlaybackState state = new PlaybackState.Builder()
                .setActions(
                        PlaybackState.ACTION_PAUSE |
                                PlaybackState.ACTION_PLAY |
                                PlaybackState.ACTION_SKIP_TO_NEXT |
                                PlaybackState.ACTION_SKIP_TO_PREVIOUS
                )
                .build();
        mSession.setPlaybackState(state);
    }

    /**
     * action is what the main button will do: PLAY means playback is stopped and the button offers
     * play, STOP means it is playing and the button offers pause.
     */
    @Override
    protected Notification buildNotification(PendingIntent pi, String action, long itemId, String title, String text, String imageUrl, boolean addSnooze) {
        mText = text;
        mTitle = title;

        Notification.MediaStyle style = new Notification.MediaStyle();
        Notification.Builder builder = new Notification.Builder(mService);

        builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_icon_audio)
                .setContentTitle(title)
                .setStyle(style)
                .setContentText(text);

        // While playing (main action STOP) the notification is ongoing and can't be swiped away;
        // when stopped it can be dismissed.
        if (action.equalsIgnoreCase("tv.wizzard.podcastapp.PLAY")) {
            builder.setOngoing(false);
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastapp.STOP")) {
            builder.setOngoing(true);
        }

        // Next and previous are only built for the STOP action, so both are present or both are
        // null.
        Notification.Action nextAction = generateNextAction(action);
        Notification.Action prevAction = generatePrevAction(action);

        if (nextAction != null && prevAction != null) {
            builder.addAction(prevAction);
            builder.addAction(generateAction(action));
            builder.addAction(nextAction);
            // Compact view indices refer to the order the actions were added: 0 previous, 1
            // play/pause, 2 next; snooze is added later and stays out of the compact view.
            style.setShowActionsInCompactView(0, 1, 2);
        } else {
            builder.addAction(generateAction(action));
            style.setShowActionsInCompactView(0);
        }

        if (addSnooze) {
            builder.addAction(generateSnoozeAction());
        }

        // Reset on every build so a builder from an earlier notification is never reused.
        mNotificationBuilder = null;
        if (!Utils.empty(imageUrl)) {
            mNotificationBuilder = builder;
            loadBitmap(imageUrl);
        }

        // Metadata starts with the launcher icon as artwork; updateNotificationBitmap replaces it
        // once real artwork loads. The episode text is the metadata title and the list title is
        // the album.
        if (mText != null) {
            Bitmap image = BitmapFactory.decodeResource(LibsynApp.getContext().getResources(), R.drawable.ic_launcher);
            builder.setLargeIcon(image);
            MediaMetadata metadata = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, mText)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, mTitle)
                    .putBitmap(MediaMetadata.METADATA_KEY_ART, image)
                    .build();

            mSession.setMetadata(metadata);
        }
        return builder.build();
    }

    @Override
    protected void notificationCancelled() {

    }

    @Override
    protected void notificationShown() {

    }

    /**
     * The session must be released when the service ends, so it stops receiving media buttons.
     */
    @Override
    public void release() {
        mSession.release();
    }

    /**
     * The action strings match those set by generateAction, generateNextAction and
     * generatePrevAction; anything else is ignored.
     */
    @Override
    protected void handleAction(String action) {
        if (action.equalsIgnoreCase("tv.wizzard.podcastapp.STOP")) {
            mController.getTransportControls().pause();
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastapp.PLAY")) {
            mController.getTransportControls().play();
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastap.NEXT")) {
            mController.getTransportControls().skipToNext();
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastap.PREV")) {
            mController.getTransportControls().skipToPrevious();
        }
    }

    /**
     * Returns null when no builder is pending or the bitmap is null, and the caller then does not
     * repost.
     */
    @Override
    protected Notification updateNotificationBitmap(Bitmap bitmap) {
        Notification notification = null;
        if (!Utils.empty(mNotificationBuilder)) {
            if (bitmap != null) {
                mNotificationBuilder.setLargeIcon(bitmap);
                notification = mNotificationBuilder.build();

                if (mText != null) {
                    MediaMetadata metadata = new MediaMetadata.Builder()
                            .putString(MediaMetadata.METADATA_KEY_TITLE, mText)
                            .putString(MediaMetadata.METADATA_KEY_ALBUM, mTitle)
                            .putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap)
                            .build();

                    mSession.setMetadata(metadata);
                }
            }

            // Cleared in every case, so one load is applied at most once and a failed load drops
            // the pending builder.
            mNotificationBuilder = null;
        }
        return notification;
    }

    /**
     * Generate a snooze action that stops playback.
     */
    private Notification.Action generateSnoozeAction() {
        Intent intent = new Intent(LibsynApp.getContext(), MediaPlayerService.class);
        intent.setAction("tv.wizzard.podcastapp.STOP");
        intent.putExtra("libsyn_snooze_invoked", true);
        // Request code 2 keeps this PendingIntent apart from the play/pause one, which uses
        // request code 1 and the same STOP action; extras don't make PendingIntents distinct, so
        // with the same request code the existing intent without the snooze extra would be reused.
        PendingIntent pendingIntent = PendingIntent.getService(LibsynApp.getContext(), 2, intent, 0);
        return new Notification.Action.Builder(R.drawable.ic_alarm_snooze, "Snooze", pendingIntent).build();
    }

    /**
     * Returns a Play button for PLAY and a Pause button for STOP; any other action gives null.
     */
    private Notification.Action generateAction(String action) {
        Intent intent = new Intent(LibsynApp.getContext(), MediaPlayerService.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(LibsynApp.getContext(), 1, intent, 0);

        if (action.equalsIgnoreCase("tv.wizzard.podcastapp.PLAY")) {
            return new Notification.Action.Builder(R.drawable.ic_media_play, "Play", pendingIntent).build();
        } else if (action.equalsIgnoreCase("tv.wizzard.podcastapp.STOP")) {
            return new Notification.Action.Builder(R.drawable.ic_media_pause, "Pause", pendingIntent).build();
        }

        return null;
    }

    /**
     * The icon comes from SkipManager; the button exists only while playing.
     */
    private Notification.Action generateNextAction(String action) {
        Intent intent = new Intent(LibsynApp.getContext(), MediaPlayerService.class);
        intent.setAction("tv.wizzard.podcastap.NEXT");
        PendingIntent pendingIntent = PendingIntent.getService(LibsynApp.getContext(), 1, intent, 0);

        if (action.equalsIgnoreCase("tv.wizzard.podcastapp.STOP")) {
            return new Notification.Action.Builder(SkipManager.get().getAheadImageResource(), "Next", pendingIntent).build();
        }

        return null;
    }

    private Notification.Action generatePrevAction(String action) {
        Intent intent = new Intent(LibsynApp.getContext(), MediaPlayerService.class);
        intent.setAction("tv.wizzard.podcastap.PREV");
        PendingIntent pendingIntent = PendingIntent.getService(LibsynApp.getContext(), 1, intent, 0);

        if (action.equalsIgnoreCase("tv.wizzard.podcastapp.STOP")) {
            return new Notification.Action.Builder(SkipManager.get().getBackImageResource(), "Previous", pendingIntent).build();
        }

        return null;
    }
}
