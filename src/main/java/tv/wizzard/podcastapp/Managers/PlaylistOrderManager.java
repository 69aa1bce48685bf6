/*
 * Gives access to playlist-order rows through one lazily created instance. Each method forwards to
 * PodcastAppDatabaseHelper. The two lookups turn the returned cursor into a single PlaylistOrder,
 * or into null when the query matched no row.
 */
package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.DB.PlaylistOrder;
import tv.wizzard.podcastapp.DB.PlaylistOrderDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class PlaylistOrderManager {

    private static PlaylistOrderManager sPlaylistOrderManager;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PlaylistOrderManager get() {
        if (sPlaylistOrderManager == null) {
            sPlaylistOrderManager = new PlaylistOrderManager();
        }
        return sPlaylistOrderManager;
    }

    private PlaylistOrderManager() {
    }

    public long updatePlaylistOrder(PlaylistOrder playlistOrder) {
        return PodcastAppDatabaseHelper.get().updatePlaylistOrder(playlistOrder);
    }

    /**
     * Only the first row of the cursor is read. For an empty result the cursor is already after
     * its last row, so null is returned. The cursor is closed on both paths.
     */
    public PlaylistOrder getPlaylistOrder(long id) {
        PlaylistOrder playlistOrder = null;
        PlaylistOrderDatabase.PlaylistOrderCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylistOrder(id);
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            playlistOrder = cursor.getPlaylistOrder();
        }
        cursor.close();
        return playlistOrder;
    }

    public int getMaxOrderForPlaylistId(long playlistId) {
        return  PodcastAppDatabaseHelper.get().getMaxOrderForPlaylistId(playlistId);
    }


    public boolean setOrderForEpisode(long playlistId, long itemId, int orderNum) {
        return PodcastAppDatabaseHelper.get().setOrderForEpisode(playlistId, itemId, orderNum);
    }


    /**
     * Looks up the order row for one item in one playlist. It uses the same first-row-or-null
     * pattern, and closes the cursor before returning.
     */
    public PlaylistOrder getPlaylistOrderByItemIdAndList(long itemId, long playlistId) {
        PlaylistOrder playlistOrder = null;
        PlaylistOrderDatabase.PlaylistOrderCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylistOrderByItemIdAndList(itemId, playlistId);
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            playlistOrder = cursor.getPlaylistOrder();
        }
        cursor.close();
        return playlistOrder;
    }


}
