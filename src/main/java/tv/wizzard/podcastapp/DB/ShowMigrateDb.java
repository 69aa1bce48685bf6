/*
 * Rebuilds the SQLite shows table during database upgrades, one step per schema version, keeping
 * every existing row while new columns are added. Each step follows the same pattern: create a
 * table with the new schema under a temporary name, copy all rows across with INSERT ... SELECT
 * from shows, drop shows, then rename the new table to shows. The first three steps spell out
 * their SQL by hand. The later ones describe each schema as a SqlHelper.TableColumn array and
 * build the create statement and column lists from it. Each step reads the previous schema's
 * column names from shows, so the steps only succeed when run in ascending order, each against a
 * table already at the prior shape. All state lives in the database handle passed in; the class
 * itself holds only constant names and column arrays.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

import tv.wizzard.podcastapp.Views.LoginFragment;

/**
 * Column definitions for each historical version of the shows table and the migrations between them.
 */

public class ShowMigrateDb {

    /**
     * Primary key in every schema here, declared INTEGER PRIMARY KEY AUTOINCREMENT. Every
     * migration copies it explicitly rather than letting SQLite assign it, so a row with _id 5
     * before an upgrade still has _id 5 afterwards.
     */
    private static final String COLUMN_SHOW_ROWID = "_id";
    /**
     * INTEGER NOT NULL with no default in every version. An insert that leaves it out fails, and
     * each copy assumes the old rows already hold a value here.
     */
    private static final String COLUMN_SHOW_DEST_ID = "dest_id";
    /**
     * TEXT NOT NULL with no default in every version, under the same rule as dest_id: each copy
     * carries the old value across unchanged.
     */
    private static final String COLUMN_SHOW_APPID = "app_id";
    private static final String COLUMN_SHOW_TITLE = "title";
    private static final String COLUMN_SHOW_PHONE = "phone";
    private static final String COLUMN_SHOW_TWITTER = "twitter";
    private static final String COLUMN_SHOW_WEBSITE = "website";
    private static final String COLUMN_SHOW_FACEBOOK = "facebook";
    private static final String COLUMN_SHOW_EMAIL = "email";
    private static final String COLUMN_SHOW_ARCHIVES_STATE = "archives_state";
    private static final String COLUMN_SHOW_URL = "url";
    /**
     * Defaults to 0, while position and install_position below default to -1. A migration copies
     * the stored value either way, so a default only applies to rows inserted without this column.
     */
    private static final String COLUMN_SHOW_SELECTED_POSITION = "selected_position";
    private static final String COLUMN_SHOW_THUMBNAIL = "thumbnail";
    private static final String COLUMN_SHOW_LAST_UPDATED = "last_updated";
    private static final String COLUMN_SHOW_SPLASH_URL = "splash_url";
    private static final String COLUMN_SHOW_ICON_URL = "icon_url";
    private static final String COLUMN_SHOW_BG_URL = "bg_url";
    /**
     * Defaults to -1, as install_position does. Old values are copied as they are, so only rows
     * inserted later without this column pick up -1.
     */
    private static final String COLUMN_SHOW_POSITION = "position";
    private static final String COLUMN_SHOW_INSTALL_POSITION = "install_position";
    private static final String COLUMN_SHOW_PRODUCT_ID = "product_id";
    private static final String COLUMN_SHOW_PURCHASE_REQUEST_ID = "purchase_request_id";
    /**
     * First appears in migrateToVersion9. That step writes 0 into every existing row, the same
     * value the column default would give.
     */
    private static final String COLUMN_SHOW_CUTOFF_DATE = "cutoff_date";
    /**
     * First appears in migrateToVersion9, which fills it with '' for existing rows. A row inserted
     * later without this column stores NULL instead, so code reading it may meet either form.
     */
    private static final String COLUMN_SHOW_LAST_SEARCH_TERM = "last_search_term";
    /**
     * The wallpaper, pdf and bonus URL columns first appear together in migrateToVersion10. Each
     * is TEXT NULL, and existing rows receive '' for all three.
     */
    private static final String COLUMN_SHOW_WALLPAPER_URL = "wallpaper_url";
    private static final String COLUMN_SHOW_PDF_URL = "pdf_url";
    private static final String COLUMN_SHOW_BONUS_URL = "bonus_url";
    /**
     * Added by migrateToVersion12. It is the last entry of SHOW_12, the array the next step uses
     * to read shows.
     */
    private static final String COLUMN_SHOW_TROUBLESHOOTING_URL = "troubleshooting_url";
    /**
     * The six has_ flags are INTEGER NULL DEFAULT 0 and first appear in SHOW_13.
     * migrateToVersion13 writes 0 into each of them for every existing row.
     */
    private static final String COLUMN_SHOW_HAS_AUDIO = "has_audio";
    private static final String COLUMN_SHOW_HAS_VIDEO = "has_video";
    private static final String COLUMN_SHOW_HAS_TEXT = "has_text";
    private static final String COLUMN_SHOW_HAS_PDF = "has_pdf";
    private static final String COLUMN_SHOW_HAS_BONUS = "has_bonus";
    private static final String COLUMN_SHOW_HAS_PREMIUM = "has_premium";
    /**
     * The three title columns join in the same step as the has_ flags and are filled with '' for
     * existing rows.
     */
    private static final String COLUMN_SHOW_WALLPAPER_TITLE = "wallpaper_title";
    private static final String COLUMN_SHOW_PDF_TITLE = "pdf_title";
    private static final String COLUMN_SHOW_BONUS_TITLE = "bonus_title";
    /**
     * The only NOT NULL column that SHOW_13 adds. Because of that constraint the version 13 copy
     * must supply a value rather than NULL, and it supplies 0.
     */
    private static final String COLUMN_SHOW_ITEM_COUNT = "item_count";
    /**
     * Added alongside item_count as INTEGER NULL DEFAULT 0 and set to 0 for existing rows.
     */
    private static final String COLUMN_SHOW_HAS_ALERTS = "has_alerts";
    /**
     * NOT NULL with no default from SHOW_14 on. migrateToVersion14 writes 0 into it for every
     * existing row, so migrated rows hold 0 until something else updates them.
     */
    private static final String COLUMN_SHOW_APP_ROWID = "app_rowid";
    /**
     * Added with app_rowid in version 14. Existing rows get ''.
     */
    private static final String COLUMN_SHOW_DESCRIPTION = "description";
    /**
     * INTEGER NOT NULL DEFAULT 0, added in version 15. Existing rows receive 0.
     */
    private static final String COLUMN_SHOW_ID = "show_id";
    /**
     * TEXT NULL added in version 17. Existing rows receive ''.
     */
    private static final String COLUMN_SHOW_CATEGORIES_STATE = "categories_state";
    /**
     * Added in version 18. Existing rows receive ''.
     */
    private static final String COLUMN_SHOW_TOPBAR_MAIN_IMAGE = "topbar_main_image";
    /**
     * Added in version 19 together with is_authorized. Existing rows get '' here.
     */
    private static final String COLUMN_SHOW_ITEMS_URL = "items_url";
    /**
     * The column stored under this constant is is_authorized, an INTEGER defaulting to 0.
     * migrateToVersion19 writes 0 into it for existing rows.
     */
    private static final String COLUMN_SHOW_IS_AUTHORIZIED = "is_authorized";
    /**
     * Newest column, added only in SHOW_22 and filled with '' for existing rows.
     */
    private static final String COLUMN_SHOW_SNS_SUBSCRIPTION_ARN = "sns_subscription_arn";

