/*
 * Keeps a table that links episode items to playlists, with a display position and a played flag
 * for each link. determinePlaylist brings it in line with a playlist's episode selection. It
 * removes unplayed rows whose items no longer match, inserts rows for newly matching episodes, and
 * can then refresh the playlist's count, duration and next-episode fields through the managers.
 * Single-row helpers read and write rows by id or by item and playlist, and PlaylistOrderCursor
 * turns the current row into a PlaylistOrder. Callers pass either an open SQLiteDatabase or a
 * helper that opens one.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Utils.Utils;

public class PlaylistOrderDatabase {
    private static final String TAG = "PlaylistOrderDatabase";
    public static final String TABLE_PLAYLIST_ORDER = "playlist_order";

    private static final String COLUMN_PLAYLIST_ORDER_ROWID = "_id";
    private static final String COLUMN_PLAYLIST_ORDER_ITEM_ID = "item_id";
    private static final String COLUMN_PLAYLIST_ORDER_PLAYLIST_ID = "playlist_id";
    public static final String COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER = "display_order";
    private static final String COLUMN_PLAYLIST_ORDER_PLAYED = "played";

    /**
     * Column definitions used to build the CREATE statement; the row id autoincrements, and
     * item_id and playlist_id are required.
     */
    private static final SqlHelper.TableColumn[] PLAYLIST_ORDER_TABLE =
            {
                    new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_ITEM_ID, " INTEGER NOT NULL "),
                    new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_PLAYLIST_ID, " INTEGER NOT NULL "),
                    new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER, " INTEGER NOT NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_PLAYED, " INTEGER NOT NULL DEFAULT 0 ")
            };

    public void create (SQLiteDatabase db) {
        SqlHelper playlistOrderTable = new SqlHelper(PLAYLIST_ORDER_TABLE);
        playlistOrderTable.setTableName(TABLE_PLAYLIST_ORDER);
        db.execSQL(playlistOrderTable.getCreateSql());
    }

    public void migrateToVersion(SQLiteDatabase db, int newVersion) {
        // The table is created only on the step to schema version 13; other version steps leave it
        // alone.
        if (newVersion == 13) {
            create(db);
        }
    }

    /**
     * Upserts by row id. If a row with playlistOrder.getId() exists, it is updated and that id is
     * returned; otherwise a new row is inserted and db.insert's result is returned, which is a
     * fresh autoincrement id or -1 on failure.
     */
    public long updatePlaylistOrder (PlaylistOrder playlistOrder, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PLAYLIST_ORDER_ITEM_ID, playlistOrder.getItemId());
        cv.put(COLUMN_PLAYLIST_ORDER_PLAYLIST_ID, playlistOrder.getPlaylistId());
        cv.put(COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER, playlistOrder.getDisplayOrder());
        // played is stored as an integer, 1 for true and 0 for false, and read back as nonzero
        // means played.
        cv.put(COLUMN_PLAYLIST_ORDER_PLAYED, playlistOrder.isPlayed() ? 1 : 0);

        PlaylistOrderCursor c = queryPlaylistOrder(playlistOrder.getId(), db);
        long rowId;
        if (c.moveToFirst()) {
            // Column 0 is _id, because the query selects all columns and _id is the first column
            // defined.
            rowId = c.getLong(0);
            db.update(TABLE_PLAYLIST_ORDER, cv,
                    COLUMN_PLAYLIST_ORDER_ROWID + "=?",
                    new String[]{"" + playlistOrder.getId()});
        }
        else {
            rowId = db.insert(TABLE_PLAYLIST_ORDER, null, cv);
        }
        // The lookup cursor is closed on both branches before returning.
        c.close();

        return rowId;
    }

    public long updatePlaylistOrder(PlaylistOrder playlistOrder, SQLiteOpenHelper helper) {
        return updatePlaylistOrder(playlistOrder, helper.getWritableDatabase());
    }

    public PlaylistOrderCursor queryPlaylistOrder(long rowId, SQLiteOpenHelper helper) {
        return queryPlaylistOrder(rowId, helper.getReadableDatabase());
    }

    /**
     * Matches on the primary key with limit "1", so the cursor has at most one row.
     */
    public PlaylistOrderCursor queryPlaylistOrder(long rowId, SQLiteDatabase db) {
        Cursor cursor = db.query(
                TABLE_PLAYLIST_ORDER,
                null,
                COLUMN_PLAYLIST_ORDER_ROWID + " = ?",
                new String[]{String.valueOf(rowId)},
                null,  // groupBy
                null,  // having
                null,  // orderBy
                "1");
        return new PlaylistOrderCursor(cursor);
    }

    /**
     * Finds the link between an item and a playlist; limit "1" keeps only the first match if
     * duplicates exist.
     */
    public PlaylistOrderCursor queryPlaylistOrder(long itemId, long playlistId, PodcastAppDatabaseHelper helper) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_PLAYLIST_ORDER,
                null,
                "(" + COLUMN_PLAYLIST_ORDER_ITEM_ID +" = ? AND " + COLUMN_PLAYLIST_ORDER_PLAYLIST_ID + " = ? )",
                new String[]{String.valueOf(itemId), String.valueOf(playlistId)},
                null,  // groupBy
                null,  // having
                null,  // orderBy
                "1");
        return new PlaylistOrderCursor(cursor);
    }

    /**
     * Appends playlistId to whereArgs so it binds the final placeholder, after any placeholders
     * inside itemsSelection. This changes the caller's list. Played rows are kept even when their
     * item no longer matches the selection.
     */
    public void deletePlaylistOrder (SQLiteDatabase db, long playlistId, String itemsSelection, ArrayList<String> whereArgs) {
        whereArgs.add(String.valueOf(playlistId));
        String delete =    "DELETE FROM " + TABLE_PLAYLIST_ORDER
                + " WHERE " + COLUMN_PLAYLIST_ORDER_ITEM_ID + " NOT IN "
                + " (SELECT item_id FROM episodes WHERE "
                + itemsSelection + ") "
                + "  AND " + COLUMN_PLAYLIST_ORDER_PLAYLIST_ID + " = ?"
                + " AND " + COLUMN_PLAYLIST_ORDER_PLAYED + " = 0";

        db.execSQL(delete, whereArgs.toArray(new String[whereArgs.size()]));
    }

    /**
     * Returns episodes that match itemsSelection but have no row for this playlist yet. playlistId
     * is appended last for the same placeholder order used by deletePlaylistOrder.
     */
    public ItemDatabase.ItemCursor queryNewPlaylistOrders(SQLiteDatabase db, long playlistId, String itemsSelection, ArrayList<String> whereArgs) {
        whereArgs.add(String.valueOf(playlistId));
        String query =    "SELECT * FROM episodes "
                + " WHERE  (" + itemsSelection + ")"
                + " AND item_id NOT IN "
                + "(SELECT " + COLUMN_PLAYLIST_ORDER_ITEM_ID + " FROM " + TABLE_PLAYLIST_ORDER + " WHERE " + COLUMN_PLAYLIST_ORDER_PLAYLIST_ID + " = ? ) ";

        Cursor cursor = db.rawQuery(query, whereArgs.toArray(new String[whereArgs.size()]));
        return new ItemDatabase.ItemCursor(cursor);
    }

    /**
     * Deletes stale rows before adding new ones. Each helper gets its own copy of whereArgs
     * because both append playlistId; sharing one list would bind an extra argument in the second
     * call.
     */
    public void determinePlaylist(SQLiteDatabase db, long playlistId, String itemsSelection, ArrayList<String> whereArgs, boolean updateMeta) {
        // delete any lines that aren't in itemsSelection
        deletePlaylistOrder(db, playlistId, itemsSelection, new ArrayList<>(whereArgs));

        // get the items not yet in the playlist order
        ItemDatabase.ItemCursor newItems = queryNewPlaylistOrders(db, playlistId, itemsSelection, new ArrayList<>(whereArgs));
        while (newItems.moveToNext()) {
            Item newItem = newItems.getItem();
            PlaylistOrder newOrder = new PlaylistOrder();
            newOrder.setItemId(newItem.getItemId());
            newOrder.setPlaylistId(playlistId);

            // Each newly matching episode gets a row through updatePlaylistOrder; its display
            // order and played values come from the fresh PlaylistOrder object.
            updatePlaylistOrder(newOrder, db);
        }

        newItems.close();

        if (updateMeta) {
            Playlist playlist = PlaylistManager.get().getPlaylist(playlistId);
            if (playlist != null) {
                // update count and duration
                Cursor cursor = ItemManager.get().queryPlaylistInfo(playlist.getId());

                // Metadata is recomputed only when the playlist-info query returns rows and the
                // playlist's descriptor type is at or above TYPE_PLAYLIST_DETAIL_OFFSET; otherwise
                // the stored playlist is not updated.
                if (cursor != null && cursor.getCount() > 0) {
                    ListDescriptor listDescriptor = playlist.determineListDescriptor();
                    listDescriptor.setFindCurrentlyPlaying(true);
                    if (listDescriptor.getType() >= LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET) {
                        // get the next item,
                        cursor.moveToFirst();
                        // Count and duration are read from the first row of the playlist-info
                        // cursor.
                        playlist.setPlaylistCount(cursor.getInt(cursor.getColumnIndex("playlist_count")));
                        playlist.setPlaylistDuration(cursor.getInt(cursor.getColumnIndex("playlist_duration")));

                        // The first lookup asks for the currently playing item; if it finds
                        // nothing, the code retries without that flag and takes the first item of
                        // the list.
                        ItemDatabase.ItemCursor nextItemCursor = ItemManager.get().queryItems(listDescriptor);
                        nextItemCursor.moveToFirst();
                        Item nextItem = nextItemCursor.getItem();
                        nextItemCursor.close();

                        if (nextItem == null) {
                            // nothing found when looking for the currently playing item
                            listDescriptor.setFindCurrentlyPlaying(false);
                            nextItemCursor = ItemManager.get().queryItems(listDescriptor);
                            nextItemCursor.moveToFirst();
                            nextItem = nextItemCursor.getItem();
                            nextItemCursor.close();
                        }

                        if (nextItem != null) {
                            playlist.setNextEpisodeTitle(nextItem.getTitle());

                            Show nextShow = ShowManager.get().getShow(nextItem.getDestId());
                            playlist.setNextShowTitle(nextShow.getTitle());

                            // The episode's own thumbnail is preferred; the show's url is used
                            // only when there is no thumbnail and nextShow is not empty.
                            if (!Utils.empty(nextItem.getThumb())) {
                                playlist.setNextShowUrl(nextItem.getThumb());
                            } else if (!Utils.empty(nextShow)) {
                                playlist.setNextShowUrl(nextShow.getUrl());
                            }
                        } else {
                            // With no next item, the title and url fields are cleared to empty
                            // strings so stale values are not kept.
                            playlist.setNextShowTitle("");
                            playlist.setNextEpisodeTitle("");
                            playlist.setNextShowUrl("");
                        }

                        // The refreshed count, duration and next-episode fields are saved through
                        // the playlist manager.
                        PlaylistManager.get().updatePlaylist(playlist);
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Returns the highest display_order in the playlist, for example 7 for rows ordered 0, 3 and
     * 7. MAX always yields one row, and for an empty playlist that row holds NULL, which getInt
     * reads as 0.
     */
    public int getMaxOrderForPlaylistId(long playlistId, SQLiteOpenHelper helper) {
        int returnValue = 0;
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT MAX(" + COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER + ") FROM "
                + TABLE_PLAYLIST_ORDER
                + " WHERE " + COLUMN_PLAYLIST_ORDER_PLAYLIST_ID + " = ?", new String[]{"" + playlistId});
        cursor.moveToFirst();
        // Checks that the cursor sits on a row before reading it; otherwise 0 is returned.
        if (!cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            returnValue = cursor.getInt(0);
            cursor.close();
        }
        else {
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Sets display_order on every row linking the item to the playlist. Returns true when at least
     * one row changed and false when the item is not in that playlist.
     */
    public boolean setOrderForEpisode(long playlistId, long itemId, int order, PodcastAppDatabaseHelper helper) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER, order);
        SQLiteDatabase db = helper.getWritableDatabase();

        int rValue = db.update(TABLE_PLAYLIST_ORDER, cv,
                COLUMN_PLAYLIST_ORDER_ITEM_ID + "= ? AND " + COLUMN_PLAYLIST_ORDER_PLAYLIST_ID + " = ?",
                new String[]{"" + itemId, "" + playlistId});

        return rValue != 0;
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_ORDER);
    }

    public void removeAllPlaylistOrder (long playlistRowId, final PodcastAppDatabaseHelper podcastAppDatabaseHelper) {
        SQLiteDatabase db = podcastAppDatabaseHelper.getWritableDatabase();
        // "(1 = 0)" selects no episodes, so NOT IN the empty subquery is true for every row. This
        // removes all unplayed rows for the playlist, and played rows stay.
        deletePlaylistOrder(db, playlistRowId, "(1 = 0)", new ArrayList<String>());
    }

    public static class PlaylistOrderCursor extends CursorWrapper {

        public PlaylistOrderCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Returns null when the cursor is not on a row. Columns are looked up by name, so the
         * wrapped cursor must include all five table columns.
         */
        public PlaylistOrder getPlaylistOrder() {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            PlaylistOrder playlistOrder = new PlaylistOrder();
            long rowId = getLong(getColumnIndex(COLUMN_PLAYLIST_ORDER_ROWID));
            playlistOrder.setId(rowId);

            long itemId = getLong(getColumnIndex(COLUMN_PLAYLIST_ORDER_ITEM_ID));
            playlistOrder.setItemId(itemId);

            long playlistId = getLong(getColumnIndex(COLUMN_PLAYLIST_ORDER_PLAYLIST_ID));
            playlistOrder.setPlaylistId(playlistId);

            int displayOrder = getInt(getColumnIndex(COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER));
            playlistOrder.setDisplayOrder(displayOrder);

            int played = getInt(getColumnIndex(COLUMN_PLAYLIST_ORDER_PLAYED));
            playlistOrder.setPlayed(played != 0);

            return playlistOrder;
        }
    }
}
