/*
 * Describes one playable thing: a primary episode, a bonus, or some other URI, tied to an item id
 * and the list it came from. When playback starts it records the list and item in preferences,
 * marks the episode as playing in the database, and periodically writes the player's progress back
 * and broadcasts DB_ITEM_UPDATED; playbackStopped ends those updates. getStartPos chooses where
 * playback resumes from the stored progress, and getNextPlaybackItem walks the same list to build
 * the neighbouring playable episode. playbackStarted must precede playbackStopped for the periodic
 * updates to exist.
 */
package tv.wizzard.podcastapp.Player;

import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.CarModeFragment;

public class PlaybackItem {
    private static final String TAG = "PlaybackItem";
    private final boolean mIsAudio;
    /**
     * Only TYPE_PRIMARY items take part in progress tracking and next/previous navigation;
     * TYPE_OTHER items are also compared by URI in equals.
     */
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_BONUS = 2;
    public static final int TYPE_OTHER = 3;
    private final int mType;
    private Uri mUri;
    /**
     * Database item id; 0 means no associated item, which turns off progress saving, the
     * is_playing flag and the item lookups in getStartPos.
     */
    private long mAssociatedItemId;
    private String mTitle;
    private String mText;
    private String mStringImageUrl;
    /**
     * Created in playbackStarted for primary items and stopped and cleared in playbackStopped.
     */
    private PeriodicHandler mPeriodicHandler;
    private MediaPlayerService mPlayerService;
    /**
     * List the item was started from; it is stored as JSON on playback start and passed to the
     * next item so navigation stays within the same list.
     */
    private ListDescriptor mListDescriptor;

    public PlaybackItem(int type, Uri uri, long associatedItemId, boolean isAudio, String title, String text, String stringImageUrl, ListDescriptor listDescriptor) {
        mTitle = title;
        mText = text;
        mType = type;
        mUri = uri;
        mIsAudio = isAudio;
        mStringImageUrl = stringImageUrl;
        mAssociatedItemId = associatedItemId;
        mListDescriptor = listDescriptor;
    }

    public int getType() {
        return mType;
    }

    public long getAssociatedItemId() {
        return mAssociatedItemId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getStringImageUrl() {
        return mStringImageUrl;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    /**
     * True only when the URI's path names an existing file on this device; a remote URL's path
     * normally will not.
     */
    public boolean isLocalFile() {
        File playback = new File(mUri.getPath());

        return playback.exists();
    }

    /**
     * The last-played preferences are written for every type; the progress handler and the
     * database changes only apply to primary items with a non-zero id and a non-null service.
     */
    public void playbackStarted(MediaPlayerService playerService) {
        mPlayerService = playerService;
        Gson gson = new GsonBuilder().create();
        Utils.saveStringPreference(gson.toJson(mListDescriptor), "LibsynLastPlayedDescriptor");
        Utils.saveLongPreference(mAssociatedItemId, "LibsynLastPlayedItemId");
        if (mType == TYPE_PRIMARY && mAssociatedItemId != 0 && mPlayerService != null) {
            mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
                @Override
                public void onPeriodicUpdate() {
                    // Rechecked on each tick because the periodic callback reads the current field
                    // values.
                    if (mType == TYPE_PRIMARY && mAssociatedItemId != 0 && mPlayerService != null) {
                        ItemManager.get().updateProgressField(mAssociatedItemId, mPlayerService.getProgress());
                        sendItemUpdate();
                    }
                }
            });
            // Each tick saves the player's current progress into the item row and broadcasts the
            // update so views can refresh.
            mPeriodicHandler.startUpdates(500);
            if (mAssociatedItemId != 0 && mType == TYPE_PRIMARY) {
                // Clears the is_playing flag on episodes before setting it on this one, so at most
                // one episode is flagged through this path.
                ItemManager.get().setAllEpisodesUpdated(0, "is_playing", false);
                Item item = ItemManager.get().getItem(mAssociatedItemId);
                item.setIsPlaying(true);
                ItemManager.get().updateItem(item);
            }
        }
    }

    /**
     * Sends the item id so receivers can reload just that row.
     */
    private void sendItemUpdate() {
        if (!Utils.empty(mAssociatedItemId)) {
            Bundle intentBundle = new Bundle();
            intentBundle.putLong("itemId", mAssociatedItemId);
            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", intentBundle);
        }
    }

