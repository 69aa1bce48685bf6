/*
 * Rebuilds the SQLite episodes table through a chain of schema versions, each step creating a
 * table with the new layout, copying every row into it with one INSERT…SELECT, dropping the old
 * table and renaming the new one to episodes. Versions 9 to 11 write their CREATE and copy
 * statements as literal SQL. Versions 13 onward build them with SqlHelper from one static
 * TableColumn array per version. Each array repeats the previous one and appends its new columns
 * at the end, so a step selects the old array's columns by name and adds one literal value per new
 * column. Each step reads columns that exist only after the step before it has run, so the steps
 * must be applied in ascending order; no state is kept between calls.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

/**
 * Helper class for migrating Episodes between versions
 * This is an older version used exclusively for migrating data.
 * Do not modify this
 */
public class ItemMigrateDb {
    // Col names for DB
    private static final String COLUMN_ITEM_ROWID = "_id";
    /**
     * These names appear only in the TableColumn arrays below; migrations 9 to 11 spell the same
     * names inline in their SQL. Changing a string here renames the column in every array, and the
     * versions 13 to 23 copies would then select a column that an existing episodes table does not
     * have.
     */
    private static final String COLUMN_ITEM_ID = "item_id";
    /**
     * Declared NOT NULL in every layout, so each copy must supply a value for it from the old row.
     */
    private static final String COLUMN_ITEM_DEST_ID = "destination";
    private static final String COLUMN_ITEM_TITLE = "title";
    private static final String COLUMN_ITEM_BODY = "body";
    /**
     * Nullable text, copied unchanged in every step; the copies never derive it from body.
     */
    private static final String COLUMN_ITEM_BODY_DIRTY = "body_dirty";
    /**
     * NOT NULL in every layout; migrateToVersion9 also copies this value into low_url, which is
     * NOT NULL too, so both constraints hold for every copied row.
     */
    private static final String COLUMN_ITEM_URL = "url";
    /**
     * Also feeds low_file_class in migrateToVersion9, where a NULL here stays NULL because
     * low_file_class is nullable.
     */
    private static final String COLUMN_ITEM_FILE_CLASS = "file_class";
    private static final String COLUMN_ITEM_PERMALINK = "permalink_url";
    private static final String COLUMN_ITEM_BGIMAGE = "bg_image";
    private static final String COLUMN_ITEM_THUMB = "thumb_image";
    private static final String COLUMN_ITEM_BONUS = "bonus_url";
    private static final String COLUMN_ITEM_PDF = "pdf_url";
    private static final String COLUMN_ITEM_WALLPAPER = "wallpaper_url";
    /**
     * Copied into low_duration in migrateToVersion9; both columns default to 0 when an insert
     * omits them.
     */
    private static final String COLUMN_ITEM_DURATION = "duration";
    /**
     * Copied into low_file_size in migrateToVersion9, alongside duration and file_class.
     */
    private static final String COLUMN_ITEM_FILE_SIZE = "file_size";
    private static final String COLUMN_ITEM_STAR = "is_starred";
    /**
     * Declared with the others but first used in ITEM_13, where migrateToVersion13 fills it with 0
     * for existing rows.
     */
    private static final String COLUMN_ITEM_LOCKABLE = "is_lockable";
    /**
     * Present from the first layout built in this class; the copies carry its value over
     * unchanged.
     */
    private static final String COLUMN_ITEM_IS_LOCKED = "is_premium_locked";
    /**
     * Nullable with an explicit NULL default; every step copies it by name, so existing values are
     * kept.
     */
    private static final String COLUMN_ITEM_DOWNLOADED = "downloaded_path";
    /**
     * An INTEGER column; migrateToVersion11 seeds both sort columns from it, so each existing row
     * starts sorted by this value.
     */
    private static final String COLUMN_ITEM_TIMESTAMP = "release_timestamp";
    /**
     * Stored as TEXT next to the integer timestamp; every layout lists it before
     * release_timestamp, and the copies keep that order.
     */
    private static final String COLUMN_ITEM_RELEASED = "release_date";
    private static final String COLUMN_ITEM_LAST_PLAYED = "last_played_pos";
    /**
     * Filled from url in migrateToVersion9, so right after that step every row has low_url equal
     * to url.
     */
    private static final String COLUMN_ITEM_LOW_URL = "low_url";
    private static final String COLUMN_ITEM_LOW_DURATION = "low_duration";
    private static final String COLUMN_ITEM_LOW_FILE_SIZE = "low_file_size";
    private static final String COLUMN_ITEM_LOW_FILE_CLASS = "low_file_class";
    /**
     * NOT NULL with no default, so migrateToVersion9 must supply a value; it writes one computed
     * seconds value into every row.
     */
    private static final String COLUMN_ITEM_UPDATE_TIMESTAMP = "update_timestamp";
    /**
     * Added by migrateToVersion10 with 0 written into each existing row.
     */
    private static final String COLUMN_ITEM_IS_PLAYED = "is_played";
    /**
     * Added with star_sort_date by migrateToVersion11; both are NOT NULL without a default and are
     * set from release_timestamp.
     */
    private static final String COLUMN_ITEM_SORT_DATE = "sort_date";
    private static final String COLUMN_ITEM_STAR_SORT_DATE = "star_sort_date";
    /**
     * This and the next three text columns start as empty strings, not NULL, for rows copied by
     * migrateToVersion13.
     */
    private static final String COLUMN_ITEM_BONUS_FILECLASS = "bonus_file_class";
    private static final String COLUMN_ITEM_BONUS_TITLE = "bonus_title";
    private static final String COLUMN_ITEM_BONUS_PDF_TITLE = "bonus_pdf_title";
    /**
     * The string is the stored column name as it stands; later copies select it by this exact
     * text, so it has to match what existing tables contain.
     */
    private static final String COLUMN_ITEM_BONUS_WALLPAPER_TITLE = "bonus_walpaper_title";
    /**
     * First appears in ITEM_13; migrateToVersion13 writes 0 for every copied row.
     */
    private static final String COLUMN_ITEM_IS_AUTO_DOWNLOAD = "is_auto_download";
    /**
     * First appears in ITEM_14; migrateToVersion14 sets it to 0 for all rows.
     */
    private static final String COLUMN_ITEM_IS_PLAYING = "is_playing";
    /**
     * NOT NULL without a default, so any insert after migrateToVersion16 must set it; that step
     * writes 0 into existing rows.
     */
    private static final String COLUMN_ITEM_CATEGORY_ID = "item_category_id";
    /**
     * First appears in ITEM_20; existing rows get 0 from migrateToVersion20.
     */
    private static final String COLUMN_ITEM_IS_NEW = "is_new";
    /**
     * Nullable with no default; migrateToVersion23 writes an empty string into existing rows,
     * while later inserts that omit it would store NULL.
     */
    private static final String COLUMN_ITEM_COMMENT_URL = "comment_url";

