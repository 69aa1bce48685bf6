/*
 * Wraps playlist access through PodcastAppDatabaseHelper behind a lazily created singleton. Each
 * show has two automatic playlists, one of starred items and one of downloaded items, which are
 * looked up by dest id, created when missing and then re-evaluated with determinePlaylist.
 * Re-evaluating all playlists is debounced: determineAllPlaylists schedules a run one second ahead
 * and cancels any pending one, and each run ends by broadcasting DB_PLAYLIST_UPDATED. Removing an
 * item asks for confirmation first, then marks its order record as played, schedules a
 * re-evaluation and broadcasts the item update.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.DB.PlaylistDatabase;
import tv.wizzard.podcastapp.DB.PlaylistOrder;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

public class PlaylistManager {
    private static final String TAG = "PlaylistManager";
    private static PlaylistManager sPlaylistManager;

    /**
     * True while determineAllPlaylistNow runs; while it is set, determineAllPlaylists schedules
     * nothing.
     */
    private boolean mDeterminingPlaylist;
    /**
     * Holds the pending debounce timer; each schedule creates a new Timer after cancelling the
     * previous one.
     */
    private Timer mDelayTimer;

    public static PlaylistManager get() {
        if (sPlaylistManager == null)
            sPlaylistManager = new PlaylistManager();

        return sPlaylistManager;
    }

    private PlaylistManager() {}

    /**
     * The returned value is stored as the id of playlists newly created in createInitialRecords.
     */
    public long updatePlaylist(Playlist playlist) {
        return PodcastAppDatabaseHelper.get().updatePlaylist(playlist);
    }

    /**
     * Returns null when no row matches the id.
     */
    public Playlist getPlaylist(long playlistId) {
        Playlist playlist = null;
        PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylist(playlistId);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            playlist = cursor.getPlaylist();
        cursor.close();
        return playlist;
    }

    /**
     * Synchronized, so the timer thread and direct callers run it one at a time. An exception is
     * logged at info level, and the update broadcast and clearing of the flag still happen
     * afterwards.
     */
    public synchronized void determineAllPlaylistNow() {
        mDeterminingPlaylist = true;
        try {
            PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylists(true);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Playlist playlist = cursor.getPlaylist();
                PodcastAppDatabaseHelper.get().determinePlaylist(playlist);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ee) {
            Log.i(TAG, "" + ee.getLocalizedMessage());
        }

        Bundle extras = new Bundle();
        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED", extras);
        mDeterminingPlaylist = false;
    }

    /**
     * For example, three calls within half a second leave only the last timer, which fires one
     * second after that call. Calls made while a run is in progress are dropped, not queued.
     */
    public void determineAllPlaylists() {
        if (!mDeterminingPlaylist) {
            if (mDelayTimer != null)
                mDelayTimer.cancel();

            mDelayTimer = new Timer();
            mDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    determineAllPlaylistNow();
                }
            }, 1000);
        }
    }

    /**
     * Can be called more than once: each playlist is created only when its query finds none, and
     * both are re-evaluated either way.
     */
    public void createInitialRecords(long showId) {
        // look for starred, if not found, create it
        Playlist playlist = null;
        // The flags (true, false) select the starred playlist and (false, true) the downloaded
        // one, matching getStarredPlaylist and getDownloadedPlaylist.
        PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylist(showId, true, false);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            playlist = cursor.getPlaylist();

        if (playlist == null) {
            playlist = new Playlist();
            playlist.setDestId(showId);
            playlist.setTimeStamp(new Date(System.currentTimeMillis()));
            playlist.setIncludeStarredOnly(true);
            // The id is set from the saved record so that determinePlaylist works on the stored
            // playlist.
            playlist.setId(updatePlaylist(playlist));
        }
        cursor.close();

        PodcastAppDatabaseHelper.get().determinePlaylist(playlist);

        // look for downloaded, if not found, create it
        playlist = null;
        cursor = PodcastAppDatabaseHelper.get().queryPlaylist(showId, false, true);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            playlist = cursor.getPlaylist();

        if (playlist == null) {
            playlist = new Playlist();
            playlist.setDestId(showId);
            playlist.setTimeStamp(new Date(System.currentTimeMillis()));
            playlist.setIncludeDownloadedOnly(true);
            playlist.setId(updatePlaylist(playlist));
        }
        cursor.close();

        PodcastAppDatabaseHelper.get().determinePlaylist(playlist);
    }

    public Playlist getStarredPlaylist(long destId) {
        Playlist playlist = null;
        PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylist(destId, true, false);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            playlist = cursor.getPlaylist();
        cursor.close();
        return playlist;
    }

    public Playlist getDownloadedPlaylist(long destId) {
        Playlist playlist = null;
        PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylist(destId, false, true);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            playlist = cursor.getPlaylist();
        cursor.close();
        return playlist;
    }

    /**
     * Does nothing when the show has no starred playlist; the downloaded variant below behaves the
     * same way.
     */
    public void removeShowStarredPlaylist(long destId) {
        Playlist playlist = getStarredPlaylist(destId);
        if (playlist != null)
            PodcastAppDatabaseHelper.get().removePlaylist(playlist.getId());
    }

    public void removeShowDownloadedPlaylist(long destId) {
        Playlist playlist = getDownloadedPlaylist(destId);
        if (playlist != null)
            PodcastAppDatabaseHelper.get().removePlaylist(playlist.getId());
    }

    /**
     * Returns the raw cursor, which the caller must close.
     */
    public Cursor queryPlaylists() {
        return PodcastAppDatabaseHelper.get().queryPlaylists(false);
    }

    public int queryMaxPlaylistOrder() {
        return PodcastAppDatabaseHelper.get().queryMaxPlaylistOrder();
    }

    public void removePlaylist(long playlistId) {
        PodcastAppDatabaseHelper.get().removePlaylist(playlistId);
    }

    /**
     * Only shows a dialog; the work happens on "Yes". The item is taken out by marking its order
     * record as played and setting its order to 0, not by deleting the record.
     */
    public void removeFromPlaylist(Context context, final Item item, final long playlistId) {
        new AlertDialog.Builder(context)
                .setTitle("Remove from playlist")
                .setMessage("Are you sure you want to remove \"" + item.getTitle() + "\"" + " from playlist?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PlaylistOrder playlistOrder = PlaylistOrderManager.get().getPlaylistOrderByItemIdAndList(
                                item.getItemId(),
                                playlistId);
                        playlistOrder.setPlayed(true);
                        PlaylistOrderManager.get().updatePlaylistOrder(playlistOrder);

                        // Re-evaluation runs at least one second later, so the order change on the
                        // next line is saved before it.
                        PlaylistManager.get().determineAllPlaylists();
                        PlaylistOrderManager.get().setOrderForEpisode(playlistId, item.getItemId(), 0);

                        Bundle extras = new Bundle();
                        extras.putLong("itemId", item.getItemId());
                        // Listeners receive the item id of the changed episode.
                        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", extras);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // "No" only dismisses the dialog and changes nothing.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

}
