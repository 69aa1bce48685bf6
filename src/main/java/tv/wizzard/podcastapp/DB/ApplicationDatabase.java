/*
 * ApplicationDatabase stores the app's metadata as one row in the application table. It creates
 * that table at schema version 14 and hands later schema steps to ApplicationMigrateDb.
 * updateApplication writes an Application by updating whatever row already exists, or by inserting
 * the first one. It then writes the row id back onto the object. queryApp returns an AppCursor,
 * and its getApp rebuilds an Application from the current row. Booleans are stored as integers,
 * where any nonzero value reads back as true.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class used to persist app metadata
 */
public class ApplicationDatabase {

    private static final String TABLE_APP = "application";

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
     * Almost every column allows NULL, so an Application with unset fields can still be saved.
     * Only enable_categories is NOT NULL, and updateApplication always writes 0 or 1 to it.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE = new SqlHelper.TableColumn[]{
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
            new SqlHelper.TableColumn(COLUMN_APP_SHOW_SORT, " TEXT NULL ")
    };

    /**
     * Has no guard against running twice, unlike AlertDatabase.create; it is only reached from the
     * version 14 step below.
     */
    public void create(SQLiteDatabase db) {
        SqlHelper appTable = new SqlHelper(APP_TABLE);
        appTable.setTableName(TABLE_APP);
        db.execSQL(appTable.getCreateSql());
    }


    /**
     * Called once for each version step. Version 14 creates the table, and 18, 21, 22 and 24 run
     * the matching ApplicationMigrateDb step. Any other version leaves this table as it is, so new
     * schema steps need a case added here.
     */
    public void migrateToVersion(SQLiteDatabase db, int nextVersion) {
        switch (nextVersion) {
            case 14:
                create(db);
                break;
            case 18:
                ApplicationMigrateDb.migrateToVersion18(db);
                break;
            case 21:
                ApplicationMigrateDb.migrateToVersion21(db);
                break;
            case 22:
                ApplicationMigrateDb.migrateToVersion22(db);
                break;
            case 24:
                ApplicationMigrateDb.migrateToVersion24(db);
                break;
        }
    }


    public long updateApplication(Application app, SQLiteOpenHelper helper) {

        ContentValues cv = new ContentValues();

        cv.put(COLUMN_APP_TITLE, app.getTitle());
        cv.put(COLUMN_APP_PHONE, app.getPhone());
        cv.put(COLUMN_APP_TWITTER, app.getTwitter());
        cv.put(COLUMN_APP_WEBSITE, app.getWebsite());
        cv.put(COLUMN_APP_FACEBOOK, app.getFacebook());
        cv.put(COLUMN_APP_EMAIL, app.getEmail());
        cv.put(COLUMN_APP_URL, app.getUrl());
        cv.put(COLUMN_APP_TROUBLESHOOTING_URL, app.getTroubleshootingUrl());
        cv.put(COLUMN_APP_BG_URL, app.getBgUrl());
        cv.put(COLUMN_APP_ENABLE_CATEGORIES, app.getEnableCategories() ? 1:0);
        cv.put(COLUMN_APP_TOPBAR_MAIN_IMAGE, app.getTopbarMainImageUrl());
        cv.put(COLUMN_APP_CATEGORIES_STATE, app.getCategoriesState());
        // The boolean is put directly into ContentValues, and SQLite stores it as 1 or 0; getApp
        // reads it back as nonzero or zero.
        cv.put(COLUMN_SHOW_HAS_ALERTS, app.hasAlerts());
        cv.put(COLUMN_APP_SHOW_SORT, app.getShowSort());

        long id = -1;

        // See if this already exists in the database
        AppCursor c = queryApp(helper);
        // With no filter and a limit of one, whichever row exists is the one updated. The table is
        // treated as holding a single application row, and column 0 is its _id.
        if (c.moveToFirst()) {
            // Get id of the application
            id = c.getLong(0);
            // already exists, so just update
            helper.getWritableDatabase().update(TABLE_APP, cv, COLUMN_APP_ROWID + "=?",
                    new String[]{ "" + id});
        } else  {
            // does not exist, so insert
            id = helper.getWritableDatabase().insert(TABLE_APP, null, cv);
        }

        // The cursor is closed on both paths before the id is used.
        c.close();
        // set the app id for use by other models
        app.setId(id);

        // Returns the updated or inserted row id, or -1 if the insert failed; in that case the
        // app's id is also set to -1.
        return id;
    }

