/*
 * Singleton entry point for episode (item) data. Most methods forward straight to
 * PodcastAppDatabaseHelper. getItem and getNewestAudioItem also turn a cursor into a single Item
 * and close it. Methods returning a cursor leave it open, so the caller owns it and must close it,
 * as FavoritesManager.removeAllFavorited does.
 */
package tv.wizzard.podcastapp.Managers;

import android.database.Cursor;

import java.util.Date;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class ItemManager {
    private static final String TAG = "ItemManager";
    private static ItemManager sItemManager;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static ItemManager get() {
        if (sItemManager == null) {
            sItemManager = new ItemManager();
        }
        return sItemManager;
    }
    private ItemManager() { }

    public long updateItem(Item item) {
        return PodcastAppDatabaseHelper.get().updateItem(item);
    }

    public boolean removeItem(long itemId) {
        return PodcastAppDatabaseHelper.get().removeItem(itemId);
    }

    /**
     * Reads only the first row of the helper's query. On an empty cursor moveToFirst fails and
     * isAfterLast is true, so the method returns null instead of calling getItem. The cursor is
     * closed before returning.
     */
    public Item getNewestAudioItem(long showId) {
        Item resItem = null;
        ItemDatabase.ItemCursor itemCursor = PodcastAppDatabaseHelper.get().queryNewestAudioItem(showId);
        itemCursor.moveToFirst();
        if (!itemCursor.isAfterLast()) {
            resItem = itemCursor.getItem();
        }
        itemCursor.close();
        return resItem;
    }
    /**
     * Same single-row pattern as getNewestAudioItem: null when no row matches itemId, otherwise
     * the first matching row.
     */
    public Item getItem(long itemId) {
        Item resItem = null;
        ItemDatabase.ItemCursor itemCursor = PodcastAppDatabaseHelper.get().queryItem(itemId);
        itemCursor.moveToFirst();
        if (!itemCursor.isAfterLast()) {
            resItem = itemCursor.getItem();
        }
        itemCursor.close();
        return resItem;
    }
    /**
     * The count methods below return the helper's int directly; nothing is cached here.
     */
    public int getNewItemCount(long showId) {
        return PodcastAppDatabaseHelper.get().queryNewItemCount(showId);
    }
    public int getItemCountForPremium(long showId) {
        return PodcastAppDatabaseHelper.get().queryItemCountForPremium(showId);
    }
    public int getItemCountForBonus(long showId) {
        return PodcastAppDatabaseHelper.get().queryItemCountForBonus(showId);
    }
    public int getItemCountForFileClass(long showId, String className) {
        return PodcastAppDatabaseHelper.get().queryItemCountForFileClass(showId, className);
    }
    public int getItemCount(long showId) {
        return PodcastAppDatabaseHelper.get().queryItemCount(showId);
    }
    public int getFavoritedCount(long showId) {
        return PodcastAppDatabaseHelper.get().queryFavoritedCount(showId);
    }
    public int getDownloadedCount(long showId) {
        return PodcastAppDatabaseHelper.get().queryDownloadedCount(showId);
    }

    public ItemDatabase.ItemCursor queryShowNewOrAutoDownloadItems(Date date, long showId) {
        return PodcastAppDatabaseHelper.get().queryShowNewOrAutoDownloadItems(date, showId);
    }
    public ItemDatabase.ItemCursor queryAutoDownloadedItems(long showId) {
        return PodcastAppDatabaseHelper.get().queryAutoDownloadedItems(showId);
    }
    public ItemDatabase.ItemCursor queryMarkDateRange(Date fromDate, Date toDate, long showId) {
        return PodcastAppDatabaseHelper.get().queryMarkDateRange(fromDate, toDate, showId);
    }
    public ItemDatabase.ItemCursor queryUnupdatedItems(Date cutoffDate, long showId) {
        return PodcastAppDatabaseHelper.get().queryUnupdatedItems(cutoffDate, showId);
    }
    /**
     * Selects rows according to the list descriptor, for example TYPE_FAVORITES with a dest id, as
     * removeAllFavorited uses it.
     */
    public ItemDatabase.ItemCursor queryItems(ListDescriptor ld) {
        return PodcastAppDatabaseHelper.get().queryItems(ld);
    }
    /**
     * Needs only the item id and the progress value, not a loaded Item; the boolean is the
     * helper's result.
     */
    public boolean updateProgressField(long itemId, int progress) {
        return PodcastAppDatabaseHelper.get().updateProgressForItem(itemId, progress);
    }
    public ItemDatabase.ItemCursor queryNextItems(ListDescriptor listDescriptor, long currentItemId, boolean wantSameDest) {
        return PodcastAppDatabaseHelper.get().queryNextItems(listDescriptor, currentItemId, wantSameDest);
    }

    /**
     * Two overloads let the same column be set to a long or a boolean for the episodes of destId.
     * Java picks the overload from the static type of toValue, and the int result comes from the
     * helper.
     */
    public int setAllEpisodesUpdated(long destId, String column, long toValue) {
        return PodcastAppDatabaseHelper.get().setAllEpisodesUpdated(destId, column, toValue);

    }
    public int setAllEpisodesUpdated(long destId, String column, boolean toValue) {
        return PodcastAppDatabaseHelper.get().setAllEpisodesUpdated(destId, column, toValue);

    }
    /**
     * Returns a plain Cursor rather than an ItemCursor; the caller still closes it.
     */
    public Cursor queryPlaylistInfo(long playlistId) {
        return PodcastAppDatabaseHelper.get().queryPlaylistInfo(playlistId);
    }

    public int getItemCategoryCount(long itemCategoryId) {
        return PodcastAppDatabaseHelper.get().queryItemsForCategoryCount(itemCategoryId);
    }
}
