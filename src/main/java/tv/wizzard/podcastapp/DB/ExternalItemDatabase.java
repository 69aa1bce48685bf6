package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the external_item table, one row per item_id, which is the table's primary key.
 */
public class ExternalItemDatabase {
    private static final String TABLE_EXTERNAL_ITEM = "external_item";
    public static final String COLUMN_EXTERNALITEM_GUID = "guid";
    private static final String COLUMN_EXTERNALITEM_ITEMID = "item_id";
    public static final String COLUMN_EXTERNALITEM_TITLE = "title";
    public static final String COLUMN_EXTERNALITEM_DESCRIPTION = "description";

    private boolean dbCreated = false;
    /**
     * item_id comes first, so position 0 read in updateExternalItem is the item id.
     */
    private static final SqlHelper.TableColumn[] EXTERNAL_ITEM_TABLE = {
            new SqlHelper.TableColumn(COLUMN_EXTERNALITEM_ITEMID, " INTEGER PRIMARY KEY "),
            new SqlHelper.TableColumn(COLUMN_EXTERNALITEM_GUID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_EXTERNALITEM_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_EXTERNALITEM_TITLE, " TEXT NULL "),
    };

    public void create(SQLiteDatabase db) {
        if (!dbCreated) {
            SqlHelper externalItemTable = new SqlHelper(EXTERNAL_ITEM_TABLE);
            externalItemTable.setTableName(TABLE_EXTERNAL_ITEM);
            db.execSQL(externalItemTable.getCreateSql());
            dbCreated = true;
        }
    }

    /**
     * Only version 25 adds this table.
     */
    public void migrateToVersion(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 25:
                create(db);
                break;
        }
    }

    /**
     * Updates an external show item in the database.
     *
     * @param externalItem ExternalItem object to insert/update into database
     * @return The row in the DB for the external item that was added, so the caller
     * can tell if the row was a new insertion vs. an existing update
     */
    public long updateExternalItem(ExternalItem externalItem, SQLiteOpenHelper helper) {
        ContentValues cv = new ContentValues();
        // The item id is written explicitly, so it is chosen by the caller rather than assigned by
        // SQLite.
        cv.put(COLUMN_EXTERNALITEM_ITEMID, externalItem.getItemId());
        cv.put(COLUMN_EXTERNALITEM_GUID, externalItem.getGuid());
        cv.put(COLUMN_EXTERNALITEM_DESCRIPTION, externalItem.getItemDescription());
        cv.put(COLUMN_EXTERNALITEM_TITLE, externalItem.getTitle());

        long rowId;

        // An existing row with the same item id turns this into an update instead of a failed
        // insert on the primary key.
        ExternalItemCursor c = queryExternalItem(externalItem.getItemId(), helper);

        if (c.moveToFirst()) {
            // Because item_id is column 0, an update returns the item id itself; an insert returns
            // the new rowid, which for an INTEGER PRIMARY KEY is also the item id, or -1 on
            // failure.
            rowId = c.getLong(0);
            helper.getWritableDatabase().update(TABLE_EXTERNAL_ITEM, cv, COLUMN_EXTERNALITEM_ITEMID + "=?",
                    new String[]{"" + externalItem.getItemId()});
        } else {
            rowId = helper.getWritableDatabase().insert(TABLE_EXTERNAL_ITEM, null, cv);
        }
        c.close();

        return rowId;
    }

    /**
     * Return a cursor for an external item based on the item id.
     *
     * @param itemId id column in the external item table to query a match for
     * @return ExternalItem by cursor on external item with the parameter specified.
     */
    public ExternalItemCursor queryExternalItem(long itemId, SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_EXTERNAL_ITEM,
                null, // Columns - null selects all columns
                COLUMN_EXTERNALITEM_ITEMID + " = ?",
                new String[]{String.valueOf(itemId)},
                null, // groupBy
                null, // having
                null, // orderBy
                "1"); // limit

        return new ExternalItemCursor(wrapped);
    }

    /**
     * Drops the external item table in the database.
     */
    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTERNAL_ITEM);
    }

    /**
     * Return items where they equal a certain column.
     *
     * @return cursor of the matching external items
     */
    public ExternalItemCursor queryExternalItemByField(String columnId, String value,
                                                       PodcastAppDatabaseHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_EXTERNAL_ITEM,
                null, // Columns - null selects all columns
                columnId + " = ?",
                new String[]{String.valueOf(value)},
                null, // groupBy
                null, // having
                null); // orderBy

        return new ExternalItemCursor(wrapped);
    }

    /**
     * Sorted ascending with limit 1, so this gives the row with the smallest item id, or an empty
     * cursor when the table is empty.
     */
    public ExternalItemCursor queryExternalLastItemId(
            PodcastAppDatabaseHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_EXTERNAL_ITEM,
                null, // Columns - null selects all columns
                null,null,
                null, // groupBy
                null, // having
                COLUMN_EXTERNALITEM_ITEMID + " ASC", // orderBy
                "1"); // limit

        return new ExternalItemCursor(wrapped);
    }

    /**
     * A convenience class to wrap a cursor that returns rows from the "external item" table.
     */
    public static class ExternalItemCursor extends CursorWrapper {

        public ExternalItemCursor(Cursor c) {
            super(c);
        }

        /**
         * Returns an ExternalItem object configured for the current row, or null if the current row is invalid.
         */
        public ExternalItem getExternalItem() {
            // Returns null rather than throwing when the cursor is not on a row.
            if (isBeforeFirst() || isAfterLast())
                return null;

            ExternalItem externalItem = new ExternalItem(getLong(getColumnIndex(
                    COLUMN_EXTERNALITEM_ITEMID)));
            externalItem.setGuid(getString(getColumnIndex(COLUMN_EXTERNALITEM_GUID)));
            externalItem.setItemDescription(getString(getColumnIndex(
                    COLUMN_EXTERNALITEM_DESCRIPTION)));
            externalItem.setTitle(getString(getColumnIndex(COLUMN_EXTERNALITEM_TITLE)));

            return externalItem;
        }
    }

}
