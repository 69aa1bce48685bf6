/*
 * Defines the SQLite table of shows and maps rows to and from Show objects, using the dest_id
 * column rather than the row id as the key for single-show work. create builds the table from the
 * ordered SHOW_TABLE list through SqlHelper, and migrateToVersion hands each version step to
 * ShowMigrateDb. updateShow writes a Show as an upsert. queryShow and the queryMy methods return
 * ShowCursor wrappers whose getShow turns the current row back into a Show. A show is treated as
 * installed only while install_position is zero or more, and the filtered queries depend on that;
 * callers own every returned cursor and must close it.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;
import java.util.Set;

import tv.wizzard.podcastapp.DB.SqlHelper.TableColumn;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * ShowDatabase: Wrapper for Shows Database created when the app was built.
 */

public class ShowDatabase {

    public static final String TABLE_SHOW = "shows";
    /**
     * Autoincrement key; because it is first in SHOW_TABLE it is column 0 of a full-row query,
     * which updateShow reads back as the existing row id.
     */
    private static final String COLUMN_SHOW_ROWID = "_id"; //DB Storage
    /**
     * Every method here that targets a single show matches on this column rather than on _id.
     */
    public static final String COLUMN_SHOW_DEST_ID = "dest_id"; // ID to the WebServices

    private static final String COLUMN_SHOW_APPID = "app_id"; // ID to determine the show is in this app
    private static final String COLUMN_SHOW_TITLE = "title";
    private static final String COLUMN_SHOW_PHONE = "phone";
    private static final String COLUMN_SHOW_TWITTER = "twitter";
    private static final String COLUMN_SHOW_WEBSITE = "website";
    private static final String COLUMN_SHOW_FACEBOOK = "facebook";
    private static final String COLUMN_SHOW_EMAIL = "email";
    private static final String COLUMN_SHOW_ARCHIVES_STATE = "archives_state";
    private static final String COLUMN_SHOW_URL = "url";
    private static final String COLUMN_SHOW_SELECTED_POSITION = "selected_position";
    private static final String COLUMN_SHOW_THUMBNAIL = "thumbnail";
    /**
     * Stored as whole seconds since the epoch: updateShow divides Date.getTime() by 1000 and
     * getShow multiplies back, so 5,250 ms is written as 5 and read as 5,000 ms.
     */
    private static final String COLUMN_SHOW_LAST_UPDATED = "last_updated";
    private static final String COLUMN_SHOW_SPLASH_URL = "splash_url";
    private static final String COLUMN_SHOW_ICON_URL = "icon_url";
    private static final String COLUMN_SHOW_BG_URL = "bg_url";
    private static final String COLUMN_SHOW_POSITION = "position";
    /**
     * Defaults to -1 and is not among the values updateShow writes, so a newly inserted show stays
     * at -1 and is left out of the queryMy queries, which require >= 0, until
     * updateInstallPositionForShow or checkStandaloneUpgrade sets it.
     */
    private static final String COLUMN_SHOW_INSTALL_POSITION = "install_position";
    private static final String COLUMN_SHOW_PRODUCT_ID = "product_id";
    private static final String COLUMN_SHOW_PURCHASE_REQUEST_ID = "purchase_request_id";
    /**
     * Uses the same seconds scaling and null-to-0 rule as last_updated.
     */
    private static final String COLUMN_SHOW_CUTOFF_DATE = "cutoff_date";
    private static final String COLUMN_SHOW_LAST_SEARCH_TERM = "last_search_term";
    private static final String COLUMN_SHOW_WALLPAPER_URL = "wallpaper_url";
    private static final String COLUMN_SHOW_PDF_URL = "pdf_url";
    private static final String COLUMN_SHOW_BONUS_URL = "bonus_url";
    private static final String COLUMN_SHOW_TROUBLESHOOTING_URL = "troubleshooting_url";

