/*
 * Creates, upgrades and drops the categories table, and reads and writes Category rows in it.
 * Writes go through updateCategory, which queries by category id first and then updates or
 * inserts. Reads return a CategoryCursor that the caller steps through, turning each row into a
 * Category with getCategory. Timestamps are stored as whole seconds and turned back into Date
 * milliseconds on read; queryUnupdatedCategories uses them to find rows not refreshed since a
 * cutoff. Each returned cursor stays open until the caller closes it.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class CategoryDatabase {

    private static final String COLUMN_CATEGORY_ROWID = "_id";
    private static final String COLUMN_CATEGORY_ID = "cat_id";
    private static final String COLUMN_CATEGORY_NAME = "name";
    private static final String COLUMN_CATEGORY_COUNT = "count";
    private static final String COLUMN_CATEGORY_IMAGE_URL = "image_url";
    public static final String COLUMN_CATEGORY_UPDATE_TIMESTAMP = "update_timestamp";

    private static final String TABLE_CATEGORY = "categories";

    /**
     * Current layout. It matches CATEGORY_14 in CategoryMigrateDb, so a fresh install and an
     * upgraded one end up with the same columns.
     */
    private static final SqlHelper.TableColumn[] CATEGORY_TABLE = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_ID, " INTEGER NOT NULL "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_NAME, " TEXT NOT NULL "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_COUNT, " INTEGER NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_IMAGE_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            };


    public void create(SQLiteDatabase db) {
        SqlHelper categoryTable = new SqlHelper(CATEGORY_TABLE);
        categoryTable.setTableName(TABLE_CATEGORY);
        db.execSQL(categoryTable.getCreateSql());
    }

    /**
     * Only the step to version 14 changes this table; every other version number falls to the
     * default and does nothing.
     */
    public void migrateToVersion(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 14:
                CategoryMigrateDb.migrateToVersion14(db);
                break;
            default:
                break;
        }
    }

    /**
     * Upserts by cat_id rather than by _id. If a row with that category id exists, it is updated
     * and its _id is returned. Otherwise a new row is inserted and the row id from
     * SQLiteDatabase.insert is returned, which is -1 on failure.
     */
    public long updateCategory(Category category, SQLiteOpenHelper helper) {

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CATEGORY_ID, category.getCatId());
        cv.put(COLUMN_CATEGORY_NAME, category.getName());
        cv.put(COLUMN_CATEGORY_COUNT, category.getCount());
        cv.put(COLUMN_CATEGORY_IMAGE_URL, category.getImageUrl());
        // Stores seconds, not milliseconds, and stores 0 when the timestamp is null; for example,
        // a Date of 12,345,678 ms is stored as 12,345.
        cv.put(COLUMN_CATEGORY_UPDATE_TIMESTAMP, category.getTimeStamp() == null ? 0 : category.getTimeStamp().getTime() / 1000);

        long rowId;

        CategoryDatabase.CategoryCursor c = queryCategory(category.getCatId(), helper);
        if (c.moveToFirst()){
            // Column 0 is taken as the row id. Since all columns are selected, this holds only
            // while _id stays first in the table layout.
            rowId = c.getLong(0);
            // The update matches every row with this cat_id, though only the first row's _id is
            // returned.
            helper.getWritableDatabase().update(TABLE_CATEGORY, cv, COLUMN_CATEGORY_ID + "=?", new String[]{"" + category.getCatId()});
        } else {
            rowId = helper.getWritableDatabase().insert(TABLE_CATEGORY, null, cv);
        }
        // Closed here because the cursor was only needed to choose between update and insert.
        c.close();

        return rowId;
    }

    /**
     * Returns at most one row (limit "1") for the given cat_id; the caller owns the cursor and
     * must close it.
     */
    public CategoryDatabase.CategoryCursor queryCategory(long catId, SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_CATEGORY,
                null,
                COLUMN_CATEGORY_ID + " = ?" ,
                new String[] { String.valueOf(catId) },
                null,
                null,
                null,
                "1");

        return new CategoryDatabase.CategoryCursor(wrapped);
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
    }

    /**
     * Finds rows whose stored seconds are below the cutoff, also converted to seconds. Rows
     * written with a null timestamp, or copied by the version 14 migration, hold 0 and so match
     * any positive cutoff. SQLite compares the quoted number numerically because the column has
     * INTEGER affinity.
     */
    public CategoryDatabase.CategoryCursor queryUnupdatedCategories(PodcastAppDatabaseHelper helper, Date cutoffDate) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_CATEGORY,
                null, COLUMN_CATEGORY_UPDATE_TIMESTAMP+ " < " + "'"+cutoffDate.getTime() / 1000+"'", null, null, null, null);
        return new CategoryDatabase.CategoryCursor(wrapped);
    }

    /**
     * True when at least one row with this cat_id was deleted, false when none existed.
     */
    public boolean removeCategory(long catId, PodcastAppDatabaseHelper helper) {
        int rowsAffected = helper.getWritableDatabase().delete(TABLE_CATEGORY,
                COLUMN_CATEGORY_ID + "=?", new String[]{"" + catId});

        return (rowsAffected != 0);
    }

    /**
     * Returns every row with no ordering requested, so the row order is whatever SQLite returns.
     */
    public CategoryDatabase.CategoryCursor queryCategories(PodcastAppDatabaseHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_CATEGORY,
                null,
                null,
                null,
                null,
                null,
                null);

        return new CategoryDatabase.CategoryCursor(wrapped);
    }

    public static class CategoryCursor extends CursorWrapper {

        public CategoryCursor(Cursor c) {
            super(c);
        }

        /**
         * Returns null when the cursor is not on a row, so callers must first move it, for example
         * with moveToFirst or moveToNext.
         */
        public Category getCategory() {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            long catId = getLong(getColumnIndex(COLUMN_CATEGORY_ID));
            // The Category is constructed from cat_id, and the table's own _id is set on it
            // separately.
            Category category = new Category(catId);
            long id = getLong(getColumnIndex(COLUMN_CATEGORY_ROWID));
            category.setId(id);
            String name = getString(getColumnIndex(COLUMN_CATEGORY_NAME));
            category.setName(name);
            int count = getInt(getColumnIndex(COLUMN_CATEGORY_COUNT));
            category.setCount(count);
            String imageUrl = getString(getColumnIndex(COLUMN_CATEGORY_IMAGE_URL));
            category.setImageUrl(imageUrl);
            // Seconds are turned back into milliseconds, so the sub-second part is lost:
            // 12,345,678 ms written by updateCategory comes back as 12,345,000.
            long updateTimeStamp = getInt(getColumnIndex(COLUMN_CATEGORY_UPDATE_TIMESTAMP));
            category.setTimeStamp(new Date(1000 * updateTimeStamp));

            return category;
        }
    }
}
