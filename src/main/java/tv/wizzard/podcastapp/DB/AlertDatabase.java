/*
 * AlertDatabase persists Alert objects in a single alerts table. The table is created when the
 * schema migrates to version 13. The caller owns the open database or helper that each method
 * gets. updateAlert writes an alert by inserting or updating the row keyed on its alert id, and
 * the query methods return an AlertsCursor. Callers move that cursor onto a row, call getAlerts to
 * turn the row into an Alert, and close it. Dates cross this boundary as Unix seconds: they are
 * divided by 1000 on write and multiplied by 1000 on read.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class AlertDatabase {

    private static final String TAG = "AlertsDatabase";
    private static final String TABLE_ALERTS = "alerts";

    private static final String COLUMN_ALERTS_ROWID = "_id";
    private static final String COLUMN_ALERTS_ID = "alert_id";
    private static final String COLUMN_ALERTS_DESTID = "dest_id";
    private static final String COLUMN_ALERTS_ITEMID = "item_id";
    private static final String COLUMN_ALERTS_RELEASED = "release_date";
    private static final String COLUMN_ALERTS_TIMESTAMP = "release_timestamp";
    private static final String COLUMN_ALERTS_UPDATE_TIMESTAMP = "update_timestamp";
    private static final String COLUMN_ALERTS_TITLE = "title";
    private static final String COLUMN_ALERTS_URL = "url";


    /**
     * Column order here gives the order in the table's create SQL. Every column except the row id
     * is NOT NULL, so an alert with a null title, url or release string cannot be inserted.
     */
    private static final SqlHelper.TableColumn[] ALERTS_TABLE = new SqlHelper.TableColumn[]{
            new SqlHelper.TableColumn(COLUMN_ALERTS_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_ID, " INTEGER NOT NULL "), // id that links to a user alert
            new SqlHelper.TableColumn(COLUMN_ALERTS_DESTID, " INTEGER NOT NULL"),
            new SqlHelper.TableColumn(COLUMN_ALERTS_ITEMID, " INTEGER NOT NULL"),
            new SqlHelper.TableColumn(COLUMN_ALERTS_RELEASED, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_TITLE, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_URL, " TEXT NOT NULL ")
    };

    /**
     * Kept per instance, so a second call to create on the same object does not run the create SQL
     * again, while a new AlertDatabase instance would try again.
     */
    private boolean dbCreated = false;


    public void create(SQLiteDatabase db) {

        if (!dbCreated) {
            SqlHelper alertsTable = new SqlHelper(ALERTS_TABLE);
            alertsTable.setTableName(TABLE_ALERTS);
            db.execSQL(alertsTable.getCreateSql());
            dbCreated = true;
        }
    }


    /**
     * Only the step to version 13 affects this table, by creating it; every other version number
     * falls through and does nothing.
     */
    public void migrateToVersion(SQLiteDatabase db, int nextVersion) {
        switch (nextVersion) {
            case 13:
                create(db);
                break;
        }
    }


    public long updateAlert(Alert alert, SQLiteOpenHelper helper) {

        ContentValues cv = new ContentValues();

        cv.put(COLUMN_ALERTS_ID, alert.getAlertId());
        cv.put(COLUMN_ALERTS_DESTID, alert.getDestId());
        cv.put(COLUMN_ALERTS_ITEMID, alert.getItemId());
        cv.put(COLUMN_ALERTS_RELEASED, alert.getReleased());
        // A missing date is stored as 0, and it reads back as the epoch rather than null. For
        // example, a time of 1,700,000,000,123 ms is stored as 1,700,000,000 seconds, and the
        // milliseconds are lost.
        long ts = alert.getTimeStamp() == null ? 0 : (alert.getTimeStamp().getTime() / 1000);
        cv.put(COLUMN_ALERTS_TIMESTAMP, ts);
        long uts = alert.getUpdateTimestamp() == null ? 0 : alert.getUpdateTimestamp().getTime() / 1000;
        cv.put(COLUMN_ALERTS_UPDATE_TIMESTAMP, uts);
        cv.put(COLUMN_ALERTS_TITLE, alert.getTitle());
        cv.put(COLUMN_ALERTS_URL, alert.getUrl());

        long id = -1;

        // See if this already exists in the database
        AlertsCursor c = queryAlert(alert.getAlertId(), helper);
        // queryAlert limits the result to one row, so at most one matching row is examined. Column
        // 0 is the first column of the select-all query.
        if (c.moveToFirst()) {
            // Get id of the alert
            id = c.getLong(0);
            // already exists, so just update
            helper.getWritableDatabase().update(TABLE_ALERTS, cv, COLUMN_ALERTS_ID + "=?",
                    new String[]{alert.getAlertId() + ""});
        } else  {
            // does not exist, so insert
            id = helper.getWritableDatabase().insert(TABLE_ALERTS, null, cv);
        }

        // The cursor is closed before returning on both the update and the insert path.
        c.close();

        // Returns the existing row id on update. On insert it returns the id of the new row, or -1
        // if SQLiteDatabase.insert failed.
        return id;
    }

    public boolean removeAlert(long id, SQLiteOpenHelper helper) {
        // The argument is matched against alert_id, not the _id row id. The result is true when at
        // least one row was removed.
        int deleted = helper.getWritableDatabase().delete(TABLE_ALERTS, COLUMN_ALERTS_ID + "=?", new String[]{id + ""});
        return deleted != 0;
    }

    /**
     * The caller must close the returned cursor; it holds zero rows or one row.
     */
    public AlertsCursor queryAlert(long alertId, SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_ALERTS,
                null,
                COLUMN_ALERTS_ID + " = ? ",
                new String[] { String.valueOf(alertId) },
                null, // groupBy
                null, // having
                null, // orderyBy
                "1"); // limit 1 results
        return new AlertsCursor(wrapped);
    }

    /**
     * Returns all alerts for one destination, with the latest release timestamp first, because the
     * timestamp is stored as seconds and sorted descending.
     */
    public AlertsCursor queryAlerts(long destId, PodcastAppDatabaseHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_ALERTS,
                null,    // columns (null selects all)
                COLUMN_ALERTS_DESTID + " = ? ",
                new String[] { String.valueOf(destId) },
                null, // groupBy
                null, // having
                COLUMN_ALERTS_TIMESTAMP + " DESC",   // orderyBy
                null); // limit
        return new AlertsCursor(wrapped);
    }

    // returns all alerts whose last update is older than the given date, or null on failure
    public AlertsCursor queryUnupdatedAlerts(PodcastAppDatabaseHelper helper, Date olderThan) {
        // Stays null if the query throws; a null olderThan also ends up here, so callers must
        // check for null before using the result.
        AlertsCursor ac = null;
        try {
            // The cutoff is turned into seconds to match the stored update_timestamp. For example,
            // a date of 1,700,000,000,999 ms selects rows whose stored value is below
            // 1,700,000,000.
            Cursor wrapped = helper.getReadableDatabase().query(TABLE_ALERTS,
                    null,    // columns (null selects all)
                    COLUMN_ALERTS_UPDATE_TIMESTAMP + " < '" + (olderThan.getTime() / 1000) + "'",
                    null, // selection args
                    null, // groupBy
                    null, // having
                    null, // orderyBy
                    null); // limit
            ac = new AlertsCursor(wrapped);
        } catch (Exception e) {
        }

        return ac;

    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTS);
    }

    /**
     * Wraps a cursor over the alerts table so rows can be read as Alert objects.
     */
    public static class AlertsCursor extends CursorWrapper {
        public AlertsCursor(Cursor c) {
            super(c);
        }


        // reads the current item in the cursor, useful in forward progression condition for the loop
        // won't wrap to avoid slow downs
        public Alert getAlerts() {
            // Gives null instead of throwing when the cursor has not been moved onto a row, or has
            // moved past the last row. Callers loop with moveToNext and stop on null.
            if (isBeforeFirst() || isAfterLast())
                return null;

            // Columns are found by name, so this works with the select-all queries above whatever
            // order the table columns have.
            long alertId = getLong(getColumnIndex(COLUMN_ALERTS_ID));

            Alert alerts = new Alert(alertId);

            long id = getLong(getColumnIndex(COLUMN_ALERTS_ROWID));
            alerts.setId(id);

            long destId = getLong(getColumnIndex(COLUMN_ALERTS_DESTID));
            alerts.setDestId(destId);

            long itemId = getLong(getColumnIndex(COLUMN_ALERTS_ITEMID));
            alerts.setItemId(itemId);

            String release_date = getString(getColumnIndex(COLUMN_ALERTS_RELEASED));
            alerts.setReleased(release_date);

            // The stored seconds are turned back into milliseconds. For example, 1,700,000,000
            // becomes Date(1,700,000,000,000), and a stored 0 becomes the epoch.
            long ts = getInt(getColumnIndex(COLUMN_ALERTS_TIMESTAMP));
            alerts.setTimeStamp(new Date(ts * 1000));

            long updts = getInt(getColumnIndex(COLUMN_ALERTS_UPDATE_TIMESTAMP));
            alerts.setUpdateTimestamp(new Date(updts * 1000));

            String title = getString(getColumnIndex(COLUMN_ALERTS_TITLE));
            alerts.setTitle(title);

            String url = getString(getColumnIndex(COLUMN_ALERTS_URL));
            alerts.setUrl(url);

            return alerts;
        }
    }
}
