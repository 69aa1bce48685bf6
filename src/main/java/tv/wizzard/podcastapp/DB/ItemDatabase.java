/*
 * Stores podcast episodes in the SQLite table "episodes" and reads them back as Item objects.
 * updateItem flattens an Item into ContentValues and either updates the row with the same item_id
 * or inserts a new one, and ItemCursor.getItem rebuilds an Item from the current row. List queries
 * start from a ListDescriptor: getQuerySelection turns its filters into a WHERE fragment plus
 * positional arguments, getQueryStrings adds playlist or category joins and the ordering column,
 * and queryItems and queryNextItems build raw SQL from those pieces. Dates are stored as whole
 * seconds since the epoch. The remaining methods count rows per destination, bulk-update one
 * column, record playback progress and handle schema creation, migration and destination
 * renumbering.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tv.wizzard.podcastapp.DB.SqlHelper.TableColumn;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Holds no state of its own; every method is handed the SQLiteDatabase or helper to use, so one
 * instance can serve any caller and thread-safety rests with the helper.
 */
public class ItemDatabase {
	private static final String TAG = "ItemDatabase";

	/**
	 * Raw SQL in getQuerySelection, getQueryStrings, queryNextItems, queryItems and
	 * checkStandaloneUpgrade spells out "episodes" and its column names literally, so renaming
	 * this constant or a column constant alone leaves those queries using the old names.
	 */
	private final static String TABLE_ITEM = "episodes";
	/**
	 * Android's CursorAdapter needs a column named _id; getItem copies it into Item.setId and
	 * updateItem returns it.
	 */
	private final static String COLUMN_ITEM_ROWID = "_id";
	/**
	 * The key that updateItem, removeItem and queryItem look rows up by; the schema declares no
	 * UNIQUE constraint, so one row per item_id holds only because updateItem updates an existing
	 * row instead of inserting.
	 */
	public final static String COLUMN_ITEM_ID = "item_id";
	/**
	 * Whole seconds since the epoch; queryUnupdatedItems compares it against a cutoff to find a
	 * show's rows that were not written since then.
	 */
	public final static String COLUMN_ITEM_UPDATE_TIMESTAMP = "update_timestamp";
	/**
	 * Read by the "Premium" scope, the premium exclusion for episode-only lists and
	 * queryItemCountForPremium, all of which test it against 1.
	 */
	public static final String COLUMN_ITEM_LOCKABLE = "is_lockable";
	/**
	 * updateProgressForItem clears this flag on every row before setting it on the item being
	 * played, so after that method runs at most one row has it set.
	 */
	public static final String COLUMN_ITEM_IS_PLAYING = "is_playing";
    public static final String COLUMN_ITEM_IS_LOCKED = "is_premium_locked";
	private final static String COLUMN_ITEM_DEST_ID = "destination";
	private final static String COLUMN_ITEM_TITLE = "title";
	private final static String COLUMN_ITEM_BODY = "body";
	private final static String COLUMN_ITEM_BODY_DIRTY = "body_dirty";
	private final static String COLUMN_ITEM_URL = "url";
	/**
	 * Compared against 'audio', 'video', 'pdf' and '' by the scope filters, queryNewestAudioItem
	 * and queryItemCountForFileClass; the empty string is what the "Text" scope matches.
	 */
	private final static String COLUMN_ITEM_FILE_CLASS = "file_class";
	private final static String COLUMN_ITEM_PERMALINK = "permalink_url";
	private final static String COLUMN_ITEM_BGIMAGE = "bg_image";
	private final static String COLUMN_ITEM_THUMB = "thumb_image";
	private final static String COLUMN_ITEM_BONUS = "bonus_url";
	private final static String COLUMN_ITEM_WALLPAPER = "wallpaper_url";
	private final static String COLUMN_ITEM_PDF = "pdf_url";
	private final static String COLUMN_ITEM_DURATION = "duration";
	private final static String COLUMN_ITEM_FILE_SIZE = "file_size";
	private final static String COLUMN_ITEM_STAR = "is_starred";
	/**
	 * getQuerySelection and queryDownloadedCount treat both NULL and '' as not downloaded.
	 */
	private final static String COLUMN_ITEM_DOWNLOADED = "downloaded_path";
	private final static String COLUMN_ITEM_RELEASED = "release_date";
	/**
	 * Release time in whole seconds since the epoch; it is the default ordering column for every
	 * list that is not a playlist.
	 */
	private final static String COLUMN_ITEM_TIMESTAMP = "release_timestamp";
	/**
	 * Written by updateProgressForItem and compared there against duration, so both must use the
	 * same unit.
	 */
	private final static String COLUMN_ITEM_LAST_PLAYED = "last_played_pos";
	private final static String COLUMN_ITEM_LOW_URL = "low_url";
	private final static String COLUMN_ITEM_LOW_DURATION = "low_duration";
	private final static String COLUMN_ITEM_LOW_FILE_SIZE = "low_file_size";
	/**
	 * Episode-only lists (type >= 1000) filter on this column, not on file_class, when deciding
	 * whether a row is audio, video or neither.
	 */
	private final static String COLUMN_ITEM_LOW_FILE_CLASS = "low_file_class";
	private final static String COLUMN_ITEM_IS_PLAYED = "is_played";
	/**
	 * Seconds since the epoch and NOT NULL; updateItem writes 0 when the Item has no date, which
	 * getItem reads back as the epoch rather than null.
	 */
	private final static String COLUMN_ITEM_SORT_DATE = "sort_date";
	private final static String COLUMN_ITEM_STAR_SORT_DATE = "star_sort_date";
    private final static String COLUMN_ITEM_IS_AUTO_DOWNLOAD = "is_auto_download";
	private final static String COLUMN_ITEM_BONUS_FILECLASS = "bonus_file_class";
	private final static String COLUMN_ITEM_BONUS_TITLE = "bonus_title";
	private final static String COLUMN_ITEM_BONUS_PDF_TITLE = "bonus_pdf_title";
	private final static String COLUMN_ITEM_BONUS_WALLPAPER_TITLE = "bonus_walpaper_title";
	private final static String COLUMN_ITEM_CATEGORY_ID = "item_category_id";
    private final static String COLUMN_ITEM_IS_NEW = "is_new";
    private final static String COLUMN_ITEM_COMMENT_URL = "comment_url";