    /**
     * Version 12 schema, 27 columns: the same names the hand-written migrateToVersion12 creates.
     * migrateToVersion13 uses this array only to name the columns it selects from shows. Every
     * name must therefore exist in shows at that point. The order must also match the first 27
     * entries of SHOW_13, because INSERT ... SELECT pairs values by position, not by name.
     */
    private static final SqlHelper.TableColumn[] SHOW_12 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL ")
    };

    /**
     * Version 13 schema: SHOW_12's 27 columns followed by 11 new ones, 38 in total. The new
     * columns sit at the end, so migrateToVersion13 can select the old list and then exactly 11
     * literals. Placing a new column anywhere else would shift every later value into the wrong
     * column.
     */
    private static final SqlHelper.TableColumn[] SHOW_13 =  {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 ")
    };

    /**
     * Version 14 schema: SHOW_13's 38 columns plus app_rowid and description, 40 in total. It is
     * used both to build the version 14 table and as the source list when building version 15.
     */
    private static final SqlHelper.TableColumn[] SHOW_14 =  {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL ")
    };

    /**
     * Version 15 schema, 41 columns: SHOW_14 with show_id appended. migrateToVersion17 selects
     * these names from shows, so shows must be at this shape before that step runs.
     */
    private static final SqlHelper.TableColumn[] SHOW_15 =  {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 ")
    };

    /**
     * Version 17 schema, 42 columns: SHOW_15 with categories_state appended. It is built directly
     * from the version 15 shape by migrateToVersion17.
     */
    private static final SqlHelper.TableColumn[] SHOW_17 =  {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL ")
    };

    /**
     * Version 18 schema, 43 columns: SHOW_17 with topbar_main_image appended.
     */
    private static final SqlHelper.TableColumn[] SHOW_18 =  {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, " TEXT NULL ")
    };

    /**
     * Version 19 schema, 45 columns: SHOW_18 with items_url and then is_authorized appended. The
     * two literals in migrateToVersion19 must follow that same order.
     */
    private static final SqlHelper.TableColumn[] SHOW_19 =  {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEMS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_IS_AUTHORIZIED, " INTEGER NULL DEFAULT 0 ")
    };

    /**
     * Version 22 schema, 46 columns: SHOW_19 with sns_subscription_arn appended. This is the shape
     * shows has after the last migration in this class has run.
     */
    private static final SqlHelper.TableColumn[] SHOW_22 =  {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEMS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_IS_AUTHORIZIED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SNS_SUBSCRIPTION_ARN, " TEXT NULL ")
    };
    /**
     * Rebuilds shows with cutoff_date and last_search_term appended after purchase_request_id, 23
     * columns in all. The SELECT names only the 21 columns that come before them, so this step
     * needs shows to have at least those 21. Both new columns are written from literals rather
     * than read from the old table.
     */
    public static void migrateToVersion9(SQLiteDatabase db)
    {
        // Lists the same 23 columns, in the same order, as the INSERT below. If a table named
        // shows_TEMP already exists, CREATE TABLE fails and execSQL throws before any row moves.
        final String SHOW_TEMP_CREATE = "create table shows_TEMP ("
                + COLUMN_SHOW_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SHOW_DEST_ID + " INTEGER NOT NULL, "
                + COLUMN_SHOW_APPID + " TEXT NOT NULL,"
                + COLUMN_SHOW_TITLE + " TEXT NULL, "
                + COLUMN_SHOW_PHONE + " TEXT NULL, "
                + COLUMN_SHOW_TWITTER + " TEXT NULL, "
                + COLUMN_SHOW_WEBSITE + " TEXT NULL, "
                + COLUMN_SHOW_FACEBOOK + " TEXT NULL, "
                + COLUMN_SHOW_EMAIL + " TEXT NULL, "
                + COLUMN_SHOW_ARCHIVES_STATE + " TEXT NULL, "
                + COLUMN_SHOW_URL + " TEXT NULL, "
                + COLUMN_SHOW_SELECTED_POSITION + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_THUMBNAIL + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_LAST_UPDATED + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_SPLASH_URL + " TEXT NULL, "
                + COLUMN_SHOW_ICON_URL + " TEXT NULL, "
                + COLUMN_SHOW_BG_URL + " TEXT NULL, "
                + COLUMN_SHOW_POSITION + " INTEGER NULL DEFAULT -1, "
                + COLUMN_SHOW_INSTALL_POSITION + " INTEGER NULL DEFAULT -1, "
                + COLUMN_SHOW_PRODUCT_ID + " TEXT NULL, "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + " TEXT NULL, "
                + COLUMN_SHOW_CUTOFF_DATE + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_LAST_SEARCH_TERM + " TEXT NULL "
                + ");";

        // The new table is created before anything touches shows, so the original data is still in
        // place if this statement or the copy fails.
        db.execSQL(SHOW_TEMP_CREATE);
        // The target list names 23 columns, and the SELECT supplies 21 existing columns plus 2
        // literals. SQLite pairs them by position, so the 22nd value, 0, lands in cutoff_date and
        // the 23rd, '', in last_search_term. The joined text reads ")SELECT", which SQLite accepts
        // because the parenthesis ends the previous token.
        String SQL_COPY_DATA = "INSERT INTO shows_TEMP ("
                + COLUMN_SHOW_ROWID + " , "
                + COLUMN_SHOW_DEST_ID + ", "
                + COLUMN_SHOW_APPID + ", "
                + COLUMN_SHOW_TITLE + ", "
                + COLUMN_SHOW_PHONE + ", "
                + COLUMN_SHOW_TWITTER + ", "
                + COLUMN_SHOW_WEBSITE + ", "
                + COLUMN_SHOW_FACEBOOK + ", "
                + COLUMN_SHOW_EMAIL + ", "
                + COLUMN_SHOW_ARCHIVES_STATE + ", "
                + COLUMN_SHOW_URL + ", "
                + COLUMN_SHOW_SELECTED_POSITION + ", "
                + COLUMN_SHOW_THUMBNAIL + ", "
                + COLUMN_SHOW_LAST_UPDATED + ", "
                + COLUMN_SHOW_SPLASH_URL + ", "
                + COLUMN_SHOW_ICON_URL + ", "
                + COLUMN_SHOW_BG_URL + ", "
                + COLUMN_SHOW_POSITION + ", "
                + COLUMN_SHOW_INSTALL_POSITION + ", "
                + COLUMN_SHOW_PRODUCT_ID + ", "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "
                + COLUMN_SHOW_CUTOFF_DATE + ", "
                + COLUMN_SHOW_LAST_SEARCH_TERM
                + ")"
                + "SELECT "
                + COLUMN_SHOW_ROWID + " , "
                + COLUMN_SHOW_DEST_ID + ", "
                + COLUMN_SHOW_APPID + ", "
                + COLUMN_SHOW_TITLE + ", "
                + COLUMN_SHOW_PHONE + ", "
                + COLUMN_SHOW_TWITTER + ", "
                + COLUMN_SHOW_WEBSITE + ", "
                + COLUMN_SHOW_FACEBOOK + ", "
                + COLUMN_SHOW_EMAIL + ", "
                + COLUMN_SHOW_ARCHIVES_STATE + ", "
                + COLUMN_SHOW_URL + ", "
                + COLUMN_SHOW_SELECTED_POSITION + ", "
                + COLUMN_SHOW_THUMBNAIL + ", "
                + COLUMN_SHOW_LAST_UPDATED + ", "
                + COLUMN_SHOW_SPLASH_URL + ", "
                + COLUMN_SHOW_ICON_URL + ", "
                + COLUMN_SHOW_BG_URL + ", "
                + COLUMN_SHOW_POSITION + ", "
                + COLUMN_SHOW_INSTALL_POSITION + ", "
                + COLUMN_SHOW_PRODUCT_ID + ", "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "
                // defaults for cutoff_date and last_search_term
                + "0, "
                + "''"
                + " FROM shows;";

        // Copies every row of shows. If shows is empty, nothing is inserted and the drop and
        // rename still leave an empty table of the new shape.
        db.execSQL(SQL_COPY_DATA);

        // The drop comes only after the copy, so at every point the rows exist in at least one of
        // the two tables. Dropping first would lose all of them.
        db.execSQL("DROP TABLE shows;");
        // Restores the name shows, which the next step's SELECT ... FROM shows reads.
        db.execSQL("ALTER TABLE shows_TEMP RENAME TO shows;");
    }

    /**
     * Adds wallpaper_url, pdf_url and bonus_url after last_search_term, giving 26 columns, using
     * the same create, copy, drop and rename sequence as migrateToVersion9. Unlike that step, it
     * carries cutoff_date and last_search_term over from shows. shows must therefore already have
     * the version 9 shape, or the SELECT fails on those names.
     */
    public static void migrateToVersion10(SQLiteDatabase db)
    {
        // The first 23 columns match the version 9 table one for one, and the three URL columns
        // come last, in the order the INSERT list below names them.
        final String SHOW_TEMP_CREATE = "create table shows_TEMP ("
                + COLUMN_SHOW_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SHOW_DEST_ID + " INTEGER NOT NULL, "
                + COLUMN_SHOW_APPID + " TEXT NOT NULL,"
                + COLUMN_SHOW_TITLE + " TEXT NULL, "
                + COLUMN_SHOW_PHONE + " TEXT NULL, "
                + COLUMN_SHOW_TWITTER + " TEXT NULL, "
                + COLUMN_SHOW_WEBSITE + " TEXT NULL, "
                + COLUMN_SHOW_FACEBOOK + " TEXT NULL, "
                + COLUMN_SHOW_EMAIL + " TEXT NULL, "
                + COLUMN_SHOW_ARCHIVES_STATE + " TEXT NULL, "
                + COLUMN_SHOW_URL + " TEXT NULL, "
                + COLUMN_SHOW_SELECTED_POSITION + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_THUMBNAIL + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_LAST_UPDATED + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_SPLASH_URL + " TEXT NULL, "
                + COLUMN_SHOW_ICON_URL + " TEXT NULL, "
                + COLUMN_SHOW_BG_URL + " TEXT NULL, "
                + COLUMN_SHOW_POSITION + " INTEGER NULL DEFAULT -1, "
                + COLUMN_SHOW_INSTALL_POSITION + " INTEGER NULL DEFAULT -1, "
                + COLUMN_SHOW_PRODUCT_ID + " TEXT NULL, "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + " TEXT NULL, "
                + COLUMN_SHOW_CUTOFF_DATE + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_LAST_SEARCH_TERM + " TEXT NULL, "
                + COLUMN_SHOW_WALLPAPER_URL + " TEXT NULL, "
                + COLUMN_SHOW_PDF_URL + " TEXT NULL, "
                + COLUMN_SHOW_BONUS_URL + " TEXT NULL "
                + ");";

        // Creating shows_TEMP again is possible because the previous step renamed its shows_TEMP
        // to shows, freeing the name.
        db.execSQL(SHOW_TEMP_CREATE);
        // The insert list has 26 names and the SELECT supplies 23 columns plus 3 literals. Both
        // sides must keep the same count and order.
        String SQL_COPY_DATA = "INSERT INTO shows_TEMP ("
                + COLUMN_SHOW_ROWID + " , "
                + COLUMN_SHOW_DEST_ID + ", "
                + COLUMN_SHOW_APPID + ", "
                + COLUMN_SHOW_TITLE + ", "
                + COLUMN_SHOW_PHONE + ", "
                + COLUMN_SHOW_TWITTER + ", "
                + COLUMN_SHOW_WEBSITE + ", "
                + COLUMN_SHOW_FACEBOOK + ", "
                + COLUMN_SHOW_EMAIL + ", "
                + COLUMN_SHOW_ARCHIVES_STATE + ", "
                + COLUMN_SHOW_URL + ", "
                + COLUMN_SHOW_SELECTED_POSITION + ", "
                + COLUMN_SHOW_THUMBNAIL + ", "
                + COLUMN_SHOW_LAST_UPDATED + ", "
                + COLUMN_SHOW_SPLASH_URL + ", "
                + COLUMN_SHOW_ICON_URL + ", "
                + COLUMN_SHOW_BG_URL + ", "
                + COLUMN_SHOW_POSITION + ", "
                + COLUMN_SHOW_INSTALL_POSITION + ", "
                + COLUMN_SHOW_PRODUCT_ID + ", "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "
                + COLUMN_SHOW_CUTOFF_DATE + ", "
                + COLUMN_SHOW_LAST_SEARCH_TERM + ", "
                + COLUMN_SHOW_WALLPAPER_URL + ", "
                + COLUMN_SHOW_PDF_URL + ", "
                + COLUMN_SHOW_BONUS_URL
                + ")"
                + "SELECT "
                + COLUMN_SHOW_ROWID + " , "
                + COLUMN_SHOW_DEST_ID + ", "
                + COLUMN_SHOW_APPID + ", "
                + COLUMN_SHOW_TITLE + ", "
                + COLUMN_SHOW_PHONE + ", "
                + COLUMN_SHOW_TWITTER + ", "
                + COLUMN_SHOW_WEBSITE + ", "
                + COLUMN_SHOW_FACEBOOK + ", "
                + COLUMN_SHOW_EMAIL + ", "
                + COLUMN_SHOW_ARCHIVES_STATE + ", "
                + COLUMN_SHOW_URL + ", "
                + COLUMN_SHOW_SELECTED_POSITION + ", "
                + COLUMN_SHOW_THUMBNAIL + ", "
                + COLUMN_SHOW_LAST_UPDATED + ", "
                + COLUMN_SHOW_SPLASH_URL + ", "
                + COLUMN_SHOW_ICON_URL + ", "
                + COLUMN_SHOW_BG_URL + ", "
                + COLUMN_SHOW_POSITION + ", "
                + COLUMN_SHOW_INSTALL_POSITION + ", "
                + COLUMN_SHOW_PRODUCT_ID + ", "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "
                + COLUMN_SHOW_CUTOFF_DATE + ", "
                + COLUMN_SHOW_LAST_SEARCH_TERM + ", "
                // defaults for wallpaper_url, pdf_url and bonus_url
                + "'', "
                + "'', "
                + "''"
                + " FROM shows;";

        // Each migrated row keeps its 23 old values and gets '' in the three URL columns. For
        // example, a row with _id 5 and position 2 keeps both and ends with three empty strings.
        db.execSQL(SQL_COPY_DATA);

        // Same ordering rule as in migrateToVersion9: the drop runs only once the copy statement
        // has returned without throwing.
        db.execSQL("DROP TABLE shows;");
        // From here on, shows has the 26-column version 10 shape that migrateToVersion12 selects
        // from.
        db.execSQL("ALTER TABLE shows_TEMP RENAME TO shows;");
    }

    /**
     * Appends troubleshooting_url, producing the same 27-column table that SHOW_12 describes. That
     * array, not this SQL, is what migrateToVersion13 uses to read shows, so the names here and in
     * SHOW_12 must stay the same.
     */
    public static void migrateToVersion12(SQLiteDatabase db)
    {
        // migrateToVersion13 selects from this table by name, so the physical column order here
        // does not affect that copy. Only the presence of every SHOW_12 name matters.
        final String SHOW_TEMP_CREATE = "create table shows_TEMP ("
                + COLUMN_SHOW_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SHOW_DEST_ID + " INTEGER NOT NULL, "
                + COLUMN_SHOW_APPID + " TEXT NOT NULL,"
                + COLUMN_SHOW_TITLE + " TEXT NULL, "
                + COLUMN_SHOW_PHONE + " TEXT NULL, "
                + COLUMN_SHOW_TWITTER + " TEXT NULL, "
                + COLUMN_SHOW_WEBSITE + " TEXT NULL, "
                + COLUMN_SHOW_FACEBOOK + " TEXT NULL, "
                + COLUMN_SHOW_EMAIL + " TEXT NULL, "
                + COLUMN_SHOW_ARCHIVES_STATE + " TEXT NULL, "
                + COLUMN_SHOW_URL + " TEXT NULL, "
                + COLUMN_SHOW_SELECTED_POSITION + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_THUMBNAIL + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_LAST_UPDATED + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_SPLASH_URL + " TEXT NULL, "
                + COLUMN_SHOW_ICON_URL + " TEXT NULL, "
                + COLUMN_SHOW_BG_URL + " TEXT NULL, "
                + COLUMN_SHOW_POSITION + " INTEGER NULL DEFAULT -1, "
                + COLUMN_SHOW_INSTALL_POSITION + " INTEGER NULL DEFAULT -1, "
                + COLUMN_SHOW_PRODUCT_ID + " TEXT NULL, "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + " TEXT NULL, "
                + COLUMN_SHOW_CUTOFF_DATE + " INTEGER NULL DEFAULT 0, "
                + COLUMN_SHOW_LAST_SEARCH_TERM + " TEXT NULL, "
                + COLUMN_SHOW_WALLPAPER_URL + " TEXT NULL, "
                + COLUMN_SHOW_PDF_URL + " TEXT NULL, "
                + COLUMN_SHOW_BONUS_URL + " TEXT NULL, "
                + COLUMN_SHOW_TROUBLESHOOTING_URL + " TEXT NULL"
                + ");";

        // Reuses the name shows_TEMP, which is free again after migrateToVersion10's rename.
        db.execSQL(SHOW_TEMP_CREATE);
        // The insert list has 27 names and the SELECT supplies 26 columns plus 1 literal.
        String SQL_COPY_DATA = "INSERT INTO shows_TEMP ("
                + COLUMN_SHOW_ROWID + " , "
                + COLUMN_SHOW_DEST_ID + ", "
                + COLUMN_SHOW_APPID + ", "
                + COLUMN_SHOW_TITLE + ", "
                + COLUMN_SHOW_PHONE + ", "
                + COLUMN_SHOW_TWITTER + ", "
                + COLUMN_SHOW_WEBSITE + ", "
                + COLUMN_SHOW_FACEBOOK + ", "
                + COLUMN_SHOW_EMAIL + ", "
                + COLUMN_SHOW_ARCHIVES_STATE + ", "
                + COLUMN_SHOW_URL + ", "
                + COLUMN_SHOW_SELECTED_POSITION + ", "
                + COLUMN_SHOW_THUMBNAIL + ", "
                + COLUMN_SHOW_LAST_UPDATED + ", "
                + COLUMN_SHOW_SPLASH_URL + ", "
                + COLUMN_SHOW_ICON_URL + ", "
                + COLUMN_SHOW_BG_URL + ", "
                + COLUMN_SHOW_POSITION + ", "
                + COLUMN_SHOW_INSTALL_POSITION + ", "
                + COLUMN_SHOW_PRODUCT_ID + ", "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "
                + COLUMN_SHOW_CUTOFF_DATE + ", "
                + COLUMN_SHOW_LAST_SEARCH_TERM + ", "
                + COLUMN_SHOW_WALLPAPER_URL + ", "
                + COLUMN_SHOW_PDF_URL + ", "
                + COLUMN_SHOW_BONUS_URL + ", "
                + COLUMN_SHOW_TROUBLESHOOTING_URL
                + ")"
                + "SELECT "
                + COLUMN_SHOW_ROWID + " , "
                + COLUMN_SHOW_DEST_ID + ", "
                + COLUMN_SHOW_APPID + ", "
                + COLUMN_SHOW_TITLE + ", "
                + COLUMN_SHOW_PHONE + ", "
                + COLUMN_SHOW_TWITTER + ", "
                + COLUMN_SHOW_WEBSITE + ", "
                + COLUMN_SHOW_FACEBOOK + ", "
                + COLUMN_SHOW_EMAIL + ", "
                + COLUMN_SHOW_ARCHIVES_STATE + ", "
                + COLUMN_SHOW_URL + ", "
                + COLUMN_SHOW_SELECTED_POSITION + ", "
                + COLUMN_SHOW_THUMBNAIL + ", "
                + COLUMN_SHOW_LAST_UPDATED + ", "
                + COLUMN_SHOW_SPLASH_URL + ", "
                + COLUMN_SHOW_ICON_URL + ", "
                + COLUMN_SHOW_BG_URL + ", "
                + COLUMN_SHOW_POSITION + ", "
                + COLUMN_SHOW_INSTALL_POSITION + ", "
                + COLUMN_SHOW_PRODUCT_ID + ", "
                + COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "
                + COLUMN_SHOW_CUTOFF_DATE + ", "
                + COLUMN_SHOW_LAST_SEARCH_TERM + ", "
                + COLUMN_SHOW_WALLPAPER_URL + ", "
                + COLUMN_SHOW_PDF_URL + ", "
                + COLUMN_SHOW_BONUS_URL + ", "
                // default for troubleshooting_url
                + "''"
                + " FROM shows;";

        // Every existing row gets '' for troubleshooting_url, while its other 26 values are copied
        // unchanged.
        db.execSQL(SQL_COPY_DATA);

        // The old 26-column table is removed only after its rows are in shows_TEMP.
        db.execSQL("DROP TABLE shows;");
        // After this rename, shows matches SHOW_12, which the array-based steps below depend on.
        db.execSQL("ALTER TABLE shows_TEMP RENAME TO shows;");
    }

    /**
     * The first array-built step. SHOW_13 supplies the new table and its insert list, SHOW_12
     * names the columns read from shows, and 11 literals fill the columns SHOW_13 adds. Unlike the
     * three hand-written steps above, it is package-private, so only code in this package can call
     * it.
     */
    static void migrateToVersion13(SQLiteDatabase db)
    {
        // This helper is only asked for its column list, to build the SELECT, so it is never given
        // a table name.
        SqlHelper shows_12 = new SqlHelper(SHOW_12);
        SqlHelper shows_13 = new SqlHelper(SHOW_13);
        // The new table gets its own name so it can exist beside shows during the copy. The same
        // name is written out in the INSERT and the ALTER statement below, so changing it means
        // changing all three places.
        shows_13.setTableName("shows_13");

        // setTableName runs before this line because the INSERT that follows writes to shows_13,
        // which must exist by then.
        db.execSQL(shows_13.getCreateSql());
        // Counts: 27 names from SHOW_12, plus 6 zeros for the flags, 3 empty titles, and 2 zeros
        // for item_count and has_alerts, give 38 values for SHOW_13's 38 columns. The " , " after
        // the old list keeps its last name apart from the first literal.
        String SQL_COPY_DATA = "INSERT INTO shows_13 (" + shows_13.getColumns() + ")"
                + "SELECT "
                + shows_12.getColumns()
                + " , "
                // has_audio, has_video, has_text, has_pdf, has_bonus, has_premium
                + "0  , "
                + "0  , "
                + "0  , "
                + "0  , "
                + "0  , "
                + "0  , "
                // wallpaper_title, pdf_title, bonus_title
                + "'' , "
                + "'' , "
                + "'' , "
                // item_count, has_alerts
                + "0  , "
                + "0  FROM shows;";

        // If the two sides differ in count or a selected name is absent from shows, SQLite rejects
        // the statement and execSQL throws. In that case neither the drop nor the rename runs, and
        // shows keeps its version 12 rows.
        db.execSQL(SQL_COPY_DATA);

        // Drop and rename run in this order so the step ends with exactly one table called shows,
        // now with 38 columns.
        db.execSQL("DROP TABLE shows;");
        db.execSQL("ALTER TABLE shows_13 RENAME TO shows;");
    }

    /**
     * Takes shows from the 38-column version 13 shape to 40 columns by appending app_rowid and
     * description, following the same create, copy, drop and rename sequence.
     */
    static void migrateToVersion14(SQLiteDatabase db)
    {
        SqlHelper shows_13 = new SqlHelper(SHOW_13);
        SqlHelper shows_14 = new SqlHelper(SHOW_14);
        // Named shows_14 for the time it exists beside shows. The INSERT and the rename below both
        // refer to this exact name.
        shows_14.setTableName("shows_14");

        db.execSQL(shows_14.getCreateSql());
        // app_rowid is NOT NULL with no default, so the SELECT must give it a value. Every row
        // gets 0 there and '' for description, turning 38 selected columns into 40 values.
        String SQL_COPY_DATA = "INSERT INTO shows_14 (" + shows_14.getColumns() + ")"
                + "SELECT "
                + shows_13.getColumns()
                + " , "
                // app_rowid, description
                + "0 , "
                + "''"
                + " FROM shows;";

        // Runs before the drop, so a failure here leaves the version 13 table and its rows in
        // place.
        db.execSQL(SQL_COPY_DATA);

        // Once the copy has succeeded, the old table is dropped and shows_14 takes over the name
        // shows.
        db.execSQL("DROP TABLE shows;");
        db.execSQL("ALTER TABLE shows_14 RENAME TO shows;");

    }

    /**
     * Appends show_id, going from 40 to 41 columns. shows must have the SHOW_14 names when this
     * runs.
     */
    static void migrateToVersion15(SQLiteDatabase db)
    {
        SqlHelper shows_14 = new SqlHelper(SHOW_14);
        SqlHelper shows_15 = new SqlHelper(SHOW_15);
        // The temporary name is repeated as a literal in the INSERT and the rename below.
        shows_15.setTableName("shows_15");

        db.execSQL(shows_15.getCreateSql());
        // The INSERT lists all 41 shows_15 columns, so the SELECT must yield 41 values: SHOW_14's
        // 40 names plus 0 for show_id. That 0 matches the column default but still has to be
        // written, because of the positional pairing.
        String SQL_COPY_DATA = "INSERT INTO shows_15 (" + shows_15.getColumns() + ")"
                + "SELECT "
                + shows_14.getColumns()
                + " , "
                // show_id
                + "0 "
                + " FROM shows;";

        // The copy must finish before the drop on the next lines, which is what keeps the rows
        // from being lost.
        db.execSQL(SQL_COPY_DATA);

        // shows now has 41 columns and matches SHOW_15, the shape migrateToVersion17 reads.
        db.execSQL("DROP TABLE shows;");
        db.execSQL("ALTER TABLE shows_15 RENAME TO shows;");
    }

    /**
     * Goes from the version 15 shape straight to version 17 by appending categories_state. The
     * SELECT uses SHOW_15's names, so shows must be at version 15 when this step runs.
     */
    static void migrateToVersion17(SQLiteDatabase db)
    {
        SqlHelper shows_15 = new SqlHelper(SHOW_15);
        SqlHelper shows_17 = new SqlHelper(SHOW_17);
        // The temporary name must match the INSERT target and the table renamed below.
        shows_17.setTableName("shows_17");

        db.execSQL(shows_17.getCreateSql());
        // SHOW_15's 41 columns plus '' for categories_state fill SHOW_17's 42 columns. The
        // separator here is ", " rather than " , ", a difference SQLite ignores.
        String SQL_COPY_DATA = "INSERT INTO shows_17 (" + shows_17.getColumns() + ")"
                + "SELECT "
                + shows_15.getColumns()
                + ", "
                // categories_state
                + "''"
                + " FROM shows;";

        // Copies all rows. On an empty shows it inserts nothing, and the swap below still installs
        // the new empty schema.
        db.execSQL(SQL_COPY_DATA);

        // The drop and rename leave shows with 42 columns, ready for migrateToVersion18 to select
        // SHOW_17's names from it.
        db.execSQL("DROP TABLE shows;");
        db.execSQL("ALTER TABLE shows_17 RENAME TO shows;");
    }

    /**
     * Appends topbar_main_image to the version 17 shape, giving the 43 columns of SHOW_18.
     */
    static void migrateToVersion18(SQLiteDatabase db)
    {
        SqlHelper shows_17 = new SqlHelper(SHOW_17);
        SqlHelper shows_18 = new SqlHelper(SHOW_18);
        // shows_18 must not already exist, or CREATE TABLE fails and execSQL throws before any
        // data moves.
        shows_18.setTableName("shows_18");

        db.execSQL(shows_18.getCreateSql());
        // 42 names from SHOW_17 plus '' for topbar_main_image make the 43 values SHOW_18's insert
        // list expects.
        String SQL_COPY_DATA = "INSERT INTO shows_18 (" + shows_18.getColumns() + ")"
                + "SELECT "
                + shows_17.getColumns()
                + " , "
                // topbar_main_image
                + "''"
                + " FROM shows;";

        // The old table is dropped only after this statement returns without throwing.
        db.execSQL(SQL_COPY_DATA);

        // After the rename, shows matches SHOW_18, the list migrateToVersion19 selects.
        db.execSQL("DROP TABLE shows;");
        db.execSQL("ALTER TABLE shows_18 RENAME TO shows;");
    }

    /**
     * The one step that does more than reshape shows. It first calls LoginFragment.logout with the
     * database being upgraded, then appends items_url and is_authorized to reach the 45 columns of
     * SHOW_19.
     */
    static void migrateToVersion19(SQLiteDatabase db)
    {
        // Runs first, on the same database handle, while shows still has its version 18 shape and
        // before shows_19 is created.
        LoginFragment.logout(db);
        SqlHelper shows_18 = new SqlHelper(SHOW_18);
        SqlHelper shows_19 = new SqlHelper(SHOW_19);
        // The same name appears in the INSERT and the rename below, so all three must agree.
        shows_19.setTableName("shows_19");

        db.execSQL(shows_19.getCreateSql());
        // SHOW_18's 43 names, then '' for items_url and 0 for is_authorized, give 45 values. The
        // two literals follow SHOW_19's order, where items_url comes before is_authorized;
        // swapping them would put 0 in items_url and '' in is_authorized.
        String SQL_COPY_DATA = "INSERT INTO shows_19 (" + shows_19.getColumns() + ")"
                + "SELECT "
                + shows_18.getColumns()
                + " , "
                // items_url
                + "''"
                + " , "
                // is_authorized
                + "0 "
                + " FROM shows;";

        // A failed copy throws here, before the drop, so the version 18 rows remain in shows.
        db.execSQL(SQL_COPY_DATA);

        // The drop and rename leave shows in the SHOW_19 shape, which migrateToVersion22 reads.
        db.execSQL("DROP TABLE shows;");
        db.execSQL("ALTER TABLE shows_19 RENAME TO shows;");
    }

    /**
     * Appends sns_subscription_arn, producing the 46-column SHOW_22 shape, the final form of shows
     * built by this class.
     */
    static void migrateToVersion22(SQLiteDatabase db)
    {
        SqlHelper shows_19 = new SqlHelper(SHOW_19);
        SqlHelper shows_22 = new SqlHelper(SHOW_22);
        // shows_22 exists only until the rename below. It must be free when this step starts, or
        // the create fails.
        shows_22.setTableName("shows_22");

        db.execSQL(shows_22.getCreateSql());
        // The 45 names from SHOW_19 plus '' for sns_subscription_arn make 46 values, one for each
        // column in shows_22's insert list.
        String SQL_COPY_DATA = "INSERT INTO shows_22 (" + shows_22.getColumns() + ")"
                + "SELECT "
                + shows_19.getColumns()
                + " , "
                // sns_subscription_arn
                + "''"
                + " FROM shows;";

        // Copies every row before anything is dropped, so a failure here leaves shows at version
        // 19.
        db.execSQL(SQL_COPY_DATA);

        // Only after a successful copy is the 45-column table removed and shows_22 renamed into
        // its place.
        db.execSQL("DROP TABLE shows;");
        db.execSQL("ALTER TABLE shows_22 RENAME TO shows;");
    }
}
