/*
 * Opens and upgrades the app's SQLite database and hands every read and write to one of eleven
 * per-table helper objects, each created once and reused. Android calls onCreate, onUpgrade and
 * onOpen on this helper, and each of them calls the matching create, migrate or drop step on every
 * table helper in a fixed order. When the app_dest_id string resource holds a number, creation
 * also adds a starred playlist and a downloaded playlist and saves their ids as preferences. The
 * public query and update methods mostly pass this helper to a single table helper, and a few wrap
 * a cursor to return one value or -1.
 */
package tv.wizzard.podcastapp.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.DB.AlertDatabase.AlertsCursor;
import tv.wizzard.podcastapp.DB.ApplicationDatabase.AppCursor;
import tv.wizzard.podcastapp.DB.CategoryDatabase.CategoryCursor;
import tv.wizzard.podcastapp.DB.DownloadsDatabase.DownloadsCursor;
import tv.wizzard.podcastapp.DB.ExternalItemDatabase.ExternalItemCursor;
import tv.wizzard.podcastapp.DB.ExternalShowDatabase.ExternalShowCursor;
import tv.wizzard.podcastapp.DB.ItemCategoryDatabase.ItemCategoryCursor;
import tv.wizzard.podcastapp.DB.ItemDatabase.ItemCursor;
import tv.wizzard.podcastapp.DB.PlaylistDatabase.PlaylistCursor;
import tv.wizzard.podcastapp.DB.PlaylistOrderDatabase.PlaylistOrderCursor;
import tv.wizzard.podcastapp.DB.ShowDatabase.ShowCursor;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class PodcastAppDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "data";
    /**
     * Raising this number makes Android call onUpgrade, which moves every table helper forward one
     * version at a time from the stored version up to this one.
     */
    private static final int VERSION = 25;

    /**
     * The single shared instance. get() creates it, and nothing shown here ever clears it.
     */
    private static PodcastAppDatabaseHelper sPodcastAppDatabaseHelper;

    private final ShowDatabase mShowDb;
    private final ItemDatabase mItemDb;
    private final AlertDatabase mAlertDb;
    private final CategoryDatabase mCategoryDb;
    private final DownloadsDatabase mDownloadsDb;
    private final PlaylistOrderDatabase mPlaylistOrderDb;
    private final PlaylistDatabase mPlaylistDb;
    private final ApplicationDatabase mAppDb;
    private final ItemCategoryDatabase mItemCategoryDb;
    private final ExternalShowDatabase mExternalShowDb;
    private final ExternalItemDatabase mExternalItemDb;

    /**
     * Each table helper is built once here and lives as long as this instance. The helpers receive
     * either an open database or this helper on every call.
     */
    private PodcastAppDatabaseHelper(Context context) {
	super(context, DB_NAME, null, VERSION);
	mShowDb = new ShowDatabase();
	mItemDb = new ItemDatabase();
	mAlertDb = new AlertDatabase();
	mCategoryDb = new CategoryDatabase();
	mDownloadsDb = new DownloadsDatabase();
	mPlaylistOrderDb = new PlaylistOrderDatabase();
	mPlaylistDb = new PlaylistDatabase();
	mAppDb = new ApplicationDatabase();
	mItemCategoryDb = new ItemCategoryDatabase();
	mExternalShowDb = new ExternalShowDatabase();
	mExternalItemDb = new ExternalItemDatabase();
    }

    /**
     * Lazily creates a single shared instance from the application context; synchronized, so the
     * first call from two threads at once still creates one instance.
     */
    public static synchronized PodcastAppDatabaseHelper get() {
	if (sPodcastAppDatabaseHelper == null)
	    sPodcastAppDatabaseHelper = new PodcastAppDatabaseHelper(LibsynApp.getContext());
	return sPodcastAppDatabaseHelper;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {	
	// Read-only handles are skipped, so the standalone check runs only on writable opens. It runs
	// on every such open, not just after creation or upgrade.
	if (!db.isReadOnly())
	    checkStandaloneUpgrade(db);
    }
    
    private void checkStandaloneUpgrade(SQLiteDatabase db) {
	// isCatalog is true when the app_dest_id resource is empty. Only then do the show, item and
	// playlist helpers run their standalone checks, in that order.
	boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(
	    R.string.app_dest_id));
	if (isCatalog) {
	    mShowDb.checkStandaloneUpgrade(db);
	    mItemDb.checkStandaloneUpgrade(db);
	    mPlaylistDb.checkStandaloneUpgrade(db);
	}
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
	// Also reached from dropDBs after every table is dropped, so this recreates the whole schema
	// in a fixed order.
	mShowDb.create(db);
	mItemDb.create(db);
	mAlertDb.create(db);
	mCategoryDb.create(db);
	mDownloadsDb.create(db);
	mPlaylistOrderDb.create(db);
	mPlaylistDb.create(db);
	mAppDb.create(db);
	mItemCategoryDb.create(db);
	mExternalShowDb.create(db);
	mExternalItemDb.create(db);
	
	// A non-empty app_dest_id is read as a number in createInitialRecords. A non-numeric value
	// makes Integer.parseInt throw there.
	boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
	if (!isCatalog)
	    createInitialRecords(db);
    }
    
    /**
     * Builds two playlists, one starred-only and one downloaded-only, in the same steps. Each is
     * saved first to get its row id, then turned into a list descriptor and a selection over
     * items, then filled with the matching items. Its id is then stored under a fixed preference
     * key so other code can find it.
     */
    private void createInitialRecords(SQLiteDatabase db) {
	// construct a new starred playlist
	Playlist plist = new Playlist();
	plist.setTimeStamp(new Date(System.currentTimeMillis()));
	plist.setIncludeStarredOnly(true);
	plist.setDestId(Integer.parseInt(LibsynApp.getContext().getResources().getString(
	    R.string.app_dest_id)));
	// The open database is passed in directly. Inside onCreate, SQLiteOpenHelper throws if
	// getWritableDatabase is called recursively.
	long newPlaylistId = mPlaylistDb.updatePlaylist(plist, db);		
	// now, add the episodes to the playlist
	String selection;
	ArrayList<String> selectionArgs = new ArrayList<String>();
	ListDescriptor listDescriptor = plist.determineListDescriptor();
	// getQuerySelection fills selectionArgs as an out parameter, returning only the selection
	// text.
	selection = mItemDb.getQuerySelection(listDescriptor, selectionArgs);
	// add items according the descriptor
	mPlaylistOrderDb.determinePlaylist(db, newPlaylistId, selection, selectionArgs, false);
	// save the list id for starred items
	Utils.saveLongPreference(newPlaylistId, "LibsynStarPlaylist");

	plist = new Playlist();
	plist.setTimeStamp(new Date(System.currentTimeMillis()));
	plist.setIncludeDownloadedOnly(true);
	plist.setDestId(Integer.parseInt(LibsynApp.getContext().getResources().getString(
	    R.string.app_dest_id)));
	newPlaylistId = mPlaylistDb.updatePlaylist(plist, db);
	// A fresh list is needed here. Reusing the starred list would leave its arguments in front of
	// the downloaded playlist's arguments.
	selectionArgs = new ArrayList<String>();
	listDescriptor = plist.determineListDescriptor();
	selection = mItemDb.getQuerySelection(listDescriptor, selectionArgs);
	// add items according the descriptor
	mPlaylistOrderDb.determinePlaylist(db, newPlaylistId, selection, selectionArgs, false);
	// save the list id for downloaded items
	Utils.saveLongPreference(newPlaylistId, "LibsynDownloadPlaylist");

    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Three outcomes: a stored version below the libsyn_min_db_version resource drops everything,
	// versions 8 and up migrate step by step, and anything lower also drops. For example, with a
	// minimum of 8, version 12 migrates through 13..25 and also runs the download migration.
	// Version 14 migrates without it, and version 5 drops all tables.
	boolean dropDB;
	
	try {
	    // check for upgrade via minimum db version
	    if (oldVersion < Integer.valueOf(	
		LibsynApp.getContext().getResources().getString(R.string.libsyn_min_db_version))) {
		dropDB = true;
	    } else {
		
		if (oldVersion >= 8) {
		    boolean checkDownloadMigration = false;
		    
		    while (oldVersion < newVersion) {
			// Every table helper gets the same target version, one step at a time, so a helper
			// sees each intermediate version in turn rather than a single jump.
			mShowDb.migrateToVersion(db, oldVersion + 1);
			mItemDb.migrateToVersion(db, oldVersion + 1);
			mAlertDb.migrateToVersion(db, oldVersion + 1);
			mCategoryDb.migrateToVersion(db, oldVersion + 1);
			mDownloadsDb.migrateToVersion(db, oldVersion + 1);
			mPlaylistOrderDb.migrateToVersion(db, oldVersion + 1);
			mPlaylistDb.migrateToVersion(db, oldVersion + 1);
			mAppDb.migrateToVersion(db, oldVersion + 1);
			mItemCategoryDb.migrateToVersion(db, oldVersion + 1);
			mExternalShowDb.migrateToVersion(db, oldVersion + 1);
			mExternalItemDb.migrateToVersion(db, oldVersion + 1);
			++oldVersion;
			// download migration is needed when the upgrade passes version 13
			if (oldVersion == 13)
			    checkDownloadMigration = true;
		    }
		    
		    dropDB = false;
		    // check if we need to handle the download migration
		    if (checkDownloadMigration)
			doDownloadMigration(db);
		} else { 
		    dropDB = true;
		}
	    }
	} catch (Exception e) {
	    dropDB = true;
	}
	
	if (dropDB) {
	    // dropDBs runs outside the try, so a failure while dropping or recreating propagates to
	    // the caller.
	    dropDBs(db);
	}
    }

    /**
     * Drops every table, recreates them through onCreate and, when app_dest_id is set, reseeds the
     * two default playlists. It then queues a user-facing message that saved state was lost.
     */
    private void dropDBs(SQLiteDatabase db) {
	mItemDb.dropTable(db);
	mShowDb.dropTable(db);
	mCategoryDb.dropTable(db);
	mAlertDb.dropTable(db);
	mDownloadsDb.dropTable(db);
	mPlaylistOrderDb.dropTable(db);
	mPlaylistDb.dropTable(db);
	mAppDb.dropTable(db);
	mItemCategoryDb.dropTable(db);
	mExternalShowDb.dropTable(db);
	mExternalItemDb.dropTable(db);
	onCreate(db);
	
	// The new Handler binds to the main looper, whichever thread runs the upgrade. The user message
	// is posted 5000 ms later instead of being broadcast while the database is still being opened.
	Handler handler = new Handler(Looper.getMainLooper());
	handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		Bundle bundle = new Bundle();
		bundle.putString("title", "Unable to upgrade");
		bundle.putString("message", "Saved items such as played episodes, " +
		    "starred and downloaded episodes cannot be retained.  Previous app version was " + 
		    "too old to recover.");
		LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
		broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", bundle);
	    }
	}, 5000);
	
    }
    
    /**
     * Walks every item (queryItems with a null descriptor) and looks up the show for each item's
     * dest id. When that show exists, it refreshes the item's downloaded state from the show's app
     * id and writes the item back. Items with no matching show are left unchanged.
     */
    private void doDownloadMigration(SQLiteDatabase db) {
	ShowCursor showcur;
	Show show;
	ItemDatabase.ItemCursor itemcur =  mItemDb.queryItems(db, null);
	itemcur.moveToFirst();
	Item item = itemcur.getItem();
	// The loop ends when getItem returns null, so it relies on the item cursor returning null once
	// it has moved past the last row.
	while (item != null) {
	    showcur = mShowDb.queryShow(db, item.getDestId());
	    showcur.moveToFirst();
	    show = showcur.getShow();
	    if (show != null) {
		item.checkAlreadyDownloaded(show.getAppId());
		mItemDb.updateItem(db, item);
	    }
	    itemcur.moveToNext();
	    item = itemcur.getItem();
	    // Each show cursor is closed inside the loop, so only one is open at a time while the item
	    // cursor stays open.
	    showcur.close();
	}
	itemcur.close();
    }
    
    public long updateShow(SQLiteDatabase db, Show show) {
	// This overload works on a database the caller already has open, for use while that database
	// is being created or upgraded. The one below passes this helper instead.
	return mShowDb.updateShow(db, db, show);
    }

    public long updateShow(Show show) {
	return mShowDb.updateShow(show, this);
    }

    public ShowCursor queryShow(long destId) {
	// Like most methods below, this forwards to one table helper and passes this instance.
	// Returned cursors belong to the caller, who must close them.
	return mShowDb.queryShow(destId, this);
    }

    public long updateItem(Item item) {
	return mItemDb.updateItem(item, this);
    }

    public boolean removeItem(long itemId) {
	return mItemDb.removeItem(itemId, this);
    }

    public ItemCursor queryItem(long itemId) {
	return mItemDb.queryItem(itemId, this);
    }
    
    public ItemCursor queryNewestAudioItem(long dest_show_id) {
        return mItemDb.queryNewestAudioItem(dest_show_id, this);
    }

    public ItemCursor queryMarkDateRange(Date start, Date end, long show_id) {
	return mItemDb.queryMarkDateRange(this, start, end, show_id);
    }
    
    public ItemCursor queryUnupdatedItems(Date timeStamp, long show_id) {
	return mItemDb.queryUnupdatedItems(this, timeStamp, show_id);
    }
    
    public ItemCursor queryShowNewOrAutoDownloadItems(Date timeStamp, long show_id) {
	return mItemDb.queryShowNewOrAutoDownloadItems(this, timeStamp, show_id);
    }
    
    public ItemCursor queryAutoDownloadedItems(long show_id) {
	return mItemDb.queryAutoDownloadedItems(this, show_id);
    }
    
    public ItemCursor queryItems(ListDescriptor listDescriptor) {
	return mItemDb.queryItems(this, listDescriptor);	
    }
    
    public Cursor queryPlaylistInfo(long plistId) {
	return mItemDb.queryPlaylistInfo(this, plistId);
    }
    
    public long updateCategory(Category cat) {
	return mCategoryDb.updateCategory(cat, this);
    }
    
    public CategoryCursor queryCategory(long catId) {
	return mCategoryDb.queryCategory(catId, this);
    }

    public long updateDownloads(Downloads download) {
	return mDownloadsDb.updateDownloads(download, this);
    }
    
    public boolean removeDownloads(long downloadId) {
	return mDownloadsDb.removeDownloads(downloadId, this);
    }
    
    public DownloadsCursor queryAllDownloads() {
	return mDownloadsDb.queryAllDownloads(this);
    }
    
    public DownloadsCursor queryDownload(long downloadId) {
	return mDownloadsDb.queryDownload(downloadId, this);	
    }

    public DownloadsCursor queryDownload(long id, int type) {
	return mDownloadsDb.queryDownload(id, type, this);	
    }
    
    public boolean updateProgressForItem(long itemId, int progressValue) {
	return mItemDb.updateProgressForItem(itemId, progressValue, this);
    }
    
    public boolean updateInstallPositionForShow(long showId, int position) {
	return mShowDb.updateInstallPositionForShow(showId, position, this);
    }
    
    public long updatePlaylistOrder(PlaylistOrder orderItem) {
	return mPlaylistOrderDb.updatePlaylistOrder(orderItem, this);
    }
    
    public PlaylistOrderCursor queryPlaylistOrder(long orderId) {
	return mPlaylistOrderDb.queryPlaylistOrder(orderId, this);
    }
    
    public PlaylistOrderCursor queryPlaylistOrderByItemIdAndList(long itemId, long listId) {
	return mPlaylistOrderDb.queryPlaylistOrder(itemId, listId, this);
    }
    
    public long updatePlaylist(Playlist list) {
	return mPlaylistDb.updatePlaylist(list, this);
    }
    
    public PlaylistCursor queryPlaylist(long listId) {
	return mPlaylistDb.queryPlaylist(listId, this);
    }
    
    public PlaylistCursor queryPlaylist(long showId, boolean starredFlag, boolean downloadedFlag) {
	return mPlaylistDb.queryPlaylist(showId, starredFlag, downloadedFlag, this);
    }
    
    public PlaylistCursor queryPlaylists(boolean includeHidden) {
	return mPlaylistDb.queryPlaylists(this, includeHidden);
    }
    
    public int queryMaxPlaylistOrder() {
	return mPlaylistDb.queryMaxPlaylistOrder(this);
    }
    
    /**
     * Works in two phases. First, it assigns the items matching the playlist's descriptor on the
     * writable database, passing true where creation passes false. Then it re-reads the items
     * through ItemManager and numbers them 1..n in cursor order, so three items get orders 1, 2
     * and 3. An empty result leaves the loop unrun.
     */
    public void determinePlaylist(Playlist list) {
	String selection;
        ArrayList<String> selectionArgs = new ArrayList<String>();
	ListDescriptor listDescriptor = list.determineListDescriptor();
	selection = mItemDb.getQuerySelection(listDescriptor, selectionArgs);
	// assign the matching items to the playlist
	mPlaylistOrderDb.determinePlaylist(getWritableDatabase(), list.getId(), selection,
	    selectionArgs, true);
	// now set the display order
	ItemCursor cursor = ItemManager.get().queryItems(listDescriptor);
	int count = 0;
	Item episode;
	cursor.moveToFirst();
	while (!cursor.isAfterLast()) {
	    episode = cursor.getItem();
	    // The pre-increment makes the first item's order 1, not 0.
	    episode.setDisplayOrder(++count, listDescriptor);
	    cursor.moveToNext();
	}
	cursor.close();
    }
    
    public int getMaxOrderForPlaylistId(long plnum) {
	return mPlaylistOrderDb.getMaxOrderForPlaylistId(plnum, this);
    }
    
    public boolean setOrderForEpisode(long plnum, long itemId, int order) {
	return mPlaylistOrderDb.setOrderForEpisode(plnum, itemId, order, this);
    }

    public ItemCursor queryNextItems(ListDescriptor listDescriptor, long previousItemId, boolean forward) {
	return mItemDb.queryNextItems(this, listDescriptor, previousItemId, forward);
    }
    
    public int queryItemCountForPremium(long dest_show_id) {
        return mItemDb.queryItemCountForPremium(dest_show_id, this);
    }
    
    public int queryItemCountForBonus(long dest_show_id) {
        return mItemDb.queryItemCountForBonus(dest_show_id, this);
    }
    
    public int queryItemCountForFileClass(long dest_show_id, String file_class) {
        return mItemDb.queryItemCountForFileClass(dest_show_id, file_class, this);
    }

    public int queryItemCount(long dest_show_id) {
        return mItemDb.queryItemCount(dest_show_id, this);
    }
    
    public int queryNewItemCount(long dest_show_id) {
        return mItemDb.queryNewItemCount(dest_show_id, this);
    }
    
    public int queryFavoritedCount(long dest_show_id) {
        return mItemDb.queryFavoritedCount(dest_show_id, this);
    }
    
    public int queryDownloadedCount(long dest_show_id) {
        return mItemDb.queryDownloadedCount(dest_show_id, this);
    }
    
    /**
     * Sets the named column on every episode of the dest id to a timestamp. The overload below
     * sets it to a boolean. Both return the helper's int result.
     */
    public int setAllEpisodesUpdated(long destId, String column, long ts) {
        return mItemDb.setAllEpisodesUpdated(destId, column, ts, this);
    }
    
    public int setAllEpisodesUpdated(long destId, String column, boolean status) {
        return mItemDb.setAllEpisodesUpdated(destId, column, status, this);
    }
    
    public AlertsCursor queryAlert(long alert_id) {
	return mAlertDb.queryAlert(alert_id, this);
    }
    
    public long updateAlert(Alert alert) {
	return mAlertDb.updateAlert(alert, this);
    }
    
    public AlertsCursor queryAlerts(long destId) {
	return mAlertDb.queryAlerts(destId, this);
    }
    
    public AlertsCursor queryUnupdatedAlerts(Date timeStamp) {
	return mAlertDb.queryUnupdatedAlerts(this, timeStamp); 
    }
    
    public boolean removeAlert(long alertid) {
	return mAlertDb.removeAlert(alertid, this);
    }
    
    public long updateApplication(Application app) {
	return mAppDb.updateApplication(app, this);
    }

    public AppCursor queryApplication() {
	return mAppDb.queryApp(this);
    }
    
    public CategoryCursor queryUnupdatedCategories(Date timeStamp) {
	return mCategoryDb.queryUnupdatedCategories(this, timeStamp);
    }
    
    public boolean removeCategory(long catId) {
	return mCategoryDb.removeCategory(catId, this);
    }
    
    public CategoryCursor queryCategories() {
	return mCategoryDb.queryCategories(this);
    }
    
    public ShowCursor queryMyShowsWithAudio() {
        return mShowDb.queryMyShowsWithAudio(this);
    }

    public ShowCursor queryMyShows(String favFilter) {
        return mShowDb.queryMyShows(this, favFilter);
    }
    
    public ShowCursor queryMyPushShows() {
        return mShowDb.queryMyPushShows(this);
    }
    
    public ShowCursor queryShows(SQLiteDatabase db) {
	return mShowDb.queryShows(db, this);
    }
    
    public ShowCursor queryShows() {
        return mShowDb.queryShows(this);
    }
    
    public void removePlaylist(long plnum) {
	// Order rows are removed before the playlist row, so no order rows are left pointing at a
	// deleted playlist.
	mPlaylistOrderDb.removeAllPlaylistOrder(plnum, this);
	mPlaylistDb.removePlaylist(plnum, this);
    }
    
    public ItemCategoryCursor queryCategoryByName(String catname) {
	return mItemCategoryDb.queryCategoryByName(this, catname);
    }
    
    public long updateItemCategory(ItemCategory itemcat) {
	return mItemCategoryDb.updateItemCategory(itemcat, this);
    }
    
    public int countItemCatagories() {
	return mItemCategoryDb.countItemCatagories(this);
    }

    public ItemCategoryCursor queryItemCategories() {
	return mItemCategoryDb.queryItemCategories(this);
    }
    
    public int queryItemsForCategoryCount(long catId) {
	return mItemDb.queryItemsForCategoryCount(catId, this);	
    }

    public boolean removeItemCategory(long catId) {
	return mItemCategoryDb.removeItemCategory(catId, this);
    }
    
    /**
     * Returns the dest id of the first external show whose feed url matches, or -1 when no row
     * matches.
     */
    public long queryExternalShow(String feedurl) {
	long destId = -1;
	ExternalShow show = null;
	
	ExternalShowCursor showCursor = mExternalShowDb.queryExternalShow(feedurl, this);
	showCursor.moveToFirst();
	// moveToFirst on an empty cursor leaves it after the last row, which this check catches before
	// getExternalShow is called.
	if (!showCursor.isAfterLast())
	    show = showCursor.getExternalShow();
	showCursor.close();
	if (show != null)
	    destId = show.getDestId();
	
	return destId;
    }
    
    /**
     * Returns the dest id from the row the helper's query puts first, or -1 when the external show
     * table gives no row.
     */
    public long queryExternalLastDestId() {
	ExternalShow show = null;
	
	ExternalShowCursor showCursor = mExternalShowDb.queryExternalLastDestId(this);
	showCursor.moveToFirst();
	if (!showCursor.isAfterLast())
	    show = showCursor.getExternalShow();
	showCursor.close();
	
	return show != null ? show.getDestId() : -1;
    }

    public long updateExternalShow(ExternalShow show) {
	return mExternalShowDb.updateExternalShow(show, this);
    }
    
    /**
     * Returns the feed url of the external show with this dest id, or null when none exists.
     */
    public String queryExternalShowFeed(long appDestId) {
	String feed = null;
	ExternalShow show = null;
	
	ExternalShowCursor showCursor = mExternalShowDb.queryExternalShow(appDestId, this);
	showCursor.moveToFirst();
	if (!showCursor.isAfterLast())
	    show = showCursor.getExternalShow();
	showCursor.close();
	if (show != null)
	    feed = show.getFeedUrl();
	
	return feed;
    }
    
    public ExternalItemCursor queryExternalItemByField(String field, String value) {
	return mExternalItemDb.queryExternalItemByField(field, value, this);
    }
    
    public long updateExternalItem(ExternalItem item) {
	return mExternalItemDb.updateExternalItem(item, this);
    }
    
    /**
     * Returns the item id from the row the helper's query puts first, or -1 when the external item
     * table gives no row.
     */
    public long queryExternalLastItemId() {
	ExternalItem item = null;
	
	ExternalItemCursor itemCursor = mExternalItemDb.queryExternalLastItemId(this);
	itemCursor.moveToFirst();
	if (!itemCursor.isAfterLast())
	    item = itemCursor.getExternalItem();
	itemCursor.close();
	
	return item != null ? item.getItemId() : -1;
    }
}
