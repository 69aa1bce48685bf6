/*
 * Upgrades the categories table to version 14, which adds update_timestamp. It builds the new
 * table beside the old one, copies the rows, drops the old table and renames the new one. The two
 * column arrays record the layouts before and after. Their shared leading columns must stay in the
 * same order because the copy pairs columns by position.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

public class CategoryMigrateDb {

    private static final String COLUMN_CATEGORY_ROWID = "_id";
    private static final String COLUMN_CATEGORY_ID = "cat_id";
    private static final String COLUMN_CATEGORY_NAME = "name";
    private static final String COLUMN_CATEGORY_COUNT = "count";
    private static final String COLUMN_CATEGORY_IMAGE_URL = "image_url";
    public static final String COLUMN_CATEGORY_UPDATE_TIMESTAMP = "update_timestamp";

    private static final SqlHelper.TableColumn[] CATEGORY_13 = new SqlHelper.TableColumn[]
            {
            new SqlHelper.TableColumn(COLUMN_CATEGORY_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_NAME, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_COUNT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_IMAGE_URL, " TEXT NULL ")
            };

    private static final SqlHelper.TableColumn[] CATEGORY_14 = new SqlHelper.TableColumn[]
            {
            new SqlHelper.TableColumn(COLUMN_CATEGORY_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_NAME, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_COUNT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_IMAGE_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_UPDATE_TIMESTAMP, " INTEGER NOT NULL ")
            };

    static void migrateToVersion14(SQLiteDatabase db) {
        SqlHelper categories_13 = new SqlHelper(CATEGORY_13);
        SqlHelper categories_14 = new SqlHelper(CATEGORY_14);
        categories_14.setTableName("categories_14");
        db.execSQL(categories_14.getCreateSql());
        // Selects the five old columns plus the literal 0 for the sixth column, update_timestamp.
        // That column is NOT NULL with no default, so a value must be supplied. A value of 0 makes
        // every migrated row older than any positive cutoff in queryUnupdatedCategories.
        String copyTable = "INSERT INTO categories_14 (" + categories_14.getColumns() + ")" +
                "SELECT " + categories_13.getColumns() + " , 0  " +
                "FROM categories;";
        db.execSQL(copyTable);

        // The drop comes only after the copy, and before the rename, which needs the name
        // categories to be free.
        db.execSQL("DROP TABLE categories;");
        db.execSQL("ALTER TABLE categories_14 RENAME TO categories;");
    }
}