	/**
	 * Only create uses this array; databases built earlier reach this shape through
	 * migrateToVersion, so a new column here also needs a migration step, a put in updateItem and
	 * a read in ItemCursor.getItem.
	 */
	private final static TableColumn[] ITEM_TABLE = new TableColumn[] {
    	new TableColumn(COLUMN_ITEM_ROWID,					" INTEGER PRIMARY KEY AUTOINCREMENT "),
    	new TableColumn(COLUMN_ITEM_ID,						" INTEGER NOT NULL "),
    	new TableColumn(COLUMN_ITEM_DEST_ID,				" INTEGER NOT NULL "),
       	new TableColumn(COLUMN_ITEM_TITLE,					" TEXT NOT NULL "),
    	new TableColumn(COLUMN_ITEM_BODY,					" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_BODY_DIRTY,				" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_URL,					" TEXT NOT NULL "),
    	new TableColumn(COLUMN_ITEM_FILE_CLASS,				" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_PERMALINK,				" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_BGIMAGE,				" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_THUMB,					" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_BONUS,					" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_PDF,					" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_WALLPAPER,				" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_DURATION,				" INTEGER NOT NULL DEFAULT 0 "),
    	new TableColumn(COLUMN_ITEM_FILE_SIZE,				" INTEGER NOT NULL DEFAULT 0 "),
    	new TableColumn(COLUMN_ITEM_STAR,					" INTEGER NOT NULL DEFAULT 0 "),
        new TableColumn(COLUMN_ITEM_IS_LOCKED,				" INTEGER NOT NULL DEFAULT 0 "),
    	new TableColumn(COLUMN_ITEM_DOWNLOADED,				" TEXT NULL DEFAULT NULL "),
    	new TableColumn(COLUMN_ITEM_RELEASED,				" TEXT NOT NULL "),
    	new TableColumn(COLUMN_ITEM_TIMESTAMP,				" INTEGER NOT NULL "),
    	new TableColumn(COLUMN_ITEM_LAST_PLAYED,			" INTEGER NOT NULL DEFAULT 0 "),
    	new TableColumn(COLUMN_ITEM_LOW_URL,				" TEXT NOT NULL "),
    	new TableColumn(COLUMN_ITEM_LOW_DURATION,			" INTEGER NOT NULL DEFAULT 0 "),
    	new TableColumn(COLUMN_ITEM_LOW_FILE_SIZE,			" INTEGER NOT NULL DEFAULT 0 "),
    	new TableColumn(COLUMN_ITEM_LOW_FILE_CLASS,			" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP,		" INTEGER NOT NULL "),
    	new TableColumn(COLUMN_ITEM_IS_PLAYED,				" INTEGER NOT NULL DEFAULT 0 "),
    	new TableColumn(COLUMN_ITEM_SORT_DATE,				" INTEGER NOT NULL "),
    	new TableColumn(COLUMN_ITEM_STAR_SORT_DATE,			" INTEGER NOT NULL "),
    	new TableColumn(COLUMN_ITEM_LOCKABLE,				" INTEGER NOT NULL DEFAULT 0 "),
    	new TableColumn(COLUMN_ITEM_BONUS_FILECLASS,		" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_BONUS_TITLE,			" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE,		" TEXT NULL "),
    	new TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE,	" TEXT NULL "),
        new TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD,		" INTEGER NOT NULL DEFAULT 0 "),
        new TableColumn(COLUMN_ITEM_IS_PLAYING,				" INTEGER NOT NULL DEFAULT 0 "),
        new TableColumn(COLUMN_ITEM_CATEGORY_ID, 			" INTEGER NOT NULL "),
        new TableColumn(COLUMN_ITEM_IS_NEW, 				" INTEGER NOT NULL DEFAULT 0 "),
        new TableColumn(COLUMN_ITEM_COMMENT_URL, 			" TEXT NULL ")
    };
	
	public ItemDatabase() {	}

	/**
	 * Builds the CREATE TABLE statement from ITEM_TABLE through SqlHelper and runs it on the given
	 * database.
	 */
	public void create(SQLiteDatabase db) {
		SqlHelper itemTable = new SqlHelper(ITEM_TABLE);
		itemTable.setTableName(TABLE_ITEM);
		db.execSQL(itemTable.getCreateSql());
	}
	
	/**
	 * Each case applies only the step for that exact version, so moving from 8 to 11 needs calls
	 * with 9, 10 and 11 in that order; numbers with no case, such as 12 or 15, leave this table
	 * unchanged.
	 */
	public void migrateToVersion(SQLiteDatabase db, int version) {
		switch(version) {
		case 9: ItemMigrateDb.migrateToVersion9(db); break;
		case 10: ItemMigrateDb.migrateToVersion10(db); break;
		case 11: ItemMigrateDb.migrateToVersion11(db); break;
		case 13: ItemMigrateDb.migrateToVersion13(db); break;
		case 14: ItemMigrateDb.migrateToVersion14(db); break;
		case 16: ItemMigrateDb.migrateToVersion16(db); break;
		case 20: ItemMigrateDb.migrateToVersion20(db); break;
		case 23: ItemMigrateDb.migrateToVersion23(db); break;
		}
	}
	
	/**
	 * Deletes every row with this item_id and reports whether at least one went; an id that is
	 * absent returns false without error.
	 */
	public boolean removeItem(long itemId, SQLiteOpenHelper databaseHelper) {
        int rowsUpdated = databaseHelper.getWritableDatabase().delete(TABLE_ITEM, COLUMN_ITEM_ID + "=?", new String[]{"" + itemId});
        return rowsUpdated != 0;
	}
	
	/**
	 * Writes the item without recomputing playlists; use the helper-based overload when playlists
	 * must reflect the change at once.
	 */
	public long updateItem(SQLiteDatabase db, Item item) {
		return updateItem(db, item, false);
	}