    public void playbackStopped() {
        if (mPeriodicHandler != null) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
        // A final broadcast after stopping, so listeners see the last saved progress.
        sendItemUpdate();
    }

    /**
     * An override of -1 means "use the stored progress". Example with an associated item: stored
     * last-played 295 and item duration 300 give 300 - 295 = 5, which is under 10, so playback
     * starts at 0; stored 120 gives 120. The player's duration is checked the same way when the
     * stored duration is 0. With no associated item, the result is the override, or 0 when it is
     * -1.
     */
    public int getStartPos(int startPositionOverride, int playerDuration) {
        int startPos, progress, duration;

        startPos = 0;

        if (startPositionOverride != -1) {
            progress = startPositionOverride;
        } else {
            progress = 0;
        }

        // The item's stored duration and progress are only used when there is a database item;
        // getItem's result is used without a null check.
        if (mAssociatedItemId != 0) {
            Item item = ItemManager.get().getItem(mAssociatedItemId);
            duration = item.getDuration();
            if (startPositionOverride == -1) {
                progress = item.getLastPlayed();
            }
            // Restart from the beginning when playback is within 10 units of the end
            if ((duration > 0 && duration - progress < 10) || (playerDuration > 0 && playerDuration - progress < 10)) {
                startPos = 0;
            } else {
                startPos = progress;
            }
        } else {
            startPos = progress;
        }

        return startPos;
    }

    /**
     * Two items are equal when their type and item id match; for TYPE_OTHER the URIs must also
     * match, and since the types must match too, both sides are then TYPE_OTHER.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof PlaybackItem)) {
            return false;
        }

        PlaybackItem lhs = (PlaybackItem) o;

        if (mType == TYPE_OTHER) {
            // Handles two null URIs as equal and avoids calling equals on a null URI.
            if (mUri != lhs.mUri && (mUri == null || !mUri.equals(lhs.mUri))) {
                return false;
            }
        }

        if (mType != lhs.mType || mAssociatedItemId != lhs.mAssociatedItemId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        throw new UnsupportedOperationException();
    }

    public String getText() {
        return mText;
    }

    public boolean isAudio() {
        return mIsAudio;
    }

    /**
     * Only primary items can navigate; every other type returns null. Returns the first row, in
     * the order the query gives, that is unlocked and is audio, or is video while car mode is off,
     * with video also ruled out when onlyPlaythroughAudio is true.
     */
    public PlaybackItem getNextPlaybackItem(boolean forward, boolean onlyPlaythroughAudio) {
        PlaybackItem item = null;

        if (mType == TYPE_PRIMARY) {
            // The query gets the list, the current item and the direction, so ordering and the
            // starting point are decided in ItemManager.
            ItemDatabase.ItemCursor items = ItemManager.get().queryNextItems(mListDescriptor, mAssociatedItemId, forward);
            if (items != null) {
                items.moveToFirst();
                // The loop ends when getItem returns null, which the cursor uses to signal that no
                // row remains.
                for (Item nextItem = items.getItem(); nextItem != null; nextItem = items.getItem()) {
                    if (nextItem.getFileClass().equals("audio") || (!CarModeFragment.CarModeActive && nextItem.getFileClass().equals("video"))) {
                        if (!nextItem.locked()) {
                            if (!onlyPlaythroughAudio || nextItem.getFileClass().equals("audio")) {
                                // The new item keeps this item's title as its title and takes the
                                // episode title as its text, matching how the notification shows
                                // list title and episode title.
                                item = new PlaybackItem(PlaybackItem.TYPE_PRIMARY,
                                        nextItem.getPlaybackUri(),
                                        nextItem.getItemId(),
                                        nextItem.getFileClass().equals("audio"),
                                        mTitle, nextItem.getTitle(),
                                        nextItem.getThumb(),
                                        mListDescriptor);
                                // Closed before the early return, because the close after the loop
                                // is skipped on this path.
                                items.close();
                                return item;
                            }
                        }
                    }
                    items.moveToNext();
                }
                items.close();
            }
        }

        return item;
    }

    public ListDescriptor getListDescriptor() {
        return mListDescriptor;
    }
}
