/*
 * Manages the item_categories table: creating it, dropping it, adding it at schema version 16,
 * inserting or updating by name, and querying it. Query results are wrapped in ItemCategoryCursor,
 * which builds an ItemCategory from the current row. Listing and counting depend on whether the
 * app_dest_id resource is empty. When it is empty, only categories used by episodes of shows with
 * install_position above 0 are included; otherwise every category is. Callers own the returned
 * cursors and must close them.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class ItemCategoryDatabase {
    private static final String TABLE_ITEM_CATEGORY = "item_categories";
    private static final String COLUMN_ITEM_CATEGORY_NAME = "name";
    /**
     * Uses BaseColumns._ID, so getCategory's column lookup and queryItemCategory's filter both
     * refer to this same autoincrement key.
     */
    private static final String COLUMN_ITEM_CATEGORY_ROWID = BaseColumns._ID;

    private static final SqlHelper.TableColumn[] ITEM_CATEGORY_TABLE = new SqlHelper.TableColumn[]{
            new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_NAME, " TEXT NOT NULL "),
    };

    public void create(SQLiteDatabase sqLiteDatabase) {
        SqlHelper categoryTable = new SqlHelper(ITEM_CATEGORY_TABLE);
        categoryTable.setTableName(TABLE_ITEM_CATEGORY);
        sqLiteDatabase.execSQL(categoryTable.getCreateSql());
    }

    public void migrateToVersion(SQLiteDatabase db, int newVersion) {
        // Creates the table only when the migration step is exactly 16; every other version does
        // nothing here.
        if(newVersion == 16) {
            create(db);
        }
    }

    /**
     * @param itemCategory  The category to add/update
     * @param helper        DB helper to use
     * @return              Row ID of added category
     */
    public long updateItemCategory(ItemCategory itemCategory, SQLiteOpenHelper helper) {

        long rowId;
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ITEM_CATEGORY_NAME, itemCategory.getName());

        // The name lookup keeps an existing name from being inserted a second time.
        ItemCategoryCursor c = queryCategoryByName(helper, itemCategory.getName());
        if(c.moveToFirst()) {
            // Column 0 is _id, because the query selects every column and _id comes first in the
            // schema.
            rowId = c.getLong(0);
            helper.getWritableDatabase().update(TABLE_ITEM_CATEGORY, cv,
                    COLUMN_ITEM_CATEGORY_ROWID + "=?", new String[]{itemCategory.getId() + ""});
        }
        else {
            // insert returns -1 if the row could not be added, and that value is passed back to
            // the caller.
            rowId = helper.getWritableDatabase().insert(TABLE_ITEM_CATEGORY, null, cv);
        }
        c.close();

        return rowId;
    }

    public ItemCategoryCursor queryItemCategory(long rowId, SQLiteOpenHelper helper) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_ITEM_CATEGORY,
                null,
                BaseColumns._ID + " = ?",
                new String[] { String.valueOf(rowId) },
                null, null, null,
                "1");

        return new ItemCategoryCursor(wrapped);
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_CATEGORY);
    }

    /**
     * Name matching is exact and case-sensitive, and the query returns at most one row.
     */
    public ItemCategoryCursor queryCategoryByName(SQLiteOpenHelper helper, String name) {
        Cursor wrapped = helper.getReadableDatabase().query(TABLE_ITEM_CATEGORY,
                null,
                COLUMN_ITEM_CATEGORY_NAME + " = ?",
                new String[] { name },
                null, null, null,
                "1");

        return new ItemCategoryCursor(wrapped);
    }

    public int countItemCatagories(SQLiteOpenHelper helper) {
        Cursor c;
        boolean isCatalogApp = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
        if(isCatalogApp) {
            // Counts distinct categories that at least one episode of an installed show uses; the
            // same filter as in queryItemCategories.
            c = helper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*)" +
                            "FROM (SELECT DISTINCT ic._id, ic.name " +
                            "from item_categories AS ic " +
                            "INNER JOIN episodes AS ep " +
                            "on ic._id = ep.item_category_id " +
                            "INNER JOIN shows AS sh " +
                            "on sh.dest_id = ep.destination " +
                            "WHERE sh.install_position > 0) AS x",
                    null);
        }
        else {
            c = helper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) from item_categories ORDER BY " +
                            COLUMN_ITEM_CATEGORY_NAME + " COLLATE NOCASE ASC", null);
        }
        // A COUNT query always returns exactly one row, so moveToFirst lands on a row and
        // getInt(0) is the count.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();

        return count;
    }

    public ItemCategoryCursor queryItemCategories(SQLiteOpenHelper helper) {
        Cursor wrapped;
        boolean isCatalogApp = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
        if(isCatalogApp) {
            // DISTINCT collapses the many episodes that share a category into a single row, sorted
            // by name without regard to case.
            wrapped = helper.getReadableDatabase().rawQuery(
                    "SELECT DISTINCT ic._id, ic.name " +
                         "from item_categories AS ic " +
                         "INNER JOIN episodes AS ep " +
                         "on ic._id = ep.item_category_id " +
                         "INNER JOIN shows AS sh " +
                         "on sh.dest_id = ep.destination " +
                         "WHERE sh.install_position > 0 " +
                         "ORDER BY name COLLATE NOCASE ASC", null);
        }
        else {
            wrapped = helper.getReadableDatabase().query(TABLE_ITEM_CATEGORY,
                    null, null, null, null, null,
                    COLUMN_ITEM_CATEGORY_NAME + " COLLATE NOCASE ASC", null);
        }
        return new ItemCategoryCursor(wrapped);
    }

    public static class ItemCategoryCursor extends CursorWrapper {
        public ItemCategoryCursor(Cursor c) {
            super(c);
        }

        public ItemCategory getCategory() {

            // Returns null when the cursor is not on a row, such as before moveToFirst or when the
            // result is empty.
            if(isBeforeFirst() || isAfterLast()) {
                return null;
            }
            long id = getLong(getColumnIndex(COLUMN_ITEM_CATEGORY_ROWID));
            ItemCategory itemCategory = new ItemCategory(id);

            String name = getString(getColumnIndex(COLUMN_ITEM_CATEGORY_NAME));
            itemCategory.setName(name);

            return itemCategory;
        }
    }

    public boolean removeItemCategory(long id, PodcastAppDatabaseHelper helper) {
        int rowsUpdated = helper.getWritableDatabase().delete(TABLE_ITEM_CATEGORY,
                COLUMN_ITEM_CATEGORY_ROWID + "=?",
                new String[]{id + ""});
        // Returns true when at least one row was deleted and false when no row had that id.
        if(rowsUpdated == 0) return false;
            return true;
    }
}
