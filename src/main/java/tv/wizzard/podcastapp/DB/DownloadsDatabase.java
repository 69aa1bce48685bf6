package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the downloads table: one row per download, keyed by download_id, linking an item and a
 * type to a source URL and a destination path.
 */
public class DownloadsDatabase {
    private static final String TAG = DownloadsDatabase.class.getSimpleName();
    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String COLUMN_DOWNLOADS_ROWID = "_id";
    private static final String COLUMN_DOWNLOADS_ID = "download_id";
    private static final String COLUMN_ITEM_ID = "item_id";
    private static final String COLUMN_DOWNLOADS_SOURCE_URL = "source_url";
    private static final String COLUMN_DOWNLOADS_DEST_PATH = "dest_path";
    private static final String COLUMN_DOWNLOADS_TYPE = "download_type";

    /**
     * Per instance, so create runs its SQL at most once for each object even if both a fresh
     * install and a migration call it.
     */
    private boolean dbCreated = false;
    /**
     * Column order matters: the first column is the row id, which updateDownloads reads by
     * position 0.
     */
    private static final SqlHelper.TableColumn[] DOWNLOADS_TABLE = {
            new SqlHelper.TableColumn(COLUMN_DOWNLOADS_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_DOWNLOADS_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL"),
            new SqlHelper.TableColumn(COLUMN_DOWNLOADS_SOURCE_URL, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_DOWNLOADS_DEST_PATH, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_DOWNLOADS_TYPE, " INTEGER NOT NULL DEFAULT -1 ")
    };

    public void create(SQLiteDatabase db) {
        if (!dbCreated) {
            SqlHelper downloadsTable = new SqlHelper(DOWNLOADS_TABLE);
            downloadsTable.setTableName(TABLE_DOWNLOADS);
            db.execSQL(downloadsTable.getCreateSql());
            dbCreated = true;
        }
    }

    /**
     * Only version 13 adds this table; every other version leaves it as is.
     */
    public void migrateToVersion(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 13:
                create(db);
                break;
        }
    }

    /**
     * Updates a download in the database.  Downloads are inserted as a new record,
     * if not found based on the download Id.
     *
     * @param downloads Download to insert/update into database
     * @return The row in the DB for the item that was added, so the caller
     * can tell if the row was a new insertion vs. an existing update
     */
    public long updateDownloads(Downloads downloads, SQLiteOpenHelper helper) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DOWNLOADS_ID, downloads.getDownloadsId());
        cv.put(COLUMN_ITEM_ID, downloads.getItemId());
        cv.put(COLUMN_DOWNLOADS_SOURCE_URL, downloads.getSourceUrl());
        cv.put(COLUMN_DOWNLOADS_DEST_PATH, downloads.getDestPath());
        cv.put(COLUMN_DOWNLOADS_TYPE, downloads.getType());

        long rowId;

        // Looks up by download_id, not by the row id, so a repeat call with the same download id
        // updates instead of adding a row.
        DownloadsCursor c = queryDownload(downloads.getDownloadsId(), helper);

        if (c.moveToFirst()) {
            // Column 0 is _id, the first column in the table, so this returns the existing row id
            // for an update.
            rowId = c.getLong(0);
            // The download id goes in as text; SQLite's type affinity still matches it against the
            // INTEGER column.
            helper.getWritableDatabase().update(TABLE_DOWNLOADS, cv, COLUMN_DOWNLOADS_ID + "=?",
                    new String[]{"" + downloads.getDownloadsId()});
        } else {
            // insert returns -1 on failure, so callers see -1 rather than a row id in that case.
            rowId = helper.getWritableDatabase().insert(TABLE_DOWNLOADS, null, cv);
        }
        // Closed on both paths; the returned id was read before closing.
        c.close();

        return rowId;
    }

    /**
     * Removes a download in the database.
     *
     * @param downloadsId download to delete from database
     * @return if a download was removed.
     */

    public boolean removeDownloads(long downloadsId, SQLiteOpenHelper helper) {
        int rowsUpdated = helper.getWritableDatabase().delete(TABLE_DOWNLOADS, COLUMN_DOWNLOADS_ID + "=?",
                new String[]{"" + downloadsId});

        // A missing download id deletes nothing and gives false.
        return rowsUpdated != 0;
    }

    /**
     * Query for the full table.
     *
     * @return DownloadsCursor of the downloads table
     */
    public DownloadsCursor queryAllDownloads(SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_DOWNLOADS,
                null, // Columns - null selects all columns
                null,
                null,
                null, // groupBy
                null, // having
                null, // orderBy
                null); // limit

        return new DownloadsCursor(wrapped);
    }

    /**
     * Return the downloads Id specified in the parameter.
     *
     * @param downloadId id column in the downloads table to query a match for
     * @return DownloadsId by cursor on matching downloads with the parameter specified.
     */
    public DownloadsCursor queryDownload(long downloadId, SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_DOWNLOADS,
                null, // Columns - null selects all columns
                COLUMN_DOWNLOADS_ID + " = ?",
                new String[]{String.valueOf(downloadId)},
                null, // groupBy
                null, // having
                null, // orderBy
                "1"); // limit

        return new DownloadsCursor(wrapped);
    }

    /**
     * Return the downloads item Id specified in the parameter.
     *
     * @param itemId id column in the downloads table to query a match for
     * @return DownloadsId by cursor on matching downloads with the parameter specified.
     */
    public DownloadsCursor queryDownload(long itemId, int type, SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_DOWNLOADS,
                null, // Columns - null selects all columns
                COLUMN_ITEM_ID + " = ? and " + COLUMN_DOWNLOADS_TYPE + " = ?",
                new String[]{String.valueOf(itemId), String.valueOf(type)},
                null, // groupBy
                null, // having
                null, // orderBy
                "1"); // limit

        return new DownloadsCursor(wrapped);
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
    }

    /**
     * A convenience class to wrap a cursor that returns rows from the "downloads" table.
     */
    public static class DownloadsCursor extends CursorWrapper {

        public DownloadsCursor(Cursor c) {
            super(c);
        }

        /**
         * Returns a Downloads object configured for the current row, or null if the current row is invalid.
         */
        public Downloads getDownloads() {
            // Guards reading a cursor that was never moved or ran past the end, which would
            // otherwise throw.
            if (isBeforeFirst() || isAfterLast())
                return null;

            Downloads downloads = new Downloads(getLong(getColumnIndex(COLUMN_DOWNLOADS_ID)));
            downloads.setId(getLong(getColumnIndex(COLUMN_DOWNLOADS_ROWID)));
            downloads.setItemId(getLong(getColumnIndex(COLUMN_ITEM_ID)));
            downloads.setSourceUrl(getString(getColumnIndex(COLUMN_DOWNLOADS_SOURCE_URL)));
            downloads.setDestPath(getString(getColumnIndex(COLUMN_DOWNLOADS_DEST_PATH)));
            // Rows written before a type was set read back as -1, the column default.
            downloads.setType(getInt(getColumnIndex(COLUMN_DOWNLOADS_TYPE)));

            return downloads;
        }
    }
}
