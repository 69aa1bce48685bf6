package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the external_show table mapping each dest_id, its primary key, to a feed URL.
 */
public class ExternalShowDatabase {
    private static final String TABLE_EXTERNAL_SHOW = "external_show";
    private static final String COLUMN_EXTERNALSHOW_DESTID = "dest_id";
    private static final String COLUMN_EXTERNALSHOW_FEED_URL = "feed_url";

    private boolean dbCreated = false;
    private static final SqlHelper.TableColumn[] EXTERNAL_SHOW_TABLE = {
            new SqlHelper.TableColumn(COLUMN_EXTERNALSHOW_DESTID, " INTEGER PRIMARY KEY "),
            new SqlHelper.TableColumn(COLUMN_EXTERNALSHOW_FEED_URL, " TEXT NOT NULL "),
    };

    public void create(SQLiteDatabase db) {
        if (!dbCreated) {
            SqlHelper externalShowTable = new SqlHelper(EXTERNAL_SHOW_TABLE);
            externalShowTable.setTableName(TABLE_EXTERNAL_SHOW);
            db.execSQL(externalShowTable.getCreateSql());
            dbCreated = true;
        }
    }

    /**
     * Only version 25 adds this table, together with the external item table.
     */
    public void migrateToVersion(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 25:
                create(db);
                break;
        }
    }

    /**
     * Updates an external show in the database.
     *
     * @param externalShow external show to insert/update into database
     * @return The row in the DB for the external show that was added, so the caller
     * can tell if the row was a new insertion vs. an existing update
     */
    public long updateExternalShow(ExternalShow externalShow, SQLiteOpenHelper helper) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_EXTERNALSHOW_DESTID, externalShow.getDestId());
        // feed_url is NOT NULL, so a show with no feed URL makes the insert or update fail.
        cv.put(COLUMN_EXTERNALSHOW_FEED_URL, externalShow.getFeedUrl());

        long rowId;

        ExternalShowCursor c = queryExternalShow(externalShow.getDestId(), helper);

        if (c.moveToFirst()) {
            // Column 0 is dest_id, so an update returns the dest id; an insert returns it as the
            // rowid, or -1 on failure.
            rowId = c.getLong(0);
            helper.getWritableDatabase().update(TABLE_EXTERNAL_SHOW, cv, COLUMN_EXTERNALSHOW_DESTID + "=?",
                    new String[]{"" + externalShow.getDestId()});
        } else {
            rowId = helper.getWritableDatabase().insert(TABLE_EXTERNAL_SHOW, null, cv);
        }
        c.close();

        return rowId;
    }

    /**
     * Return a cursor for an external show based on the feed URL.
     *
     * @param feedUrl feed_url column in the external show table to query a match for
     * @return ExternalShow by cursor on external show with the parameter specified.
     */
    public ExternalShowCursor queryExternalShow(String feedUrl, SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_EXTERNAL_SHOW,
                null, // Columns - null selects all columns
                COLUMN_EXTERNALSHOW_FEED_URL + " = ?",
                new String[]{feedUrl},
                null, // groupBy
                null, // having
                null, // orderBy
                "1"); // limit

        return new ExternalShowCursor(wrapped);
    }

    /**
     * Return a cursor for an external show based on the dest id.
     *
     * @param destId dest_id column in the external show table to query a match for
     * @return ExternalShow by cursor on external show with the parameter specified.
     */
    public ExternalShowCursor queryExternalShow(long destId, SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_EXTERNAL_SHOW,
                null, // Columns - null selects all columns
                COLUMN_EXTERNALSHOW_DESTID + " = ?",
                new String[]{String.valueOf(destId)},
                null, // groupBy
                null, // having
                null, // orderBy
                "1"); // limit

        return new ExternalShowCursor(wrapped);
    }

    /**
     * Drops the external show table in the database.
     */
    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTERNAL_SHOW);
    }

    /**
     * Ascending with limit 1 yields the smallest dest id, or an empty cursor for an empty table.
     */
    public ExternalShowCursor queryExternalLastDestId(
            PodcastAppDatabaseHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_EXTERNAL_SHOW,
                null, // Columns - null selects all columns
                null,null,
                null, // groupBy
                null, // having
                COLUMN_EXTERNALSHOW_DESTID + " ASC", // orderBy
                "1"); // limit

        return new ExternalShowCursor(wrapped);
    }

    /**
     * A convenience class to wrap a cursor that returns rows from the "external show" table.
     */
    public static class ExternalShowCursor extends CursorWrapper {

        public ExternalShowCursor(Cursor c) {
            super(c);
        }

        /**
         * Returns an ExternalShow object configured for the current row, or null if the current row is invalid.
         */
        public ExternalShow getExternalShow() {
            // Returns null when the cursor is not positioned on a row.
            if (isBeforeFirst() || isAfterLast())
                return null;

            ExternalShow externalShow = new ExternalShow(getLong(getColumnIndex(COLUMN_EXTERNALSHOW_DESTID)));
            externalShow.setFeedUrl(getString(getColumnIndex(COLUMN_EXTERNALSHOW_FEED_URL)));

            return externalShow;
        }
    }
}