    /**
     * ContentValues stores a Java boolean as 1 or 0, which is why the queries test "= 1" and
     * getShow treats any nonzero value as true.
     */
    private static final String COLUMN_SHOW_HAS_AUDIO = "has_audio"; // boolean
    private static final String COLUMN_SHOW_HAS_VIDEO = "has_video"; // boolean
    private static final String COLUMN_SHOW_HAS_TEXT = "has_text"; // boolean
    private static final String COLUMN_SHOW_HAS_PDF = "has_pdf"; // boolean
    private static final String COLUMN_SHOW_HAS_BONUS = "has_bonus"; // boolean
    private static final String COLUMN_SHOW_HAS_PREMIUM = "has_premium"; // boolean

    private static final String COLUMN_SHOW_WALLPAPER_TITLE = "wallpaper_title";
    private static final String COLUMN_SHOW_PDF_TITLE = "pdf_title";
    private static final String COLUMN_SHOW_BONUS_TITLE = "bonus_title";

    private static final String COLUMN_SHOW_ITEM_COUNT = "item_count";

    private static final String COLUMN_SHOW_HAS_ALERTS = "has_alerts";

    private static final String COLUMN_SHOW_APP_ROWID = "app_rowid"; // reference on the show table to LibsynApp
    private static final String COLUMN_SHOW_DESCRIPTION = "description";

    private static final String COLUMN_SHOW_SHOW_ID = "show_id";

    private static final String COLUMN_SHOW_CATEGORIES_STATE = "categories_state";

    private static final String COLUMN_SHOW_TOPBAR_MAIN_IMAGE = "topbar_main_image";

    private static final String COLUMN_SHOW_ITEMS_URL = "items_url";

    /**
     * Normally copied from the Show, but updateShow forces it to true on insert when the dest id
     * is in the LibsynValidShows preference set.
     */
    private static final String COLUMN_SHOW_IS_AUTHORIZIED = "is_authorized";

    private static final String COLUMN_SHOW_SNS_SUBSCRIPTION_ARN = "sns_subscription_arn";