	/**
	 * Upserts one item: every column is written on both paths, so fields left unset on the Item
	 * overwrite stored values with the Item's defaults.
	 */
	private long updateItem(SQLiteDatabase db, Item item, boolean updatePlaylists) {
        ContentValues cv = new ContentValues();
        long rowId;
        cv.put(COLUMN_ITEM_ID, 					item.getItemId());
        cv.put(COLUMN_ITEM_DEST_ID, 			item.getDestId());
        cv.put(COLUMN_ITEM_TITLE, 				item.getTitle());
        cv.put(COLUMN_ITEM_BODY, 				item.getBody());
        cv.put(COLUMN_ITEM_BODY_DIRTY, 			item.getBodyDirty());
        cv.put(COLUMN_ITEM_URL, 				item.getUrl());
        cv.put(COLUMN_ITEM_FILE_CLASS, 			item.getFileClass());
        cv.put(COLUMN_ITEM_PERMALINK, 			item.getPermalink());
        cv.put(COLUMN_ITEM_BGIMAGE, 			item.getBgImage());
        cv.put(COLUMN_ITEM_THUMB, 				item.getThumb());
        cv.put(COLUMN_ITEM_BONUS, 				item.getBonus());
        cv.put(COLUMN_ITEM_PDF, 				item.getPdf());
        cv.put(COLUMN_ITEM_WALLPAPER, 			item.getWallpaper());
        cv.put(COLUMN_ITEM_DURATION, 			item.getDuration());
        cv.put(COLUMN_ITEM_FILE_SIZE, 			item.getFileSize());
        cv.put(COLUMN_ITEM_STAR, 				item.isStar() ? 1 : 0);
        cv.put(COLUMN_ITEM_DOWNLOADED, 			item.getDownloaded());
        cv.put(COLUMN_ITEM_RELEASED, 			item.getReleased());
        // Date milliseconds become whole seconds, e.g. 1,700,000,000,123 ms is stored as
        // 1,700,000,000; a null date becomes 0 because the column is NOT NULL.
        cv.put(COLUMN_ITEM_TIMESTAMP, 			item.getTimeStamp() == null ? 0 : item.getTimeStamp().getTime()/1000);
        cv.put(COLUMN_ITEM_LAST_PLAYED, 		item.getLastPlayed());
        cv.put(COLUMN_ITEM_LOW_URL, 			item.getLowUrl());
        cv.put(COLUMN_ITEM_LOW_DURATION, 		item.getLowDuration());
        cv.put(COLUMN_ITEM_LOW_FILE_SIZE, 		item.getLowFileSize());
        cv.put(COLUMN_ITEM_LOW_FILE_CLASS,		item.getLowFileClass());
        cv.put(COLUMN_ITEM_UPDATE_TIMESTAMP,	item.getUpdateTimestamp() == null ? 0 : item.getUpdateTimestamp().getTime()/1000);
        cv.put(COLUMN_ITEM_IS_PLAYED, 			item.isPlayed() ? 1 : 0);
        cv.put(COLUMN_ITEM_SORT_DATE, 			item.getSortDate() == null ? 0 : item.getSortDate().getTime()/1000);
        cv.put(COLUMN_ITEM_STAR_SORT_DATE,		item.getStarSortDate() == null ? 0 : item.getStarSortDate().getTime()/1000);
        // Put as a Boolean rather than as 1 : 0; Android binds it as 1 or 0, so the "is_lockable =
        // 1" filters still match.
        cv.put(COLUMN_ITEM_LOCKABLE, 			item.isLockable());
        cv.put(COLUMN_ITEM_BONUS_FILECLASS, 	item.getBonusFileClass());
        cv.put(COLUMN_ITEM_BONUS_TITLE, 		item.getBonusTitle());
        cv.put(COLUMN_ITEM_BONUS_PDF_TITLE,		item.getBonusPdfTitle());
        cv.put(COLUMN_ITEM_BONUS_WALLPAPER_TITLE,item.getBonusWallpaperTitle());
        cv.put(COLUMN_ITEM_IS_AUTO_DOWNLOAD, 	item.isAutoDownload() ? 1 : 0);
        cv.put(COLUMN_ITEM_IS_PLAYING, 			item.isPlaying() ? 1 : 0);
        cv.put(COLUMN_ITEM_CATEGORY_ID, 		item.getItemCategoryId());
        cv.put(COLUMN_ITEM_IS_NEW, 				item.isNew() ? 1 : 0);
        cv.put(COLUMN_ITEM_COMMENT_URL, 		item.getCommentUrl());

        // The existing row, if any, decides between update and insert, so this lookup must use the
        // same item_id as the WHERE below.
        ItemCursor c = queryItem(db, item.getItemId());
        if (c.moveToFirst()) {
        	// Column 0 is _id because a null projection returns the columns in table order and
        	// ITEM_TABLE lists _id first.
        	rowId = c.getLong(0);
            db.update(TABLE_ITEM, cv, COLUMN_ITEM_ID + "=?", new String[]{"" + item.getItemId()});
        } else {
            // SQLiteDatabase.insert returns the new _id, or -1 if the insert fails, for example
            // when a NOT NULL column such as title or url receives null.
            rowId = db.insert(TABLE_ITEM, null, cv);
        }
        // Playlists are recomputed after the write so that they see the new values of this row.
        if (updatePlaylists) {
        	PlaylistManager.get().determineAllPlaylists();
        }
        c.close();
        c.close();
        return rowId;
	}

	/**
	 * Same upsert as above, followed by a full playlist recomputation through PlaylistManager.
	 */
	public long updateItem(Item item, SQLiteOpenHelper databaseHelper) {
		return updateItem(databaseHelper.getWritableDatabase(), item, true);
	}
	
	/**
	 * Returns at most one row, the show's audio episode with the largest release_timestamp; the
	 * cursor is empty when the show has no audio episodes.
	 */
	public ItemCursor queryNewestAudioItem(long showId, SQLiteOpenHelper databaseHelper) {
		  Cursor wrapped = databaseHelper.getReadableDatabase().query(
				  TABLE_ITEM,
				  null,
				  COLUMN_ITEM_DEST_ID + " = ? AND (file_class = 'audio' )",
				  new String[] { String.valueOf(showId) },
				  null,
				  null,
				  COLUMN_ITEM_TIMESTAMP + " DESC",
				  "1");
		return new ItemCursor(wrapped);
	}

	
	/**
	 * The limit of "1" means that even if several rows shared an item_id only one is returned;
	 * moveToFirst is false when the id is unknown.
	 */
	public ItemCursor queryItem(SQLiteDatabase db, long id) {
		Cursor wrapped = db.query(
				TABLE_ITEM,
				null,
				COLUMN_ITEM_ID + " = ?",
				new String[] { String.valueOf(id) },
				null,
				null,
				null,
				"1");
		return new ItemCursor(wrapped);
	}

	
	public ItemCursor queryItem(long id, SQLiteOpenHelper databaseHelper) {
		return queryItem(databaseHelper.getReadableDatabase(), id);
	}