    /*
        Versions of episodes tables for easier building of create statements and migration.
     */
    private static final SqlHelper.TableColumn[] ITEM_12 = new SqlHelper.TableColumn[]{
            new SqlHelper.TableColumn(COLUMN_ITEM_ROWID,        " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_ID,           " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID,      " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TITLE,        " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY,         " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_THUMB,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PDF,          " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED,   " TEXT NULL DEFAULT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED,     " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP,    " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED,  " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED,        " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE,        " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE,   " INTEGER NOT NULL "),
    };
    /**
     * Layout 13: the 30 columns of ITEM_12 in the same order plus six appended ones, 36 in total.
     * The six literals in migrateToVersion13 line up with these six trailing entries only because
     * the new columns come last.
     */
    private static final SqlHelper.TableColumn[] ITEM_13 = new SqlHelper.TableColumn[]{
            new SqlHelper.TableColumn(COLUMN_ITEM_ROWID,        " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_ID,           " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID,      " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TITLE,        " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY,         " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_THUMB,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PDF,          " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED,   " TEXT NULL DEFAULT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED,     " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP,    " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED,  " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED,        " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE,        " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE,   " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 "),
    };
    /**
     * Layout 14 is ITEM_13 plus is_playing at the end, 37 columns; migrateToVersion14 supplies
     * that one trailing value as 0.
     */
    private static final SqlHelper.TableColumn[] ITEM_14 = new SqlHelper.TableColumn[]{
            new SqlHelper.TableColumn(COLUMN_ITEM_ROWID,        " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_ID,           " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID,      " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TITLE,        " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY,         " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_THUMB,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PDF,          " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED,   " TEXT NULL DEFAULT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED,     " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP,    " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED,  " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED,        " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE,        " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE,   " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING,       " INTEGER NOT NULL DEFAULT 0 "),
    };
    /**
     * Layout 16 appends item_category_id to ITEM_14, 38 columns; since the column is NOT NULL with
     * no default, migrateToVersion16 has to supply a literal for it.
     */
    private static final SqlHelper.TableColumn[] ITEM_16 = new SqlHelper.TableColumn[]{
            new SqlHelper.TableColumn(COLUMN_ITEM_ROWID,        " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_ID,           " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID,      " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TITLE,        " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY,         " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_THUMB,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PDF,          " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED,   " TEXT NULL DEFAULT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED,     " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP,    " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED,  " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED,        " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE,        " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE,   " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING,       " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ID,      " INTEGER NOT NULL "),
    };
    /**
     * Layout 20 appends is_new to ITEM_16, 39 columns, again at the end so ITEM_16's column list
     * plus one literal covers the whole insert list.
     */
    private static final SqlHelper.TableColumn[] ITEM_20 = new SqlHelper.TableColumn[]{
            new SqlHelper.TableColumn(COLUMN_ITEM_ROWID,        " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_ID,           " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID,      " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TITLE,        " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY,         " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_THUMB,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PDF,          " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED,   " TEXT NULL DEFAULT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED,     " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP,    " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED,  " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED,        " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE,        " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE,   " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING,       " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ID,      " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_NEW,           " INTEGER NOT NULL DEFAULT 0 "),
    };

    /**
     * Layout 23 appends comment_url to ITEM_20 for 40 columns. Any further layout has to keep
     * appending, or the positional pairing in its copy step breaks.
     */
    private static final SqlHelper.TableColumn[] ITEM_23 = new SqlHelper.TableColumn[]{
            new SqlHelper.TableColumn(COLUMN_ITEM_ROWID,        " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_ID,           " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID,      " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TITLE,        " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY,         " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_THUMB,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS,        " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PDF,          " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED,   " TEXT NULL DEFAULT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED,     " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP,    " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED,  " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL,          " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION,     " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE,    " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS,   " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED,        " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE,        " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE,   " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE,         " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE,      " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE,  " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE,    " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING,       " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ID,      " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_NEW,           " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_COMMENT_URL,      " TEXT NULL "),
    };
    /**
     * Public, unlike the later steps, which are package-private and reachable only from this
     * package. Produces the 27-column layout that migrateToVersion10 expects to find.
     */
    public static void migrateToVersion9(SQLiteDatabase db) {
        // The column order here matches the first 27 entries of ITEM_12; the three remaining
        // ITEM_12 columns are added by the next two steps.
        String EPISODE_TEMP_CREATE = "create table episodes_TEMP (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "item_id INTEGER NOT NULL, " +
                "destination INTEGER NOT NULL, " +
                "title TEXT NOT NULL, " +
                "body TEXT NULL, " +
                "body_dirty TEXT NULL, " +
                "url TEXT NOT NULL, " +
                "file_class TEXT NULL, " +
                "permalink_url TEXT NULL, " +
                "bg_image TEXT NULL, " +
                "thumb_image TEXT NULL, " +
                "bonus_url TEXT NULL, " +
                "pdf_url TEXT NULL, " +
                "wallpaper_url TEXT NULL, " +
                "duration INTEGER NOT NULL DEFAULT 0, " +
                "file_size INTEGER NOT NULL DEFAULT 0, " +
                "is_starred INTEGER NOT NULL DEFAULT 0, " +
                "is_premium_locked INTEGER NOT NULL DEFAULT 0, " +
                "downloaded_path TEXT NULL DEFAULT NULL, " +
                "release_date TEXT NOT NULL, " +
                "release_timestamp INTEGER NOT NULL, " +
                "last_played_pos INTEGER NOT NULL DEFAULT 0, " +
                "low_url TEXT NOT NULL, " +
                "low_duration INTEGER NOT NULL DEFAULT 0, " +
                "low_file_size INTEGER NOT NULL DEFAULT 0, " +
                "low_file_class TEXT NULL, " +
                "update_timestamp INTEGER NOT NULL " +
                ");";
        // A plain CREATE with no IF NOT EXISTS, so a leftover episodes_TEMP table makes this throw
        // before any row is copied.
        db.execSQL(EPISODE_TEMP_CREATE);
        // Will need updating if there are column changes to the table
        // The low_ media columns are filled from url, duration, file_size and file_class,
        // update_timestamp gets the current time in seconds.
        String copyTable = "INSERT INTO episodes_TEMP (" +
                "_id , item_id, destination, title, body, body_dirty, url, file_class, " +
                        "permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, " +
                        "file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, " +
                        "last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp" +
                ")" +
                "SELECT _id , item_id, destination, title, body, body_dirty, url, file_class, " +
                        "permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, " +
                        "file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, " +
                        "last_played_pos, url, duration, file_size, file_class, " + (System.currentTimeMillis() / 1000) +
                " " +
                "FROM episodes;";
        // The seconds value is worked out once, when the string is built, so every row gets the
        // same update_timestamp; for example 12,345 ms divided by 1000 in long arithmetic gives
        // 12. _id is copied explicitly, so rows keep their ids.
        db.execSQL(copyTable);
        // The drop comes only after the copy has run, so if the INSERT throws, the original
        // episodes table is still intact.
        db.execSQL("DROP TABLE episodes;");
        // The rename needs the name episodes to be free, which is why it follows the drop; from
        // here on, episodes has the new layout.
        db.execSQL("ALTER TABLE episodes_TEMP RENAME TO episodes;");
    }

    /**
     * Adds is_played to the 27-column layout from migrateToVersion9, giving 28 columns.
     */
    public static void migrateToVersion10(SQLiteDatabase db) {
        // The same statement as in migrateToVersion9 with is_played appended; because it goes
        // last, the SELECT can keep the old column order and add a single literal.
        String EPISODE_TEMP_CREATE = "create table episodes_TEMP (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "item_id INTEGER NOT NULL, " +
                "destination INTEGER NOT NULL, " +
                "title TEXT NOT NULL, " +
                "body TEXT NULL, " +
                "body_dirty TEXT NULL, " +
                "url TEXT NOT NULL, " +
                "file_class TEXT NULL, " +
                "permalink_url TEXT NULL, " +
                "bg_image TEXT NULL, " +
                "thumb_image TEXT NULL, " +
                "bonus_url TEXT NULL, " +
                "pdf_url TEXT NULL, " +
                "wallpaper_url TEXT NULL, " +
                "duration INTEGER NOT NULL DEFAULT 0, " +
                "file_size INTEGER NOT NULL DEFAULT 0, " +
                "is_starred INTEGER NOT NULL DEFAULT 0, " +
                "is_premium_locked INTEGER NOT NULL DEFAULT 0, " +
                "downloaded_path TEXT NULL DEFAULT NULL, " +
                "release_date TEXT NOT NULL, " +
                "release_timestamp INTEGER NOT NULL, " +
                "last_played_pos INTEGER NOT NULL DEFAULT 0, " +
                "low_url TEXT NOT NULL, " +
                "low_duration INTEGER NOT NULL DEFAULT 0, " +
                "low_file_size INTEGER NOT NULL DEFAULT 0, " +
                "low_file_class TEXT NULL, " +
                "update_timestamp INTEGER NOT NULL, " +
                "is_played INTEGER NOT NULL DEFAULT 0" +
                ");";
        // As in the other steps, this fails if episodes_TEMP already exists, leaving episodes
        // unchanged.
        db.execSQL(EPISODE_TEMP_CREATE);
        // Will need updating if there are column changes to the table
        String copyTable = "INSERT INTO episodes_TEMP (" +
                "_id , item_id, destination, title, body, body_dirty, url, file_class, " +
                "permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, " +
                "file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, " +
                "last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp, " +
                "is_played" +
                ")" +
                "SELECT _id , item_id, destination, title, body, body_dirty, url, file_class, " +
                "permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, " +
                "file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, " +
                "last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp, " +
                "0 " +
                "FROM episodes;";
        // The trailing literal 0 pairs with is_played, so every existing row is marked 0 here,
        // matching the column's default.
        db.execSQL(copyTable);
        // Dropped only after the copy has succeeded, so a failure above leaves the previous table
        // in place.
        db.execSQL("DROP TABLE episodes;");
        // Renamed after the drop so the name is free; the resulting layout is what
        // migrateToVersion11 selects from.
        db.execSQL("ALTER TABLE episodes_TEMP RENAME TO episodes;");
    }

    /**
     * Adds sort_date and star_sort_date, producing the 30-column layout that ITEM_12 describes
     * entry for entry.
     */
    public static void migrateToVersion11(SQLiteDatabase db) {
        // Both new columns are NOT NULL with no default, so the copy below has to provide a value
        // for each one.
        String EPISODE_TEMP_CREATE = "create table episodes_TEMP (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "item_id INTEGER NOT NULL, " +
                "destination INTEGER NOT NULL, " +
                "title TEXT NOT NULL, " +
                "body TEXT NULL, " +
                "body_dirty TEXT NULL, " +
                "url TEXT NOT NULL, " +
                "file_class TEXT NULL, " +
                "permalink_url TEXT NULL, " +
                "bg_image TEXT NULL, " +
                "thumb_image TEXT NULL, " +
                "bonus_url TEXT NULL, " +
                "pdf_url TEXT NULL, " +
                "wallpaper_url TEXT NULL, " +
                "duration INTEGER NOT NULL DEFAULT 0, " +
                "file_size INTEGER NOT NULL DEFAULT 0, " +
                "is_starred INTEGER NOT NULL DEFAULT 0, " +
                "is_premium_locked INTEGER NOT NULL DEFAULT 0, " +
                "downloaded_path TEXT NULL DEFAULT NULL, " +
                "release_date TEXT NOT NULL, " +
                "release_timestamp INTEGER NOT NULL, " +
                "last_played_pos INTEGER NOT NULL DEFAULT 0, " +
                "low_url TEXT NOT NULL, " +
                "low_duration INTEGER NOT NULL DEFAULT 0, " +
                "low_file_size INTEGER NOT NULL DEFAULT 0, " +
                "low_file_class TEXT NULL, " +
                "update_timestamp INTEGER NOT NULL, " +
                "is_played INTEGER NOT NULL DEFAULT 0, " +
                "sort_date INTEGER NOT NULL, " +
                "star_sort_date INTEGER NOT NULL" +
                ");";
        // Uses the same temporary name as the two earlier steps; each earlier step renamed its
        // temporary table away, so the name is free when the steps run in order.
        db.execSQL(EPISODE_TEMP_CREATE);
        // Will need updating if there are column changes to the table
        String copyTable = "INSERT INTO episodes_TEMP (" +
                "_id , item_id, destination, title, body, body_dirty, url, file_class, " +
                "permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, " +
                "file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, " +
                "last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp, " +
                "is_played, sort_date, star_sort_date" +
                ")" +
                "SELECT _id , item_id, destination, title, body, body_dirty, url, file_class, " +
                "permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, " +
                "file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, " +
                "last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp, " +
                "is_played, release_timestamp, release_timestamp " +
                "FROM episodes;";
        // release_timestamp is selected three times: once into its own column and once into each
        // sort column. A row with release_timestamp 500 therefore gets sort_date 500 and
        // star_sort_date 500.
        db.execSQL(copyTable);
        // The old table is dropped only once every row has been copied.
        db.execSQL("DROP TABLE episodes;");
        // After this rename the episodes table matches ITEM_12 exactly, which is what
        // migrateToVersion13 reads from.
        db.execSQL("ALTER TABLE episodes_TEMP RENAME TO episodes;");
    }

    /**
     * From this step on, the SQL is built from the column arrays instead of being written out; the
     * step reads ITEM_12's columns from episodes and writes ITEM_13's.
     */
    static void migrateToVersion13(SQLiteDatabase db) {
        // Used only for its column list in the SELECT; no table name is set on it, because the
        // SELECT reads directly FROM episodes.
        SqlHelper items_12 = new SqlHelper(ITEM_12);
        // Describes the 36-column target layout, which the create statement and the insert list
        // are both built from.
        SqlHelper items_13 = new SqlHelper(ITEM_13);
        // The later INSERT and RENAME both name items_13, so the name must be set before
        // getCreateSql is called; a name different from episodes lets both tables exist during the
        // copy.
        items_13.setTableName("items_13");
        // Create new column names required for episode table conversion to items
        // Lockable and blank file types/titles
        db.execSQL(items_13.getCreateSql());
        // Will need modifying if anything changes in the table between 12 & 13
        String copyTable = "INSERT INTO items_13 (" +
                items_13.getColumns() +
                ")" +
                "SELECT " +
                items_12.getColumns() +
                " , 0 " +
                " , '' " +
                " , '' " +
                " , '' " +
                " , '' " +
                " , 0 " +
                "FROM episodes;";
        // The target list has 36 columns, and the select supplies ITEM_12's 30 plus six literals
        // in order: 0 for is_lockable, four empty strings for bonus_file_class and the three bonus
        // titles, and 0 for is_auto_download. A literal missing from that list would leave the
        // counts unequal and the INSERT would fail.
        db.execSQL(copyTable);
        // The drop follows the copy, so a failed copy leaves episodes in its version 12 layout.
        db.execSQL("DROP TABLE episodes;");
        // Once renamed, the table is named episodes again, and the next step selects ITEM_13's
        // columns from it.
        db.execSQL("ALTER TABLE items_13 RENAME TO episodes;");
    }

    /**
     * Expects episodes to have exactly ITEM_13's columns, as left by migrateToVersion13.
     */
    static void migrateToVersion14(SQLiteDatabase db) {
        // The source layout, used only to name the columns read from episodes.
        SqlHelper items_13 = new SqlHelper(ITEM_13);
        // Target layout with is_playing appended as its 37th column.
        SqlHelper items_14 = new SqlHelper(ITEM_14);
        // The INSERT and RENAME below depend on this name, so it has to be set before the create
        // SQL is built.
        items_14.setTableName("items_14");
        // Adds the is_playing column
        db.execSQL(items_14.getCreateSql());
        // Will need modifying if anything changes in the table between 13 & 14
        String copyTable = "INSERT INTO items_14 (" +
                items_14.getColumns() +
                ")" +
                "SELECT " +
                items_13.getColumns() +
                " , 0 " +
                "FROM episodes;";
        // ITEM_13's 36 columns plus the literal 0 give 37 values, one for each of ITEM_14's
        // columns, so every existing row starts with is_playing 0.
        db.execSQL(copyTable);
        // Executed only after the copy, so the old data survives a failed INSERT.
        db.execSQL("DROP TABLE episodes;");
        // Frees the temporary name and restores episodes as the name the next step reads from.
        db.execSQL("ALTER TABLE items_14 RENAME TO episodes;");
    }

    /**
     * Expects the ITEM_14 layout left by migrateToVersion14.
     */
    static void migrateToVersion16(SQLiteDatabase db) {
        // Supplies the source column names selected from episodes.
        SqlHelper items_14 = new SqlHelper(ITEM_14);
        // Target layout; its extra column, item_category_id, is NOT NULL without a default.
        SqlHelper items_16 = new SqlHelper(ITEM_16);
        // Set before getCreateSql so that the created table has the name the INSERT and RENAME
        // use.
        items_16.setTableName("items_16");
        // Adds the item_category_id column
        db.execSQL(items_16.getCreateSql());
        // Will need modifying if anything changes in the table between 14 & 16
        String copyTable = "INSERT INTO items_16 (" +
                items_16.getColumns() +
                ")" +
                "SELECT " +
                items_14.getColumns() +
                " , 0 " +
                "FROM episodes;";
        // The trailing 0 fills item_category_id, so every migrated row gets category 0; without
        // that literal the NOT NULL column could not be filled and the insert would fail.
        db.execSQL(copyTable);
        // The old table goes only after all rows are in items_16.
        db.execSQL("DROP TABLE episodes;");
        // episodes now has ITEM_16's 38 columns, which migrateToVersion20 reads.
        db.execSQL("ALTER TABLE items_16 RENAME TO episodes;");
    }

    /**
     * Expects episodes to have exactly ITEM_16's columns, as left by migrateToVersion16.
     */
    static void migrateToVersion20(SQLiteDatabase db) {
        // Source layout for the SELECT, read directly from episodes.
        SqlHelper items_16 = new SqlHelper(ITEM_16);
        // Target layout with is_new as the 39th column.
        SqlHelper items_20 = new SqlHelper(ITEM_20);
        // The name has to be set first, since the create SQL, the INSERT and the RENAME must all
        // refer to items_20.
        items_20.setTableName("items_20");
        // Adds the is_new column
        db.execSQL(items_20.getCreateSql());
        // Will need modifying if anything changes in the table between 16 & 20
        String copyTable = "INSERT INTO items_20 (" +
                items_20.getColumns() +
                ")" +
                "SELECT " +
                items_16.getColumns() +
                " , 0 " +
                "FROM episodes;";
        // The 38 selected columns plus the literal 0 fill all 39 target columns; each existing row
        // starts with is_new 0.
        db.execSQL(copyTable);
        // Dropping after the copy means a failure leaves the version 16 table in place.
        db.execSQL("DROP TABLE episodes;");
        // Leaves the ITEM_20 layout under the name episodes, ready for migrateToVersion23.
        db.execSQL("ALTER TABLE items_20 RENAME TO episodes;");
    }


    /**
     * The last step in this class; it reads ITEM_20's columns and writes the 40-column ITEM_23
     * layout.
     */
    static void migrateToVersion23(SQLiteDatabase db) {
        // Source layout, used only for its column names in the SELECT.
        SqlHelper items_20 = new SqlHelper(ITEM_20);
        // Target layout ending in the nullable comment_url column.
        SqlHelper items_23 = new SqlHelper(ITEM_23);
        // Needed before getCreateSql so the new table is items_23, the name the copy and the
        // rename use.
        items_23.setTableName("items_23");
        // Adds the comment_url column
        db.execSQL(items_23.getCreateSql());
        // Will need modifying if anything changes in the table between 20 & 23
        String copyTable = "INSERT INTO items_23 (" +
                items_23.getColumns() +
                ")" +
                "SELECT " +
                items_20.getColumns() +
                " , ''  " +
                "FROM episodes;";
        // The trailing empty string fills comment_url, so migrated rows hold an empty string
        // rather than NULL even though the column allows NULL and has no default.
        db.execSQL(copyTable);
        // Dropped only after the copy, so the version 20 data remains if the insert fails.
        db.execSQL("DROP TABLE episodes;");
        // After this rename, episodes has all 40 ITEM_23 columns in array order.
        db.execSQL("ALTER TABLE items_23 RENAME TO episodes;");
    }
}