    /**
     * The array order is the column order of the created table and of SqlHelper's output, and _id
     * must stay first for updateShow's getLong(0). Each type string is appended verbatim after the
     * name, so it also carries the constraints and defaults.
     */
    private static final TableColumn[] SHOW_TABLE = {
            new TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_ITEMS_URL, " TEXT NULL "),
            new TableColumn(COLUMN_SHOW_IS_AUTHORIZIED, " INTEGER NULL DEFAULT 0 "),
            new TableColumn(COLUMN_SHOW_SNS_SUBSCRIPTION_ARN, " TEXT NULL ")
    };

    /**
     * Holds no state; every method takes the database or helper it works on.
     */
    public ShowDatabase() {
    }

    /**
     * Creates the full current table in one statement; the generated SQL has no IF NOT EXISTS, so
     * execSQL throws if a table named shows already exists.
     */
    public void create(SQLiteDatabase db) {
        SqlHelper showTable = new SqlHelper(SHOW_TABLE);
        showTable.setTableName(TABLE_SHOW);
        db.execSQL(showTable.getCreateSql());
    }

    /**
     * Runs only the single migration step for the given target version. Versions without a case,
     * such as 11, 16, 20 and 21, leave this table unchanged, so each version can be passed in
     * without a check.
     */
    public void migrateToVersion(SQLiteDatabase db, int version) {
        switch (version) {
            case 9:
                ShowMigrateDb.migrateToVersion9(db);
                break;
            case 10:
                ShowMigrateDb.migrateToVersion10(db);
                break;
            case 12:
                ShowMigrateDb.migrateToVersion12(db);
                break;
            case 13:
                ShowMigrateDb.migrateToVersion13(db);
                break;
            case 14:
                ShowMigrateDb.migrateToVersion14(db);
                break;
            case 15:
                ShowMigrateDb.migrateToVersion15(db);
                break;
            case 17:
                ShowMigrateDb.migrateToVersion17(db);
                break;
            case 18:
                ShowMigrateDb.migrateToVersion18(db);
                break;
            case    19:
                ShowMigrateDb.migrateToVersion19(db);
                break;
            case    22:
                ShowMigrateDb.migrateToVersion22(db);
                break;
            default:
                break;
        }
    }

    /**
     * Changes only install_position on the rows with this dest id and returns whether any row
     * matched, so false means no show had that dest id. A value of 0 or more puts the show into
     * the queryMy results, and a negative one takes it out.
     */
    public boolean updateInstallPositionForShow( long destId, int value, SQLiteOpenHelper databaseHelper)
    {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SHOW_INSTALL_POSITION, value);

        int rowsUpdated = databaseHelper.getWritableDatabase().update(TABLE_SHOW, cv,
                COLUMN_SHOW_DEST_ID + "=?", new String[]{""+destId});
        return (rowsUpdated != 0);
    }

    /**
     * Upsert keyed on dest id: builds values for every column except _id and install_position,
     * then updates the matching row or inserts a new one. readDB is used only for the existence
     * check and writeDb for the write. Returns the existing _id after an update, or the id from
     * insert otherwise.
     */
    public long updateShow( SQLiteDatabase readDB, SQLiteDatabase writeDb, Show show)
    {
        long newID = 0;
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SHOW_DEST_ID, show.getDestId());
        cv.put(COLUMN_SHOW_APPID, show.getAppId());
        cv.put(COLUMN_SHOW_TITLE, show.getTitle());
        cv.put(COLUMN_SHOW_PHONE, show.getPhone());
        cv.put(COLUMN_SHOW_TWITTER, show.getTwitter());
        cv.put(COLUMN_SHOW_WEBSITE, show.getWebsite());
        cv.put(COLUMN_SHOW_FACEBOOK, show.getFacebook());
        cv.put(COLUMN_SHOW_EMAIL, show.getEmail());
        cv.put(COLUMN_SHOW_ARCHIVES_STATE, show.getArchivesState());
        cv.put(COLUMN_SHOW_URL, show.getUrl());
        cv.put(COLUMN_SHOW_SELECTED_POSITION, show.getSelectedPosition());
        cv.put(COLUMN_SHOW_THUMBNAIL, show.getThumbnail());
        // A null date falls back to 0 seconds.
        cv.put(COLUMN_SHOW_LAST_UPDATED, show.getLastUpdated() == null ? 0L : (show.getLastUpdated().getTime()/1000));
        cv.put(COLUMN_SHOW_SPLASH_URL, show.getSplashUrl());
        cv.put(COLUMN_SHOW_ICON_URL, show.getIconUrl());
        cv.put(COLUMN_SHOW_BG_URL, show.getBgUrl());
        // install_position is not among these values, so an update keeps the row's installed
        // position and an insert gets the column default of -1.
        cv.put(COLUMN_SHOW_POSITION, show.getPosition());
        cv.put(COLUMN_SHOW_PRODUCT_ID, show.getProductId());
        cv.put(COLUMN_SHOW_PURCHASE_REQUEST_ID, show.getPurchaseRequestId());
        cv.put(COLUMN_SHOW_CUTOFF_DATE, show.getCutoffDate() == null ? 0L : show.getCutoffDate().getTime()/1000);
        cv.put(COLUMN_SHOW_LAST_SEARCH_TERM, show.getLastSearchTerm());
        cv.put(COLUMN_SHOW_WALLPAPER_URL, show.getWallpaperUrl());
        cv.put(COLUMN_SHOW_PDF_URL, show.getPdfUrl());
        cv.put(COLUMN_SHOW_BONUS_URL, show.getBonusUrl());
        cv.put(COLUMN_SHOW_TROUBLESHOOTING_URL, show.getTroubleshootingUrl());
        cv.put(COLUMN_SHOW_HAS_AUDIO, show.hasAudio());
        cv.put(COLUMN_SHOW_HAS_VIDEO, show.hasVideo());
        cv.put(COLUMN_SHOW_HAS_TEXT, show.hasText());
        cv.put(COLUMN_SHOW_HAS_PDF, show.hasPdf());
        cv.put(COLUMN_SHOW_HAS_BONUS, show.hasBonus());
        cv.put(COLUMN_SHOW_HAS_PREMIUM, show.hasPremium());
        cv.put(COLUMN_SHOW_WALLPAPER_TITLE, show.getWallpaperTitle());
        cv.put(COLUMN_SHOW_PDF_TITLE, show.getPdfTitle());
        cv.put(COLUMN_SHOW_BONUS_TITLE, show.getBonusTitle());
        cv.put(COLUMN_SHOW_ITEM_COUNT, show.getItemCount());
        cv.put(COLUMN_SHOW_HAS_ALERTS, show.hasAlerts());
        cv.put(COLUMN_SHOW_APP_ROWID, show.getAppRowId());
        cv.put(COLUMN_SHOW_DESCRIPTION, show.getDescription());
        cv.put(COLUMN_SHOW_SHOW_ID, show.getShowId());
        cv.put(COLUMN_SHOW_CATEGORIES_STATE, show.getCategoriesState());
        cv.put(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, show.getTopbarMainImageUrl());
        cv.put(COLUMN_SHOW_ITEMS_URL, show.getItemsUrl());
        // On insert this value can be overridden below.
        cv.put(COLUMN_SHOW_IS_AUTHORIZIED, show.isAuthorized());
        cv.put(COLUMN_SHOW_SNS_SUBSCRIPTION_ARN, show.getSNSSubscriptionArn());

        // Update
        ShowDatabase.ShowCursor c = queryShow(readDB, show.getDestId() );
        // Column 0 is _id because a null projection returns the columns in table order and
        // SHOW_TABLE lists _id first.
        if (c.moveToFirst()) {
            // Show existed, return the rowid
            newID = c.getLong(0);
            // The row is rewritten with every value built above, so any field the Show holds as
            // null overwrites the stored value with NULL.
            writeDb.update(TABLE_SHOW, cv, COLUMN_SHOW_DEST_ID + "=?",
                    new String[]{""+show.getDestId()});
        } else
        {
            // Insert
            Set<String> validShows = Utils.readStringSetPreference("LibsynValidShows");
            // Only on insert: a dest id listed in the LibsynValidShows string-set preference is
            // stored as authorized whatever show.isAuthorized() says, while an update writes the
            // Show's own value.
            if (validShows.contains(String.valueOf(show.getDestId())))
                cv.put(COLUMN_SHOW_IS_AUTHORIZIED, true);
            // SQLiteDatabase.insert returns the new _id, or -1 if the row is rejected, for example
            // when a NOT NULL column such as app_id is given null.
            newID = writeDb.insert(TABLE_SHOW, null, cv);
        }
        // Closed on both paths, after the row id has been read from it.
        c.close();

        return newID;
    }

    /**
     * Overload that takes both database handles from the helper.
     */
    public long updateShow( Show show, SQLiteOpenHelper databaseHelper)
    {
        return updateShow(databaseHelper.getReadableDatabase(), databaseHelper.getWritableDatabase(), show);
    }

    /**
     * Returns a cursor positioned before its first row, holding at most one full row because of
     * the limit "1". The dest id is passed as a bound selection argument, and the caller must move
     * and close the cursor.
     */
    public ShowCursor queryShow(SQLiteDatabase db, long destId)
    {
        Cursor cursor = db.query(TABLE_SHOW,
                null,
                COLUMN_SHOW_DEST_ID + " = ?",
                new String[]{String.valueOf(destId)},
                null, null, null, "1");

        return new ShowCursor(cursor);
    }

    /**
     * Query Show by its dest Id.
     *
     * @param destId destination id of the show
     * @param databaseHelper database
     * @return cursor containing at most one show
     */
    public ShowCursor queryShow( long destId, SQLiteOpenHelper databaseHelper)
    {
        return queryShow(databaseHelper.getReadableDatabase(), destId);
    }

    /**
     * IF EXISTS lets this run whether or not the table was ever created.
     */
    public void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOW);
    }

    /**
     * Returns every show, installed or not, in no guaranteed order because no ORDER BY is given.
     */
    public ShowCursor queryShows( SQLiteDatabase db, SQLiteOpenHelper dbHelper)
    {
        Cursor cursor = db.query(TABLE_SHOW,
                null,
                null,
                null,
                null, null, null, null);

        return new ShowCursor(cursor);
    }

    public ShowCursor queryShows( PodcastAppDatabaseHelper dbHelper)
    {
        return queryShows( dbHelper.getReadableDatabase(), dbHelper);
    }
    /**
     * Query the installed shows that have audio
     * @param dbHelper database
     * @return cursor containing the result of the search
     */
    public ShowCursor queryMyShowsWithAudio(PodcastAppDatabaseHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Only installed shows (install_position >= 0) whose audio flag was stored as 1. A NULL
        // flag fails the comparison, so those rows are left out.
        String selection = COLUMN_SHOW_INSTALL_POSITION + " >= 0 AND (" + COLUMN_SHOW_HAS_AUDIO + " = 1)";
        Cursor cursor = db.query(TABLE_SHOW,
                null,
                selection,
                null,
                null, null, null, null);

        return new ShowCursor(cursor);
    }

    /**
     * Query the shows matching the search term in title or description
     * @param dbHelper database
     * @param searchTerm search string
     * @return cursor containing the result of the search
     */
    public ShowCursor queryMyShows(PodcastAppDatabaseHelper dbHelper, String searchTerm) {
        // Query all the elements
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Both branches keep this installed-only filter; a search term only narrows it.
        String selection = COLUMN_SHOW_INSTALL_POSITION + " >= 0";

        Cursor cursor;
        // The term is wrapped in % on both ends and bound twice, so "cast" matches a title or a
        // description that contains it anywhere. SQLite's LIKE ignores ASCII case by default, so
        // "Cast" matches as well, and any % or _ inside the term still acts as a wildcard.
        if (!Utils.empty(searchTerm)) {
            selection += " AND (" + COLUMN_SHOW_TITLE + " LIKE ? or " + COLUMN_SHOW_DESCRIPTION + " LIKE ?)";
            cursor = db.query(TABLE_SHOW,
                    null,
                    selection,
                    new String[] {"%"+searchTerm+"%", "%"+searchTerm+"%"},
                    null, null, null, null);
        } else {
            // When Utils.empty reports the term as empty, all installed shows are returned.
            cursor = db.query(TABLE_SHOW,
                    null,
                    selection,
                    null,
                    null, null, null, null);
        }

        return new ShowCursor(cursor);
    }


    /**
     * Query the shows with Alerts Set
     * @param dbHelper database
     * @return cursor with results
     */
    public ShowCursor queryMyPushShows(PodcastAppDatabaseHelper dbHelper) {
        // Query all the elements
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Installed shows with alerts turned on; the test is against 1, which is how ContentValues
        // stores true.
        String selection = COLUMN_SHOW_INSTALL_POSITION + " >= 0 AND " + COLUMN_SHOW_HAS_ALERTS + " = 1";
        Cursor cursor = db.query(TABLE_SHOW,
                null,
                selection,
                null,
                null, null, null, null);

        return new ShowCursor(cursor);
    }

    /**
     * Allow standalone app to change destination id at an upgrade
     * @param db database
     */
    public void checkStandaloneUpgrade(SQLiteDatabase db) {

        // In the case of standalone app update destination id if there is a link between the old and new IDs
        String previousDestId = LibsynApp.getContext().getResources().getString(R.string.previous_destination_id);
        // Both ids come from string resources and are put into the UPDATE text as they stand, so
        // each must be a plain number.
        String newDestId = LibsynApp.getContext().getResources()
                .getString(R.string.new_destination_id);
        // Because the values come from resources, this runs on every call while both are
        // non-empty. After the first run no row keeps the old id, so later calls only reapply the
        // install_position update.
        if (!Utils.empty(previousDestId) && !Utils.empty(newDestId)) {
            // Modify the destination id for the new one
            String updateqry = "UPDATE " + ShowDatabase.TABLE_SHOW +
                    " SET " +
                    ShowDatabase.COLUMN_SHOW_DEST_ID + " = " + newDestId +
                    " WHERE " +
                    ShowDatabase.COLUMN_SHOW_DEST_ID + " = " + previousDestId;
            // The dest id is moved first so that the install_position update below, which matches
            // on the new id, also reaches the row that was just renamed.
            db.execSQL(updateqry);

            // Update the installPosition for the new show to be displayed
            ContentValues cv = new ContentValues();
            // Any value of 0 or more passes the installed filter of the queryMy methods; 1 is
            // written to every row with the new dest id.
            cv.put(COLUMN_SHOW_INSTALL_POSITION, 1);

            // Write it
            db.update(TABLE_SHOW, cv,
                    COLUMN_SHOW_DEST_ID + "=?", new String[]{""+newDestId});
        }
    }

    /**
     * Cursor Wrapper to Create a Show from the DB
     */
    public static class ShowCursor extends CursorWrapper {

        /**
         * Wraps a cursor from one of the queries here; closing the ShowCursor closes the wrapped
         * cursor.
         */
        public ShowCursor( Cursor c )
        {
            super(c);
        }

        /**
         * Reads only the current row and never moves the cursor, so callers step with moveToFirst
         * or moveToNext and call this once per row.
         */
        public Show getShow()
        {
            // Returns null instead of throwing when the cursor is not on a row, which includes an
            // empty result.
            if ( isBeforeFirst() || isAfterLast() )
                return null;

            // Columns are looked up by name, so the mapping does not depend on column order and
            // works for the rows from every query here, since each one selects all columns.
            long destId = getInt(getColumnIndex(COLUMN_SHOW_DEST_ID));
            Show show = new Show(destId);
            long rowId = getLong(getColumnIndex(COLUMN_SHOW_ROWID));
            show.setId(rowId);
            String appId = getString(getColumnIndex(COLUMN_SHOW_APPID));
            show.setAppId(appId);
            String title = getString(getColumnIndex(COLUMN_SHOW_TITLE));
            show.setTitle(title);
            String phone = getString(getColumnIndex(COLUMN_SHOW_PHONE));
            show.setPhone(phone);
            String twitter = getString(getColumnIndex(COLUMN_SHOW_TWITTER));
            show.setTwitter(twitter);
            String website = getString(getColumnIndex(COLUMN_SHOW_WEBSITE));
            show.setWebsite(website);
            String facebook = getString(getColumnIndex(COLUMN_SHOW_FACEBOOK));
            show.setFacebook(facebook);
            String email = getString(getColumnIndex(COLUMN_SHOW_EMAIL));
            show.setEmail(email);
            String archivesState = getString(getColumnIndex(COLUMN_SHOW_ARCHIVES_STATE));
            show.setArchivesState(archivesState);
            String url = getString(getColumnIndex(COLUMN_SHOW_URL));
            show.setUrl(url);
            int selectedPosition = getInt(getColumnIndex(COLUMN_SHOW_SELECTED_POSITION));
            show.setSelectedPosition(selectedPosition);
            int thumbnail = getInt(getColumnIndex(COLUMN_SHOW_THUMBNAIL));
            show.setThumbnail(thumbnail);
            long lastUpdated =  getLong(getColumnIndex(COLUMN_SHOW_LAST_UPDATED));
            // Scales the stored seconds back to milliseconds. A stored 0 becomes new Date(0), so a
            // Show saved with a null date comes back with the epoch, not null.
            show.setLastUpdated( new Date(1000 * lastUpdated));
            String splashUrl = getString(getColumnIndex(COLUMN_SHOW_SPLASH_URL));
            show.setSplashUrl(splashUrl);
            String iconUrl = getString(getColumnIndex(COLUMN_SHOW_ICON_URL));
            show.setIconUrl(iconUrl);
            String bgUrl = getString(getColumnIndex(COLUMN_SHOW_BG_URL));
            show.setBgUrl(bgUrl);
            int position = getInt(getColumnIndex(COLUMN_SHOW_POSITION));
            show.setPosition(position);
            int installPosition = getInt(getColumnIndex(COLUMN_SHOW_INSTALL_POSITION));
            show.setInstallPosition(installPosition);
            String productId = getString(getColumnIndex(COLUMN_SHOW_PRODUCT_ID));
            show.setProductId(productId);
            String purchaseRequestId = getString(getColumnIndex(COLUMN_SHOW_PURCHASE_REQUEST_ID));
            show.setPurchaseRequestId(purchaseRequestId);
            long cutoffDate =  getLong(getColumnIndex(COLUMN_SHOW_CUTOFF_DATE));
            show.setCutoffDate( new Date(1000 * cutoffDate));
            String lastSearchTerm = getString(getColumnIndex(COLUMN_SHOW_LAST_SEARCH_TERM));
            show.setLastSearchTerm(lastSearchTerm);
            String wallpaperUrl = getString(getColumnIndex(COLUMN_SHOW_WALLPAPER_URL));
            show.setWallpaperUrl(wallpaperUrl);
            String pdfUrl = getString(getColumnIndex(COLUMN_SHOW_PDF_URL));
            show.setPdfUrl(pdfUrl);
            String bonusUrl = getString(getColumnIndex(COLUMN_SHOW_BONUS_URL));
            show.setBonusUrl(bonusUrl);
            String troubleshootingUrl = getString(getColumnIndex(COLUMN_SHOW_TROUBLESHOOTING_URL));
            show.setTroubleshootingUrl(troubleshootingUrl);
            // Any nonzero integer reads as true, which covers the 1 that ContentValues writes for
            // true.
            show.setHasAudio(getInt(getColumnIndex(COLUMN_SHOW_HAS_AUDIO)) != 0);
            show.setHasVideo(getInt(getColumnIndex(COLUMN_SHOW_HAS_VIDEO)) != 0);
            show.setHasPdf(getInt(getColumnIndex(COLUMN_SHOW_HAS_PDF)) != 0);
            show.setHasText(getInt(getColumnIndex(COLUMN_SHOW_HAS_TEXT)) != 0);
            show.setHasBonus(getInt(getColumnIndex(COLUMN_SHOW_HAS_BONUS)) != 0);
            show.setHasPremium(getInt(getColumnIndex(COLUMN_SHOW_HAS_PREMIUM)) != 0);
            String wallpaperTitle = getString(getColumnIndex(COLUMN_SHOW_WALLPAPER_TITLE));
            show.setWallpaperTitle(wallpaperTitle);
            String pdfTitle = getString(getColumnIndex(COLUMN_SHOW_PDF_TITLE));
            show.setPdfTitle(pdfTitle);
            String bonusTitle = getString(getColumnIndex(COLUMN_SHOW_BONUS_TITLE));
            show.setBonusTitle(bonusTitle);
            int itemCount = getInt(getColumnIndex(COLUMN_SHOW_ITEM_COUNT));
            show.setItemCount(itemCount);
            show.setHasAlerts(getInt(getColumnIndex(COLUMN_SHOW_HAS_ALERTS)) != 0);
            long appRowId =  getLong(getColumnIndex(COLUMN_SHOW_APP_ROWID));
            show.setAppRowId(appRowId);
            String description = getString(getColumnIndex(COLUMN_SHOW_DESCRIPTION));
            show.setDescription(description);
            long showId = getInt(getColumnIndex(COLUMN_SHOW_SHOW_ID));
            show.setShowId(showId);
            String categoriesState = getString(getColumnIndex(COLUMN_SHOW_CATEGORIES_STATE));
            show.setCategoriesState(categoriesState);
            String topBarImageUrl = getString(getColumnIndex(COLUMN_SHOW_TOPBAR_MAIN_IMAGE));
            show.setTopbarMainImageUrl(topBarImageUrl);
            String itemsUrl = getString(getColumnIndex(COLUMN_SHOW_ITEMS_URL));
            show.setItemsUrl(itemsUrl);
            // For a row first created by updateShow, this can reflect the LibsynValidShows
            // override rather than the flag on the Show that was saved.
            show.setIsAuthorized(getInt(getColumnIndex(COLUMN_SHOW_IS_AUTHORIZIED)) != 0);
            String SNSSubscriptionArn = getString(getColumnIndex(COLUMN_SHOW_SNS_SUBSCRIPTION_ARN));
            show.setSNSSubscriptionArn(SNSSubscriptionArn);

            return show;
        }
    }

}