	/**
	 * Returns the episodes released between two dates given in either order, widened to whole UTC
	 * days and optionally limited to one show.
	 */
	public ItemCursor queryMarkDateRange(SQLiteOpenHelper databaseHelper, Date start, Date end, long showId) {
		Date firstDate = start;
		Date secondDate = end;
		// Equal dates take the else branch, which is harmless since both variables then hold the
		// same value.
		if (start.before(end)) {
			firstDate = start;
			secondDate = end;
		} else {
			firstDate = end;
			secondDate = start;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTime(firstDate);
		// Example: a start of 10:30 UTC on one day and an end of 08:00 UTC two days later become
		// 00:00:00 on the first day and 23:59:59 on the last, both in UTC regardless of the device
		// time zone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		firstDate = cal.getTime();
		cal.setTime(secondDate);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		secondDate = cal.getTime();
		
		// The seconds are quoted as text, but SQLite converts a text operand to a number when
		// comparing it with an INTEGER column, so the comparison is numeric; both bounds are
		// exclusive, so a timestamp exactly at 00:00:00 of the first day or 23:59:59 of the last
		// is not returned.
		String selectString = "("+COLUMN_ITEM_TIMESTAMP + " > '" + firstDate.getTime()/1000+"') AND (" +COLUMN_ITEM_TIMESTAMP + " < '"+ secondDate.getTime()/1000+"')";
		// A showId of zero or less searches every show.
		if (showId > 0) {
			selectString += " AND (" +COLUMN_ITEM_DEST_ID + " = " + showId+ ")";
		}
		Cursor wrapped = databaseHelper.getReadableDatabase().query(TABLE_ITEM,null, selectString, null, null, null, null);
		return new ItemCursor(wrapped);
	}
	
	/**
	 * Returns a show's rows whose update_timestamp, in seconds, is earlier than the given date,
	 * i.e. rows whose last write through updateItem happened before that time.
	 */
	public ItemCursor queryUnupdatedItems(SQLiteOpenHelper databaseHelper, Date date, long id) {
		Cursor wrapped = databaseHelper.getReadableDatabase().query(
				TABLE_ITEM,
				null,
				"("+COLUMN_ITEM_UPDATE_TIMESTAMP + " < '" + date.getTime()/1000+"')" + " AND (" +COLUMN_ITEM_DEST_ID + " = " + id + ")",
				null,
				null,
				null,
				null);
		return new ItemCursor(wrapped);
	}
	
	/**
	 * Matches rows still flagged new that are either newer than the cutoff or flagged for
	 * auto-download, newest first. With a null date the cutoff is now, so in practice only
	 * auto-download rows (or rows dated in the future) match.
	 */
	public ItemCursor queryShowNewOrAutoDownloadItems(PodcastAppDatabaseHelper databaseHelper, Date date, long destId) {
		Date dateAdjusted = date != null ? date : new Date(System.currentTimeMillis());
		Cursor wrapped = databaseHelper.getReadableDatabase().query(
				TABLE_ITEM,
				null,
				"("+COLUMN_ITEM_TIMESTAMP + " > '" + dateAdjusted.getTime()/1000 + "'" +
				" OR " +COLUMN_ITEM_IS_AUTO_DOWNLOAD + " = 1) AND " +
				COLUMN_ITEM_IS_NEW + " = 1 AND " + COLUMN_ITEM_DEST_ID + " = " + destId,
				null,
				null,
				null,
				COLUMN_ITEM_TIMESTAMP + " DESC");
		return new ItemCursor(wrapped);
	}
	
	/**
	 * Rows flagged for auto-download that have a downloaded_path set, newest first, for one
	 * destination.
	 */
	public ItemCursor queryAutoDownloadedItems(PodcastAppDatabaseHelper databaseHelper, long destId) {
		Cursor wrapped = databaseHelper.getReadableDatabase().query(
				TABLE_ITEM,
				null,
				COLUMN_ITEM_IS_AUTO_DOWNLOAD + " = 1 AND " +
				COLUMN_ITEM_DOWNLOADED + "  is not null AND " +
				COLUMN_ITEM_DEST_ID + " = " + destId,
				null,
				null,
				null,
				COLUMN_ITEM_TIMESTAMP + " DESC");
		return new ItemCursor(wrapped);
	}

	
	/**
	 * Builds the WHERE fragment for a list; each filter is joined with " and " once something
	 * precedes it. Values bound through ? are appended to queryParams in the same order as their
	 * placeholders, and callers append further parameters afterwards, so this order must be kept.
	 * A null descriptor yields "(1=1)".
	 */
	public String getQuerySelection(ListDescriptor listDescriptor, ArrayList<String> queryParams) {
		String selectionString = null;
		// The combined star-and-download case is tested first; otherwise the single-flag branches
		// below would take it.
		if (listDescriptor != null && listDescriptor.isStar() && listDescriptor.isDownload()) {
			selectionString = "(is_starred = 1 or (downloaded_path is not null and downloaded_path!= ''))";
		} else if (listDescriptor != null && listDescriptor.isStar()) {
			selectionString = "(is_starred = 1 )";
		} else if (listDescriptor != null && listDescriptor.isDownload()) {
			selectionString = "(downloaded_path is not null and downloaded_path!= '')";
		}
		// A destination id of 0 means every show.
		if (listDescriptor != null && listDescriptor.getDestId() != 0) {
			if (selectionString != null) {
				selectionString += " and ";
			} else selectionString = "";
			selectionString += " (destination = " + listDescriptor.getDestId() + ")";
		}
		// The search text is bound twice, once for title and once for body, each wrapped in %, so
		// "news" becomes "%news%" and matches anywhere in either column; SQLite's LIKE ignores
		// case for ASCII letters.
		if (listDescriptor != null && !Utils.empty(listDescriptor.getSearchText())) {
			if (selectionString != null) {
				selectionString += " and ";
			} else selectionString = "";
			selectionString += " (episodes.title LIKE ? or body LIKE ?)";
			queryParams.add("%" + listDescriptor.getSearchText() + "%");
			queryParams.add("%" + listDescriptor.getSearchText() + "%");
		}
		// An empty scope or "All" adds no filter; the other values each select one class of
		// episode.
		if (listDescriptor != null && !Utils.empty(listDescriptor.getScopeText()) && !listDescriptor.getScopeText().equals("All")) {
			String scopeText = listDescriptor.getScopeText();
			if (selectionString != null) {
				selectionString += " and ";
			} else selectionString = "";
			if (scopeText.equals("Audio")) {
				selectionString += " (file_class = 'audio' )";
			} else if (scopeText.equals("Video")) {
				selectionString += " (file_class = 'video' )";
			} else if (scopeText.equals("PDF")) {
				selectionString += " (file_class = 'pdf' )";
			} else if (scopeText.equals("Text")) {
				// "Text" episodes are those whose file_class is the empty string.
				selectionString += " (file_class = '' )";
			} else if (scopeText.equals("Played")) {
				selectionString += " (is_played = 1)";
			} else if (scopeText.equals("Unplayed")) {
				selectionString += " (is_played = 0)";
			} else if (scopeText.equals("Bonus")) {
				// "Bonus" matches a row where at least one of the bonus, pdf or wallpaper URLs is
				// present and non-empty.
				selectionString += " ((bonus_url IS NOT null and bonus_url != '') or";
				selectionString += "  (pdf_url IS NOT null and pdf_url != '') or";
				selectionString += "  (wallpaper_url IS NOT null and wallpaper_url != ''))";
			} else if (scopeText.equals("Premium")) {
                selectionString += " (is_lockable = 1)";
			}
		}
		// episode-only list types (type >= 1000)
		if (listDescriptor != null && listDescriptor.getType() >= LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET) {
			if (selectionString != null) {
				selectionString += " and ";
			} else selectionString = "";
			// includeNewerThan is in milliseconds while the column holds seconds, e.g.
			// 1,700,000,000,000 becomes 1,700,000,000.
			selectionString += " ( release_timestamp >= " + listDescriptor.getIncludeNewerThan() / 1000 + ")";
			// has to still be unplayed
			if (!listDescriptor.isPlayed()) {
				if (selectionString != null) {
					selectionString += " and ";
				} else selectionString = "";
					// The episode currently playing stays in the list even after
					// updateProgressForItem has marked it played past 75 percent.
					selectionString += " ( is_played = 0 or is_playing = 1)";
			}
			// and be audio/video if settings require that
			if (selectionString != null) {
				selectionString += " and ";
			} else selectionString = "";
			// Only rows whose low_file_class names a media type remain; PDFs and text-only rows
			// are excluded.
			selectionString += " ( low_file_class != 'pdf' and low_file_class != '')";
			if (!listDescriptor.includeVideo()) {
				if (selectionString != null) {
					selectionString += " and ";
				} else selectionString = "";
				selectionString += " ( low_file_class != 'video')";
			}
			if (!listDescriptor.includeAudio()) {
				if (selectionString != null) {
					selectionString += " and ";
				} else selectionString = "";
				selectionString += " ( low_file_class != 'audio')";
			}
            // exclude premium items unless they are requested
            if (ShowManager.get().premiumInstalled()) {
                if (!listDescriptor.isIncludePremium()) {
                    if (selectionString != null) {
                        selectionString += " and ";
                    } else selectionString = "";
                    selectionString += " (is_lockable != 1)";
                }
            }
		}
		if (listDescriptor != null && listDescriptor.getItemCategoryId() > 0) {
			if (selectionString != null) {
				selectionString += " and ";
			} else selectionString = "";
			// The category id is bound as a parameter and added last, so its ? is the final
			// placeholder this method produces.
			selectionString += " (item_category_id = ?)";
			queryParams.add("" + listDescriptor.getItemCategoryId());
		}
		// "(1=1)" lets callers always append " AND ..." without checking whether any filter was
		// added.
		if (selectionString == null) selectionString = "(1=1)";
		return selectionString;
	}
	
	/**
	 * Fills the builders shared by the list queries: the WHERE text with its parameters, the join
	 * clauses, the ordering column in rawOrderString and, when orderString is not null, the
	 * direction. Parameters are appended in the order their placeholders appear in the final SQL,
	 * selection first and playlist id last.
	 */
	private void getQueryStrings(StringBuilder selectionString, StringBuilder orderString, StringBuilder rawOrderString, StringBuilder JoinString, ArrayList<String> queryParams, ListDescriptor listDescriptor) {
		if (orderString != null) {
			if (listDescriptor != null && listDescriptor.isAscending()) {
				orderString.append(" asc");
			} else {
				orderString.append(" desc");
			}
		}
		selectionString.append(getQuerySelection(listDescriptor, queryParams));
		if (listDescriptor != null) {
			long playlistId = listDescriptor.getPlaylistId();
			long categoryId = listDescriptor.getItemCategoryId();
			// isCatalog is true when the app_dest_id string resource is empty; only then are
			// episodes joined to the shows table.
			boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
			if (playlistId > 0) {
				// Playlist lists take their rows and order from playlist_order, keeping only
				// entries not yet played there and sorting by display_order.
				JoinString.append(" INNER JOIN playlist_order USING (item_id) ");
				if (isCatalog) {
					JoinString.append(" INNER JOIN shows ON (shows.dest_id = episodes.destination) ");
				}
				selectionString.append(" AND ");
				if (isCatalog) {
					selectionString.append("(playlist_order.playlist_id = ? AND playlist_order.played = 0 AND install_position >= 0)");
				} else {
					selectionString.append("(playlist_order.playlist_id = ? AND playlist_order.played = 0 )");
				}
				queryParams.add("" + playlistId);
				// Narrows a playlist list to the row currently flagged as playing.
				if (listDescriptor.findCurrentlyPlaying()) {
					selectionString.append(" AND ");
					selectionString.append("(" + COLUMN_ITEM_IS_PLAYING + " =  1)");
				}
				rawOrderString.append("display_order");
			} else if (categoryId > 0) {
				if (isCatalog) {
					JoinString.append(" INNER JOIN shows ON (shows.dest_id = episodes.destination) ");
					// For catalog category lists the show must have an install_position above
					// zero, a stricter test than the >= 0 used for playlists.
					selectionString.append(" AND shows.install_position > 0");
				}
				rawOrderString.append(COLUMN_ITEM_TIMESTAMP);
			} else {
				rawOrderString.append(COLUMN_ITEM_TIMESTAMP);
			}
		} else {
			rawOrderString.append(COLUMN_ITEM_TIMESTAMP);
		}
	}
	
	public ItemCursor queryNextItems(SQLiteOpenHelper databaseHelper, ListDescriptor listDescriptor, long previousItemId, boolean forward) {
		return queryNextItems(databaseHelper.getReadableDatabase(), listDescriptor, previousItemId, forward);
	}

	/**
	 * Finds where previousItemId sits in the list by running the list query restricted to that
	 * item and reading its ordering value, which is display_order for playlists and
	 * release_timestamp otherwise. Any failure, including an item not in the list and therefore an
	 * empty cursor, yields 0.
	 */
	private int getCurrentItemOrder(SQLiteDatabase db, ListDescriptor listDescriptor, long previousItemId) {
		int currentItemOrder = 0;
		try {
			StringBuilder selectionString = new StringBuilder(500);
			StringBuilder orderString  = new StringBuilder(500);
			StringBuilder rawOrderString  = new StringBuilder(500);
			StringBuilder JoinString  = new StringBuilder(500);
			ArrayList<String> queryParams = new ArrayList<String>();
			getQueryStrings(selectionString, orderString, rawOrderString, JoinString, queryParams, listDescriptor);
            // The item id goes last because its ? follows every placeholder in the selection.
            queryParams.add("" + previousItemId);

            // Example without a playlist: SELECT release_timestamp FROM episodes WHERE ((1=1) AND
            // item_id = ?) ORDER BY release_timestamp desc.
            String queryString = "SELECT " + rawOrderString + " FROM " + TABLE_ITEM + " " + JoinString + " WHERE (" + selectionString + " AND " + COLUMN_ITEM_ID + " = ?) ORDER BY " + rawOrderString + orderString;

			Cursor wrapped = db.rawQuery(queryString, queryParams.toArray(new String[queryParams.size()]));
			if (wrapped.moveToFirst())
				currentItemOrder = wrapped.getInt(0);
			wrapped.close();
		}
		catch (Exception ex) {
			// item not found in this list: fall back to order 0
		}
		return currentItemOrder;
	}
	
	/**
	 * Returns the list entries after previousItemId in the chosen direction, nearest first, so the
	 * first row is the neighbour. Comparison is strict, so entries sharing the current order value
	 * are skipped. Returns null when listDescriptor is null.
	 */
	public ItemCursor queryNextItems(SQLiteDatabase db, ListDescriptor listDescriptor, long previousItemId, boolean forward) {
		int currentOrder = getCurrentItemOrder(db, listDescriptor, previousItemId);
		
		StringBuilder selectionString = new StringBuilder(500);
		StringBuilder rawOrderString  = new StringBuilder(500);
		StringBuilder JoinString  = new StringBuilder(500);
		ArrayList<String> queryParams = new ArrayList<String>();
		// orderString is passed as null because the direction is decided below from forward and
		// the list's own order.
		getQueryStrings(selectionString, null, rawOrderString, JoinString, queryParams, listDescriptor);
		String orderString;
		ItemCursor itemCursor = null;
		if (listDescriptor != null) {
			// Example: in an ascending list, forward picks rows with an order value above the
			// current one, say 120, sorted ascending; in a descending list, forward picks values
			// below 120 sorted descending, which is still the next entry on screen.
			if (forward == listDescriptor.isAscending()) {
				selectionString.append(" AND (" + rawOrderString + " > ?)");
				orderString = " asc";
			} else {
				selectionString.append(" AND (" + rawOrderString + " < ?)");
				orderString = " desc";
			}
			// currentOrder is bound last, matching the placeholder just appended to the selection.
			queryParams.add("" + currentOrder);

			String queryString = "SELECT episodes.* FROM " + TABLE_ITEM + " " + JoinString + " WHERE (" + selectionString + ") ORDER BY " + rawOrderString + orderString;

			Cursor wrapped = db.rawQuery(queryString, queryParams.toArray(new String[queryParams.size()]));
			itemCursor = new ItemCursor(wrapped);
		}
		return itemCursor;
	}

	/**
	 * Runs the full list query; GROUP BY item_id collapses the duplicates a join can produce, such
	 * as the same item appearing more than once in playlist_order.
	 */
	public ItemCursor queryItems(SQLiteDatabase db, ListDescriptor listDescriptor) {
		StringBuilder selectionString = new StringBuilder(500);
		StringBuilder orderString  = new StringBuilder(500);
		StringBuilder rawOrderString  = new StringBuilder(500);
		StringBuilder JoinString  = new StringBuilder(500);
		ArrayList<String> queryParams = new ArrayList<String>();
		getQueryStrings(selectionString, orderString, rawOrderString, JoinString, queryParams, listDescriptor);

		// Example with no descriptor filters: SELECT episodes.* FROM episodes WHERE ((1=1)) GROUP
		// BY item_id ORDER BY release_timestamp desc.
		String queryString = "SELECT episodes.* FROM " + TABLE_ITEM + " " + JoinString + " WHERE (" + selectionString + ") GROUP BY " + COLUMN_ITEM_ID + " ORDER BY " + rawOrderString + orderString;

		Cursor wrapped = db.rawQuery(queryString,
				queryParams.toArray(new String[queryParams.size()]));
		return new ItemCursor(wrapped);
	}

	public ItemCursor queryItems(SQLiteOpenHelper databaseHelper, ListDescriptor listDescriptor) {
		return queryItems(databaseHelper.getReadableDatabase(), listDescriptor);
	}

	/**
	 * Builds the playlist's list descriptor, fetches its items through ItemManager and returns a
	 * one-row cursor with the summed duration and the item count. For an empty playlist
	 * moveToFirst leaves the cursor after the last row, so the loop is skipped and both values are
	 * 0.
	 */
	public Cursor queryPlaylistInfo(PodcastAppDatabaseHelper databaseHelper, long playlistId) {
		Playlist playlist = PlaylistManager.get().getPlaylist(playlistId);
		ListDescriptor listDescriptor = playlist.determineListDescriptor();
		ItemCursor itemCursor = ItemManager.get().queryItems(listDescriptor);
		int count = itemCursor.getCount();
		itemCursor.moveToFirst();
		long duration = 0;
		while (!itemCursor.isAfterLast()) {
			Item item = itemCursor.getItem();
			duration += item.getDuration();
			itemCursor.moveToNext();
		}
		itemCursor.close();
		String[] columnNames = { "playlist_duration", "playlist_count" };
		MatrixCursor matrixCursor = new MatrixCursor(columnNames);
		matrixCursor.addRow(new Object[]{duration, count});
		return matrixCursor;
	}

	/**
	 * Records a playback position: reads the item's duration, stores the position, marks the item
	 * played and no longer new once the position passes 75 percent, and makes this item the only
	 * one flagged as playing.
	 */
	public boolean updateProgressForItem(long itemId, int progress, SQLiteOpenHelper databaseHelper) {
		Cursor windowCursor = null;
		try{
			windowCursor = databaseHelper.getReadableDatabase().query(
					TABLE_ITEM,
					new String[] { COLUMN_ITEM_DURATION },
					COLUMN_ITEM_ID + "=?",
					new String[] { "" + itemId },
					null, null, null
					);
			int duration = 0;
			windowCursor.moveToFirst();
			// A missing item leaves duration at 0, and no progress can then be both below 0 and
			// above 0, so the item is never marked played.
			if (!windowCursor.isBeforeFirst() && !windowCursor.isAfterLast()) {
				duration = windowCursor.getInt(windowCursor.getColumnIndex(COLUMN_ITEM_DURATION));
			}
			windowCursor.close();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_ITEM_LAST_PLAYED, progress);
			// Example: with duration 1000, progress 800 passes (800 > 750 and 800 < 1000), while
			// progress 700 or exactly 1000 does not.
			if (duration > progress && progress > (double)duration * .75) {
				cv.put(COLUMN_ITEM_IS_PLAYED, 1);
				cv.put(COLUMN_ITEM_IS_NEW, 0);
			}

			// clear any item currently marked as playing
			ContentValues cv2 = new ContentValues();
			cv2.put(COLUMN_ITEM_IS_PLAYING, 0);
		    // The clear must run before this item's update; in the opposite order it would also
		    // reset the flag just set on this item.
		    databaseHelper.getWritableDatabase().update(TABLE_ITEM, cv2, COLUMN_ITEM_IS_PLAYING + " = 1", null);

			// mark this item as playing
			cv.put(COLUMN_ITEM_IS_PLAYING, 1);
			cv.put(COLUMN_ITEM_IS_PLAYING, 1);
			databaseHelper.getWritableDatabase().update(TABLE_ITEM, cv, COLUMN_ITEM_ID + " = ?", new String[] { "" + itemId });
	    }catch(Throwable t) {
	        if (windowCursor != null) {
	        	windowCursor.close();
	        }
	        return false;
	    }
		if (windowCursor != null) {
			windowCursor.close();
		}
		return true;
	}