    // Querey the database to extract the application - use the sqlite open helper to get the db before calling
    public AppCursor queryApp(SQLiteDatabase db) {
        // Takes an already open database instead of a helper. The caller gets the database first,
        // as the comment above says, and must close the returned cursor.
        Cursor wrapped = db.query(TABLE_APP,
                null,    // columns (null selects all)
                null, // selection
                null, // selection args
                null, // groupBy
                null, // having
                null, // orderyBy
                "1"); // limit 1 results
        return new AppCursor(wrapped);
    }

    /**
     * Convenience overload that opens the readable database through the helper and delegates to
     * the overload above.
     */
    public AppCursor queryApp(SQLiteOpenHelper helper) {
        return queryApp(helper.getReadableDatabase());
    }


    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
    }

    /**
     * Wraps a cursor over the application table so its row can be read as an Application.
     */
    public static class AppCursor extends CursorWrapper {
        public AppCursor(Cursor c) {
            super(c);
        }


        // reads the current item in the cursor, useful in forward progression condition for the loop
        // won't wrap to avoid slow downs
        public Application getApp() {

            // Returns null unless the cursor has been moved onto a row, for example with
            // moveToFirst.
            if (isBeforeFirst() || isAfterLast())
                return null;

            // The row id is read as an int and widened to long for the Application constructor.
            long id = getInt(getColumnIndex(COLUMN_APP_ROWID));

            Application app = new Application(id);

            String title = getString(getColumnIndex(COLUMN_APP_TITLE));
            app.setTitle(title);

            String phone = getString(getColumnIndex(COLUMN_APP_PHONE));
            app.setPhone(phone);

            String twitter = getString(getColumnIndex(COLUMN_APP_TWITTER));
            app.setTwitter(twitter);

            String website = getString(getColumnIndex(COLUMN_APP_WEBSITE));
            app.setWebsite(website);

            String facebook = getString(getColumnIndex(COLUMN_APP_FACEBOOK));
            app.setFacebook(facebook);

            String email = getString(getColumnIndex(COLUMN_APP_EMAIL));
            app.setEmail(email);

            String url = getString(getColumnIndex(COLUMN_APP_URL));
            app.setUrl(url);

            String troubleshootingUrl = getString(getColumnIndex(COLUMN_APP_TROUBLESHOOTING_URL));
            app.setTroubleshootingUrl(troubleshootingUrl);

            String bgUrl = getString(getColumnIndex(COLUMN_APP_BG_URL));
            app.setBgUrl(bgUrl);

            // Any nonzero value counts as enabled, so 1 and 2 both give true, and 0 gives false.
            int enableCategories = getInt(getColumnIndex(COLUMN_APP_ENABLE_CATEGORIES));
            app.setEnableCategories((enableCategories != 0) ? true : false);

            String topBarImageUrl = getString(getColumnIndex(COLUMN_APP_TOPBAR_MAIN_IMAGE));
            app.setTopbarMainImageUrl(topBarImageUrl);

            String categoriesState = getString(getColumnIndex(COLUMN_APP_CATEGORIES_STATE));
            app.setCategoriesState(categoriesState);

            // Matches how updateApplication stores hasAlerts: 1 reads back as true and 0 as false.
            int hasAlerts = getInt(getColumnIndex(COLUMN_SHOW_HAS_ALERTS));
            app.setHasAlerts((hasAlerts != 0) ? true : false);

            String showSort = getString(getColumnIndex(COLUMN_APP_SHOW_SORT));
            app.setShowSort(showSort);

            return app;
        }
    }
}
