/*
 * Maps playlist objects to and from rows of a single SQLite table named playlist, and owns that
 * table's schema. Reads go through queryPlaylist and queryPlaylists, which return a
 * PlaylistCursor; the caller moves the cursor and calls getPlaylist to turn the current row into a
 * Playlist. Writes go through updatePlaylist, which looks the id up first and then updates or
 * inserts, so one call handles both new and existing playlists. Booleans are stored as 0 or 1 and
 * dates as whole seconds, and the cursor reverses both conversions. create, migrateToVersion,
 * dropTable and checkStandaloneUpgrade work on the schema or on many rows at once, and take the
 * database directly.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class PlaylistDatabase
{
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String COLUMN_PLAYLIST_ROWID = "_id";
    private static final String COLUMN_PLAYLIST_TIMESTAMP = "create_timestamp";
    private static final String COLUMN_PLAYLIST_INCLUDE_DOWNLOADED = "include_downloaded";
    private static final String COLUMN_PLAYLIST_INCLUDE_STARRED = "include_starred";

    private static final String COLUMN_PLAYLIST_DEST_ID = "dest_id";
    private static final String COLUMN_PLAYLIST_NAME = "name";
    private static final String COLUMN_PLAYLIST_INCLUDE_PLAYED = "include_played";
    private static final String COLUMN_PLAYLIST_INCLUDE_AUDIO = "include_audio";
    private static final String COLUMN_PLAYLIST_INCLUDE_VIDEO = "include_video";
    private static final String COLUMN_PLAYLIST_INCLUDE_NEWER_THAN = "include_newer_than";
    private static final String COLUMN_PLAYLIST_FILTER_TERM = "filter_term";
    private static final String COLUMN_PLAYLIST_INCLUDE_PREMIUM = "include_premium";
    private static final String COLUMN_PLAYLIST_LIST_ORDER = "list_order";
    private static final String COLUMN_PLAYLIST_DURATION = "duration";
    private static final String COLUMN_PLAYLIST_COUNT = "count";
    private static final String COLUMN_PLAYLIST_NEXT_SHOW_TITLE = "next_show_title";
    private static final String COLUMN_PLAYLIST_NEXT_SHOW_URL = "next_show_url";
    private static final String COLUMN_PLAYLIST_NEXT_EPISODE_TITLE = "next_episode_title";

    /**
     * Column definitions for the current schema, which create hands to SqlHelper. The name,
     * filter_term and three next_* text columns accept NULL. create_timestamp and dest_id are NOT
     * NULL with no default, so an insert must supply them, which updatePlaylist always does.
     */
    private static final SqlHelper.TableColumn[] PLAYLIST_TABLE =
            {
                new SqlHelper.TableColumn(COLUMN_PLAYLIST_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_TIMESTAMP, " INTEGER NOT NULL ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_DOWNLOADED, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_STARRED, " INTEGER NOT NULL DEFAULT 0 ")

                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_DEST_ID, " INTEGER NOT NULL ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_NAME, " TEXT NULL")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_PLAYED, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_AUDIO, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_VIDEO, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_NEWER_THAN, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_FILTER_TERM, " TEXT NULL ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_PREMIUM, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_LIST_ORDER, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_DURATION, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_COUNT, " INTEGER NOT NULL DEFAULT 0 ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_SHOW_TITLE, " TEXT NULL ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_SHOW_URL, " TEXT NULL ")
                , new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_EPISODE_TITLE, " TEXT NULL ")
            };

    /**
     * Builds a Playlist from whatever row the wrapped cursor is on. Every column is looked up by
     * name, so it works with any query here that selects all columns.
     */
    public static class PlaylistCursor extends CursorWrapper
    {
        public PlaylistCursor(Cursor c)
        {
            super(c);
        }

        public Playlist getPlaylist()
        {
            Playlist p = null;

            // Returns null when the cursor is not on a row: before moveToFirst has been called,
            // after the last row, or on an empty result.
            if (!isBeforeFirst() && !isAfterLast())
            {
                p = new Playlist();
                long id;
                long tm;
                long ts;

                id = getLong(getColumnIndex(COLUMN_PLAYLIST_ROWID));
                p.setId(id);

                // Stored as seconds since the epoch; multiplying by 1000 restores milliseconds, so
                // a stored 1234 becomes Date(1234000).
                tm = getInt(getColumnIndex(COLUMN_PLAYLIST_TIMESTAMP));
                p.setTimeStamp(new Date(tm * 1000));
                // Flags are stored as integers, and any non-zero value reads as true.
                p.setIncludeDownloadedOnly(0 != getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_DOWNLOADED)));
                p.setIncludeStarredOnly(0 != getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_STARRED)));
                long destId = getLong(getColumnIndex(COLUMN_PLAYLIST_DEST_ID));
                p.setDestId(destId);
                String name = getString(getColumnIndex(COLUMN_PLAYLIST_NAME));
                p.setName(name);
                p.setIncludePlayed(0 != getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_PLAYED)));
                p.setIncludeAudio(0 != getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_AUDIO)));
                p.setIncludeVideo(0 != getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_VIDEO)));

                // Uses the same seconds-to-milliseconds conversion. A stored 0, which
                // updatePlaylist writes for a null date, comes back as Date(0) rather than null.
                ts = getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_NEWER_THAN));
                p.setIncludeNewerThan(new Date(ts * 1000));

                String filterTerm = getString(getColumnIndex(COLUMN_PLAYLIST_FILTER_TERM));
                p.setFilterTerm(filterTerm);

                p.setIncludePremium(0 != getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_PREMIUM)));
                long list_order = getLong(getColumnIndex(COLUMN_PLAYLIST_LIST_ORDER));
                p.setListOrder(list_order);
                long duration = getLong(getColumnIndex(COLUMN_PLAYLIST_DURATION));
                p.setPlaylistDuration(duration);
                long count = getLong(getColumnIndex(COLUMN_PLAYLIST_COUNT));
                p.setPlaylistCount(count);
                String nextShowTitle = getString(getColumnIndex(COLUMN_PLAYLIST_NEXT_SHOW_TITLE));
                p.setNextShowTitle(nextShowTitle);
                String nextShowUrl = getString(getColumnIndex(COLUMN_PLAYLIST_NEXT_SHOW_URL));
                p.setNextShowUrl(nextShowUrl);
                String nextEpisodeTitle = getString(getColumnIndex(COLUMN_PLAYLIST_NEXT_EPISODE_TITLE));
                p.setNextEpisodeTitle(nextEpisodeTitle);
            }
            return p;
        }
    }

    /**
     * Writes every field except the id, then upserts. If a row with the playlist's id exists, it
     * is updated in place and that id is returned; otherwise a new row is inserted and the id
     * SQLite assigns is returned, or -1 if the insert fails. Dates go in as seconds: a getTime()
     * of 5000 ms stores 5, and a null date stores 0.
     */
    public long updatePlaylist(Playlist playlist, SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PLAYLIST_TIMESTAMP, playlist.getTimeStamp() == null ? 0 : playlist.getTimeStamp().getTime()/1000);
        cv.put(COLUMN_PLAYLIST_INCLUDE_DOWNLOADED, playlist.getIncludeDownloadedOnly() ? 1 : 0);
        cv.put(COLUMN_PLAYLIST_INCLUDE_STARRED, playlist.getIncludeStarredOnly() ? 1 : 0);

        cv.put(COLUMN_PLAYLIST_DEST_ID, playlist.getDestId());
        cv.put(COLUMN_PLAYLIST_NAME, playlist.getName());
        cv.put(COLUMN_PLAYLIST_INCLUDE_PLAYED, playlist.isIncludePlayed() ? 1 : 0);
        cv.put(COLUMN_PLAYLIST_INCLUDE_AUDIO, playlist.isIncludeAudio() ? 1 : 0);
        cv.put(COLUMN_PLAYLIST_INCLUDE_VIDEO, playlist.isIncludeVideo() ? 1 : 0);
        cv.put(COLUMN_PLAYLIST_INCLUDE_NEWER_THAN, playlist.getIncludeNewerThan() == null ? 0 : playlist.getIncludeNewerThan().getTime() / 1000);
        cv.put(COLUMN_PLAYLIST_FILTER_TERM, playlist.getFilterTerm());
        cv.put(COLUMN_PLAYLIST_INCLUDE_PREMIUM, playlist.isIncludePremium() ? 1 : 0);
        cv.put(COLUMN_PLAYLIST_LIST_ORDER, playlist.getListOrder());
        cv.put(COLUMN_PLAYLIST_DURATION, playlist.getPlaylistDuration());
        cv.put(COLUMN_PLAYLIST_COUNT, playlist.getPlaylistCount());
        cv.put(COLUMN_PLAYLIST_NEXT_SHOW_TITLE, playlist.getNextShowTitle());
        cv.put(COLUMN_PLAYLIST_NEXT_SHOW_URL, playlist.getNextShowUrl());
        cv.put(COLUMN_PLAYLIST_NEXT_EPISODE_TITLE, playlist.getNextEpisodeTitle());

        long rowID;
        // This lookup chooses between update and insert. The id is left out of the values, so an
        // inserted row always gets a fresh autoincrement id, even if the playlist object carried
        // one.
        PlaylistCursor c = queryPlaylist(playlist.getId(), db);
        if (c.moveToFirst())
        {
            // Item exists -  save the row id
            rowID = c.getLong(0);

            // Now update with the provided values
            db.update(TABLE_PLAYLIST, cv, COLUMN_PLAYLIST_ROWID + "=?", new String[]{ "" + playlist.getId() });
        }
        else
        {
            // This is a new item -  just insert it
            rowID = db.insert(TABLE_PLAYLIST, null, cv);
        }
        c.close();
        c.close();

        return rowID;

    }

    /**
     * Opens a writable database from the helper and delegates.
     */
    public long updatePlaylist(Playlist playlist, SQLiteOpenHelper helper)
    {
        return updatePlaylist(playlist, helper.getWritableDatabase());
    }

    public PlaylistDatabase.PlaylistCursor queryPlaylist(long rowId, SQLiteOpenHelper helper)
    {
        return queryPlaylist(rowId, helper.getReadableDatabase());
    }

    public PlaylistDatabase.PlaylistCursor queryPlaylists(SQLiteOpenHelper helper, boolean includeHidden)
    {
        return queryPlaylists(helper.getReadableDatabase(), includeHidden);
    }
    /**
     * Without includeHidden, only rows whose dest_id is 0 are returned; with it, the selection is
     * null and every row comes back. Rows are sorted by list_order, ascending.
     */
    public PlaylistDatabase.PlaylistCursor queryPlaylists(SQLiteDatabase db, boolean includeHidden)
    {
        // return all playlists, hidden ones only when asked for
        String query = null;
        if (!includeHidden)
        {
            query = "(" + COLUMN_PLAYLIST_DEST_ID + " == 0" + ")";
        }
        Cursor wrapped = db.query(TABLE_PLAYLIST, null ,
                query, null, null, null, COLUMN_PLAYLIST_LIST_ORDER);
        return new PlaylistDatabase.PlaylistCursor(wrapped);
    }

    /**
     * Looks up one playlist by row id with LIMIT 1. The cursor is empty when no row matches, and
     * the caller must close it.
     */
    public PlaylistDatabase.PlaylistCursor queryPlaylist(long rowId, SQLiteDatabase db)
    {
        Cursor wrapped = db.query(TABLE_PLAYLIST,
                null /* all columns */,
                COLUMN_PLAYLIST_ROWID + " = ?",
                new String[] { String.valueOf(rowId) },
                null, // GroupBy
                null, // Having
                null, // OrderBy
                "1"); // Limit
        return new PlaylistDatabase.PlaylistCursor(wrapped);
    }

    /**
     * Finds a playlist for a destination id, optionally narrowed to rows whose starred or
     * downloaded flag is set. For example, starredOnly true and downloadedOnly false give the
     * selection (dest_id = ?) AND (include_starred = 1), with destId bound to the placeholder. No
     * order is given, so when several rows match, SQLite decides which one LIMIT 1 keeps.
     */
    public PlaylistDatabase.PlaylistCursor queryPlaylist(long destId, boolean starredOnly, boolean downloadedOnly, PodcastAppDatabaseHelper helper)
    {
        String where = "(" + COLUMN_PLAYLIST_DEST_ID+ " = ?)";
        if (starredOnly)
        {
            where += " AND (" + COLUMN_PLAYLIST_INCLUDE_STARRED+ " = 1" + ")";
        }
        if (downloadedOnly)
        {
            where += " AND (" + COLUMN_PLAYLIST_INCLUDE_DOWNLOADED+ " = 1" + ")";
        }


        Cursor wrapped = helper.getReadableDatabase().query(TABLE_PLAYLIST,
                null /* all columns */,
                where,
                new String[] { String.valueOf(destId) },
                null, // GroupBy
                null, // Having
                null, // OrderBy
                "1"); // Limit
        return new PlaylistDatabase.PlaylistCursor(wrapped);
    }

    /**
     * Returns the largest list_order, e.g. 7 for rows ordered 0, 3 and 7. The MAX aggregate yields
     * one row even for an empty table, and its NULL value reads as 0 through Android's cursor. So
     * the result is 0 both for an empty table and when the highest order is 0.
     */
    public int queryMaxPlaylistOrder(PodcastAppDatabaseHelper helper)
    {
        int ret = 0;
        Cursor c = helper.getReadableDatabase().query
                (
                        TABLE_PLAYLIST,
                        new String[]{ "MAX(" + COLUMN_PLAYLIST_LIST_ORDER + ")" },
                        null, // selection
                        null, // selection args
                        null, // group by
                        null, // having
                        null // order by
                );
        c.moveToFirst();
        if (c.getCount() != 0)
        {
            ret = c.getInt(0);
            c.close();
        }
        return ret;

    }
    public void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
    }

    /**
     * Builds the creation statement from PLAYLIST_TABLE through SqlHelper under the name playlist,
     * then runs it.
     */
    public void create(SQLiteDatabase db)
    {
        SqlHelper helper = new SqlHelper(PLAYLIST_TABLE);
        helper.setTableName(TABLE_PLAYLIST);
        db.execSQL(helper.getCreateSql());
    }

    /**
     * Applies the step for one target version. Version 13 creates the table with the current full
     * column set, version 14 rebuilds an existing table to add the later columns, and any other
     * version leaves the table alone.
     */
    public void migrateToVersion(SQLiteDatabase db, int version)
    {
        switch (version)
        {
            case 13:
            {
                create(db);
            } break;

            case 14:
            {
                PlaylistMigrateDb.migrateToVersion14(db);
            } break;
        }
    }

    /**
     * Deletes by row id and reports whether a row was removed; an unknown id deletes nothing and
     * returns false.
     */
    public boolean removePlaylist(long id, SQLiteOpenHelper helper)
    {
        // Delete the playlist record
        int rows = helper.getWritableDatabase().delete(TABLE_PLAYLIST,
                COLUMN_PLAYLIST_ROWID + "=?",
                new String[]{""+id});

        return rows != 0;
    }

    /**
     * Moves playlists from one destination id to another, with both ids read from string
     * resources. If either resource is empty, nothing happens; otherwise every row whose dest_id
     * equals the previous value gets the new one. Both values are written into the statement text
     * directly rather than bound as arguments.
     */
    public void checkStandaloneUpgrade(SQLiteDatabase db)
    {
        // Check the previous and new destination Ids
        String prev = LibsynApp.getContext().getResources().getString(R.string.previous_destination_id);
        String newDestId = LibsynApp.getContext().getResources().getString(R.string.new_destination_id);

        if (!Utils.empty(prev) && !Utils.empty(newDestId))
        {
            String q = "UPDATE " + TABLE_PLAYLIST +
                    " SET " + COLUMN_PLAYLIST_DEST_ID + " = " + newDestId +
                    " WHERE " + COLUMN_PLAYLIST_DEST_ID + " = " + prev;
            db.execSQL(q);
        }

    }
}