	/**
	 * Counts a destination's rows whose bonus_file_class is non-empty; rows where it is NULL fail
	 * the != comparison in SQL and are not counted either.
	 */
	public int queryItemCountForBonus(long destId, PodcastAppDatabaseHelper databaseHelper) {
		int ret = 0;
		String selection = COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_BONUS_FILECLASS + " != ''";
		String[] selectionArgs = new String[] { "" + destId };
		Cursor c = databaseHelper.getReadableDatabase().query(TABLE_ITEM, null, selection, selectionArgs, null, null, null);
		ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Counts a destination's premium rows, those with is_lockable equal to 1.
	 */
	public int queryItemCountForPremium(long destId, PodcastAppDatabaseHelper databaseHelper) {
		int ret = 0;
		String selection = COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_LOCKABLE + " == 1";
		String[] selectionArgs = new String[] { "" + destId };
		Cursor c = databaseHelper.getReadableDatabase().query(TABLE_ITEM, null, selection, selectionArgs, null, null, null);
		ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * fileClass is bound as a parameter, so values such as 'audio' or '' are matched exactly.
	 */
	public int queryItemCountForFileClass(long destId, String fileClass, PodcastAppDatabaseHelper databaseHelper) {
		int ret = 0;
		String selection = COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_FILE_CLASS + " = ?";
		String[] selectionArgs = new String[] { "" + destId, fileClass };
		Cursor c = databaseHelper.getReadableDatabase().query(TABLE_ITEM, null, selection, selectionArgs, null, null, null);
		ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Counts every row for the destination by fetching them all and reading the cursor's count.
	 */
	public int queryItemCount(long destId, PodcastAppDatabaseHelper databaseHelper) {
		int ret = 0;
		String selection = COLUMN_ITEM_DEST_ID + " = ?";
		String[] selectionArgs = new String[] { "" + destId };
		Cursor c = databaseHelper.getReadableDatabase().query(TABLE_ITEM, null, selection, selectionArgs, null, null, null);
		ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Counts a destination's rows still flagged new; updateProgressForItem clears the flag when an
	 * item is played past 75 percent.
	 */
	public int queryNewItemCount(long destId, PodcastAppDatabaseHelper databaseHelper) {
		int ret = 0;
		String selection = "(" + COLUMN_ITEM_DEST_ID + " = ?) AND (" +  COLUMN_ITEM_IS_NEW + " = 1)";
		String[] selectionArgs = new String[] { "" + destId };
		Cursor c = databaseHelper.getReadableDatabase().query(TABLE_ITEM, null, selection, selectionArgs, null, null, null);
		ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Counts a destination's starred rows.
	 */
	public int queryFavoritedCount(long destId, PodcastAppDatabaseHelper databaseHelper) {
		int ret = 0;
		String selection = "(" + COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_STAR + " = 1)";
		String[] selectionArgs = new String[] { "" + destId };
		Cursor c = databaseHelper.getReadableDatabase().query(TABLE_ITEM, null, selection, selectionArgs, null, null, null);
		ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Uses the same NULL-or-empty test for "not downloaded" as the download filter in
	 * getQuerySelection.
	 */
	public int queryDownloadedCount(long destId, PodcastAppDatabaseHelper databaseHelper) {
		int ret = 0;
		String selection = "(" + COLUMN_ITEM_DEST_ID + " = ? AND " +
						   COLUMN_ITEM_DOWNLOADED + " is not null and " +
						   COLUMN_ITEM_DOWNLOADED + "!= '')";
		String[] selectionArgs = new String[] { "" + destId };
		Cursor c = databaseHelper.getReadableDatabase().query(TABLE_ITEM, null, selection, selectionArgs, null, null, null);
		ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Sets the column named by key to value on every row of one destination and returns how many
	 * rows changed; key is used directly as the column name.
	 */
	public int setAllEpisodesUpdated(long id, String key, long value, PodcastAppDatabaseHelper databaseHelper) {
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		return databaseHelper.getWritableDatabase().update(TABLE_ITEM, cv, COLUMN_ITEM_DEST_ID + "=?", new String[]{"" + id});
	}

	/**
	 * Boolean variant: the value is stored as 1 or 0, and an id of zero or less updates every row
	 * in the table.
	 */
	public int setAllEpisodesUpdated(long id, String key, boolean value, PodcastAppDatabaseHelper databaseHelper) {
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		int rowsUpdated;
		if (id > 0) {
			 rowsUpdated = databaseHelper.getWritableDatabase().update(TABLE_ITEM, cv, COLUMN_ITEM_DEST_ID + "=?", new String[]{"" + id});
		} else {
			 rowsUpdated = databaseHelper.getWritableDatabase().update(TABLE_ITEM, cv, null, null);
		}
		return rowsUpdated;
	}

	/**
	 * Removes the table and its data; create must run again before any other method here is used.
	 */
	public void dropTable(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS " + ItemDatabase.TABLE_ITEM);
	}

	/**
	 * Counts rows in a category across all destinations, since no destination filter is applied.
	 */
	public int queryItemsForCategoryCount(long categoryId, PodcastAppDatabaseHelper databaseHelper) {
		int ret = 0;
		String selection = "(" + COLUMN_ITEM_CATEGORY_ID + " = ? )";
		String[] selectionArgs = new String[] { "" + categoryId};
		Cursor c = databaseHelper.getReadableDatabase().query(TABLE_ITEM, null, selection, selectionArgs, null, null, null);
		ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Moves episodes from one destination id to another, both read from string resources, and
	 * returns early when either resource is empty.
	 */
	public void checkStandaloneUpgrade(SQLiteDatabase db) {
		String previousDestId = LibsynApp.getContext().getResources().getString(R.string.previous_destination_id);
		String newDestId = LibsynApp.getContext().getResources().getString(R.string.new_destination_id);
		if (Utils.empty(previousDestId) || Utils.empty(newDestId)) return;
		String updateDestId = "UPDATE episodes SET destination = " + newDestId +  " WHERE destination = " + previousDestId;
		db.execSQL(updateDestId);
	}

    /**
     * Wraps any cursor over the episodes table; getItem looks columns up by name, so the query
     * behind it must return every episodes column, as SELECT episodes.* and a null projection do.
     */
    public static class ItemCursor extends CursorWrapper {

        public ItemCursor(Cursor c) {
            super(c);
        }

        /**
         * Returns null unless the cursor is on a row, so callers must call moveToFirst or
         * moveToNext before reading.
         */
        public Item getItem() {
            if (isBeforeFirst() || isAfterLast())
                return null;

            long itemId = getLong( getColumnIndex(COLUMN_ITEM_ID) );
            Item item = new Item(itemId);
            long id = getLong( getColumnIndex(COLUMN_ITEM_ROWID) );
    		item.setId(id);
            long destId = getLong( getColumnIndex(COLUMN_ITEM_DEST_ID) );
    		item.setDestId(destId);
            String title = getString( getColumnIndex(COLUMN_ITEM_TITLE) );
            item.setTitle(title);
            String body = getString( getColumnIndex(COLUMN_ITEM_BODY) );
    		item.setBody(body);
            String bodyDirty = getString( getColumnIndex(COLUMN_ITEM_BODY_DIRTY) );
    		item.setBodyDirty(bodyDirty);
            String url = getString( getColumnIndex(COLUMN_ITEM_URL) );
    		item.setUrl(url);
            String fileClass = getString( getColumnIndex(COLUMN_ITEM_FILE_CLASS) );
    		item.setFileClass(fileClass);
            String permalink = getString( getColumnIndex(COLUMN_ITEM_PERMALINK) );
    		item.setPermalink(permalink);
            String bgImage = getString( getColumnIndex(COLUMN_ITEM_BGIMAGE) );
    		item.setBgImage(bgImage);
            String thumb = getString( getColumnIndex(COLUMN_ITEM_THUMB) );
    		item.setThumb(thumb);
            String bonus = getString( getColumnIndex(COLUMN_ITEM_BONUS) );
    		item.setBonus(bonus);
            String pdf = getString( getColumnIndex(COLUMN_ITEM_PDF) );
    		item.setPdf(pdf);
            String wallpaper = getString( getColumnIndex(COLUMN_ITEM_WALLPAPER) );
    		item.setWallpaper(wallpaper);
            int duration = getInt( getColumnIndex(COLUMN_ITEM_DURATION) );
    		item.setDuration(duration);
            int fileSize = getInt( getColumnIndex(COLUMN_ITEM_FILE_SIZE) );
    		item.setFileSize(fileSize);
            int isStar = getInt( getColumnIndex(COLUMN_ITEM_STAR) );
    		// Stored flags are 1 or 0; any non-zero value reads back as true.
    		item.setStar(isStar == 0 ? false : true);
            String downloaded = getString( getColumnIndex(COLUMN_ITEM_DOWNLOADED) );
    		item.setDownloaded(downloaded);
            String released = getString( getColumnIndex(COLUMN_ITEM_RELEASED) );
    		item.setReleased(released);
    		// Seconds become milliseconds in long arithmetic, e.g. 1,700,000,000 becomes
    		// 1,700,000,000,000; a stored 0 comes back as the epoch, not as null.
    		long timestamp = getInt(getColumnIndex(COLUMN_ITEM_TIMESTAMP));
    		item.setTimeStamp(new Date(timestamp * 1000));
            int lastPlayed = getInt( getColumnIndex(COLUMN_ITEM_LAST_PLAYED) );
    		item.setLastPlayed(lastPlayed);
            String lowUrl = getString( getColumnIndex(COLUMN_ITEM_LOW_URL) );
    		item.setLowUrl(lowUrl);
            int lowDuration = getInt( getColumnIndex(COLUMN_ITEM_LOW_DURATION) );
    		item.setLowDuration(lowDuration);
            int lowFileSize = getInt( getColumnIndex(COLUMN_ITEM_LOW_FILE_SIZE) );
    		item.setLowFileSize(lowFileSize);
            String lowFileClass = getString( getColumnIndex(COLUMN_ITEM_LOW_FILE_CLASS) );
    		item.setLowFileClass(lowFileClass);
    		long updateTimestamp = getInt(getColumnIndex(COLUMN_ITEM_UPDATE_TIMESTAMP));
    		item.setUpdateTimestamp(new Date(updateTimestamp * 1000));
            int isPlayed = getInt( getColumnIndex(COLUMN_ITEM_IS_PLAYED) );
    		item.setPlayed(isPlayed == 0 ? false : true);
    		// Sort dates are read with getLong and scaled by 1000, the reverse of the division in
    		// updateItem.
    		long sortDate = getLong(getColumnIndex(COLUMN_ITEM_SORT_DATE));
    		item.setSortDate(new Date(sortDate * 1000));
    		long starSortDate  = getLong(getColumnIndex(COLUMN_ITEM_STAR_SORT_DATE ));
    		item.setStarSortDate(new Date(starSortDate  * 1000));
            int lockable = getInt( getColumnIndex(COLUMN_ITEM_LOCKABLE) );
    		item.setLockable(lockable == 0 ? false : true);
            String bonusFileClass = getString( getColumnIndex(COLUMN_ITEM_BONUS_FILECLASS) );
    		item.setBonusFileClass(bonusFileClass);
            String bonusTitle = getString( getColumnIndex(COLUMN_ITEM_BONUS_TITLE) );
    		item.setBonusTitle(bonusTitle);
            String bonusPdfTitle = getString( getColumnIndex(COLUMN_ITEM_BONUS_PDF_TITLE) );
    		item.setBonusPdfTitle(bonusPdfTitle);
            String bonusWallpaperTitle = getString( getColumnIndex(COLUMN_ITEM_BONUS_WALLPAPER_TITLE) );
    		item.setBonusWallpaperTitle(bonusWallpaperTitle);
            int isAutoDownload = getInt( getColumnIndex(COLUMN_ITEM_IS_AUTO_DOWNLOAD) );
    		item.setAutoDownload(isAutoDownload == 0 ? false : true);
            // Together with the clearing in updateProgressForItem, this lets the UI find the
            // single row currently flagged as playing.
            int is_playing = getInt( getColumnIndex(COLUMN_ITEM_IS_PLAYING) );
    		item.setIsPlaying(is_playing == 0 ? false : true);
            long catId = getLong( getColumnIndex(COLUMN_ITEM_CATEGORY_ID) );
    		item.setItemCategoryId(catId);
            int isNew = getInt( getColumnIndex(COLUMN_ITEM_IS_NEW) );
    		item.setIsNew(isNew == 0 ? false : true);
            String commentUrl = getString( getColumnIndex(COLUMN_ITEM_COMMENT_URL) );
    		item.setCommentUrl(commentUrl);
            return item;
        }
    }

}
