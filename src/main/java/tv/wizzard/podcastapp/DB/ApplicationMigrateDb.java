/*
 * Upgrades the SQLite application table through the steps 17 to 18, 18 to 21, 21 to 22 and 22 to
 * 24 by rebuilding it rather than altering it in place. Each schema version is kept as an ordered
 * array of SqlHelper.TableColumn. Each migrate method wraps the older and newer arrays in
 * SqlHelper objects and creates the new table under a temporary name. It then copies every row
 * with one INSERT ... SELECT, drops the old table and renames the new one to application. Each
 * method expects the table to match its older array when it runs, so the steps follow ascending
 * version order.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

public class ApplicationMigrateDb {

    private static final String COLUMN_APP_ROWID = "_id";
    private static final String COLUMN_APP_TITLE = "title";
    private static final String COLUMN_APP_PHONE = "phone";
    private static final String COLUMN_APP_TWITTER = "twitter";
    private static final String COLUMN_APP_WEBSITE = "website";
    private static final String COLUMN_APP_FACEBOOK = "facebook";
    private static final String COLUMN_APP_EMAIL = "email";
    private static final String COLUMN_APP_URL = "url";
    private static final String COLUMN_APP_TROUBLESHOOTING_URL = "troubleshooting_url";
    private static final String COLUMN_APP_BG_URL = "bg_url";
    private static final String COLUMN_APP_ENABLE_CATEGORIES = "enable_categories";
    private static final String COLUMN_APP_TOPBAR_MAIN_IMAGE = "topbar_main_image";
    private static final String COLUMN_APP_CATEGORIES_STATE = "categories_state";
    private static final String COLUMN_SHOW_HAS_ALERTS = "has_alerts";
    private static final String COLUMN_APP_SHOW_SORT = "show_sort";


    /**
     * Layout at version 17. The copy statements pair the new column list with the old one by
     * position, so the shared leading entries must stay in the same order in every array.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_17 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
            };

    /**
     * Version 18 appends topbar_main_image as a twelfth column, one more than APP_TABLE_17. That
     * is what lets migrateToVersion18 fill it with a single trailing literal.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_18 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
            };

    /**
     * Version 21 appends categories_state, giving 13 columns.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_21 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_CATEGORIES_STATE, " TEXT NULL "),

            };

    /**
     * Version 22 appends has_alerts, a nullable integer defaulting to 0, giving 14 columns.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_22 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_CATEGORIES_STATE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            };

    /**
     * Version 24 appends show_sort, giving 15 columns.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_24 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_CATEGORIES_STATE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_SHOW_SORT, " TEXT NULL "),
            };


    // Rebuilds the application table with the added topbar_main_image column
    static void migrateToVersion18(SQLiteDatabase db) {

        SqlHelper application_17 = new SqlHelper(APP_TABLE_17);
        SqlHelper application_18 = new SqlHelper(APP_TABLE_18);
        // A temporary name is needed because application still exists and holds the rows to copy;
        // the rename at the end gives the new table the real name.
        application_18.setTableName("application_18");
        db.execSQL(application_18.getCreateSql());
        // Lists 12 target columns but selects only the 11 old ones plus the literal '', so
        // topbar_main_image of each copied row becomes an empty string rather than NULL. _id is
        // copied too, so existing row ids stay the same.
        String copyTable = "INSERT INTO application_18 (" + application_18.getColumns() + ")" +
                "SELECT " + application_17.getColumns() + " , '' FROM application;";
        db.execSQL(copyTable);

        // The drop comes only after the copy so the rows exist in the new table first, and it
        // frees the name application for the rename that follows.
        db.execSQL("DROP TABLE application;");
        db.execSQL("ALTER TABLE application_18 RENAME TO application;");
    }

    /**
     * Same rebuild from the version 18 layout to the version 21 layout, adding categories_state.
     */
    static void migrateToVersion21(SQLiteDatabase db) {

        SqlHelper application_18 = new SqlHelper(APP_TABLE_18);
        SqlHelper application_21 = new SqlHelper(APP_TABLE_21);
        application_21.setTableName("application_21");
        db.execSQL(application_21.getCreateSql());
        // 12 old columns plus '' fill the 13 new ones, so categories_state starts as an empty
        // string for every existing row.
        String copyTable = "INSERT INTO application_21 (" + application_21.getColumns() + ")" +
                "SELECT " + application_18.getColumns() + " , '' FROM application;";
        db.execSQL(copyTable);

        db.execSQL("DROP TABLE application;");
        db.execSQL("ALTER TABLE application_21 RENAME TO application;");
    }
    /**
     * Same rebuild from the version 21 layout to the version 22 layout, adding has_alerts.
     */
    public static void migrateToVersion22(SQLiteDatabase db) {

        SqlHelper application_21 = new SqlHelper(APP_TABLE_21);
        SqlHelper application_22 = new SqlHelper(APP_TABLE_22);
        application_22.setTableName("application_22");
        db.execSQL(application_22.getCreateSql());
        // Here the extra value is the integer 0 rather than '', so has_alerts starts at 0 for
        // copied rows, the same value the column default gives new rows.
        String copyTable = "INSERT INTO application_22 (" + application_22.getColumns() + ")" +
                "SELECT " + application_21.getColumns() + " , 0 FROM application;";
        db.execSQL(copyTable);

        db.execSQL("DROP TABLE application;");
        db.execSQL("ALTER TABLE application_22 RENAME TO application;");
    }

    /**
     * Same rebuild from the version 22 layout to the version 24 layout, adding show_sort.
     */
    public static void migrateToVersion24(SQLiteDatabase db) {

        SqlHelper application_22 = new SqlHelper(APP_TABLE_22);
        SqlHelper application_24 = new SqlHelper(APP_TABLE_24);
        application_24.setTableName("application_24");
        db.execSQL(application_24.getCreateSql());
        // 14 old columns plus '' fill the 15 new ones, so show_sort starts empty; the drop and
        // rename must again come after this copy.
        String copyTable = "INSERT INTO application_24 (" + application_24.getColumns() + ")" +
                "SELECT " + application_22.getColumns() + " , '' FROM application;";
        db.execSQL(copyTable);

        db.execSQL("DROP TABLE application;");
        db.execSQL("ALTER TABLE application_24 RENAME TO application;");
    }
}
