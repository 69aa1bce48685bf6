/*
 * Refreshes the locally stored show, episode, alert and catalog data from the server. An
 * IntentService does the work, and AlarmManager starts it again every hour. Each intent either
 * starts a fresh refresh or continues a paged item update carried in a ShowParseProgress extra. A
 * fresh refresh covers one show, or, in a catalog build with no show id, the catalog settings, the
 * categories and every show from queryMyShows. Items are fetched one page per service call, and
 * the service re-queues itself with the progress after each page: first the normal item feed down
 * to the cutoff, then the deleted-items feed the same way. When the deleted walk ends, the show's
 * media flags are recomputed, and auto-downloads, alerts and an update-complete broadcast follow;
 * mShow and mMobileBackend carry the current show and API between these steps.
 */
package tv.wizzard.podcastapp.Network;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.DB.CategoryDatabase;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemCategory;
import tv.wizzard.podcastapp.DB.ItemCategoryDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.AutoDownloadManager;
import tv.wizzard.podcastapp.Managers.CategoryManager;
import tv.wizzard.podcastapp.Managers.ItemCategoryManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Managers.ShowParseProgress;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginFragment;

/**
 * Keeps the Show, Item, Alert and catalog information of the app up to date.
 *
 * Works together with {@link MobileBackend}.
 *
 * The process flow of this service is as follows.
 *
 * 1) Fetch the {@link Show} information via {@link MobileBackend#fetchShow(String)}
 * 2) Loop through the returned items from the API and create objects that represent a podcast episode.
 * 3) Fetch further pages by restarting this service with the current parse progress.
 * 4) Stop once items older than the last update are reached, then process deleted items the same way.
 * 5) Handle auto-downloads and alerts for the show.
 */
public class BackendService extends IntentService {
    /**
     * Intent extra holding the refresh type; -1 (absent) or 0 includes items, -1 or 3 includes
     * alerts, and any other value skips both in doUpdateItems and doUpdateAlerts.
     */
    public static final String EXTRA_REFRESH_TYPE = "tv.wizzard.podcastapp.refresh_type";
    /**
     * Intent extra that is true when a refresh was asked for explicitly; it only changes what is
     * broadcast when the device is offline.
     */
    public static final String EXTRA_REFRESHING = "tv.wizzard.podcastapp.refresh";
    /**
     * Intent extra naming the show to refresh; -1 (absent) means the build's own show, or every
     * saved show in a catalog build.
     */
    public static final String EXTRA_DESTID = "tv.wizzard.podcastapp.destId";

    /**
     * Private extra used only when the service re-queues itself to fetch the next item page or to
     * switch to the deleted-items feed.
     */
    private static final String EXTRA_PARSE_PROGRESS = "tv.wizzard.podcastapp.parseProgress";

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, well inside the int range, passed to AlarmManager as the
     * repeat interval.
     */
    private static final int POLL_INTERVAL = 1000 * 60 * 60; //1 hour in milliseconds
    /**
     * Page size passed to fetchAlerts; item pages are requested by page number only.
     */
    private static final int EPISODE_REQUEST_SIZE = 25;

    private static final String TAG = "BackendService";

    /**
     * Hold the current show.
     */
    private Show mShow;

    /**
     * Is true if the show record was updated as a result of an item save.
     */
    private boolean mShowUpdatedByItem;

    /**
     * Reference to the API.
     */
    private MobileBackend mMobileBackend;

    /**
     * Whether categories are enabled for the catalog.
     */
    private boolean mCategoriesEnabled;

    /**
     * Built with the service itself as context; every DB_* and DEVICE_* broadcast below goes
     * through it.
     */
    private LibsynBroadcast mBroadcast = new LibsynBroadcast(this);

    /**
     * IntentService runs onHandleIntent on a worker thread named after TAG, one intent at a time.
     */
    public BackendService() {
		super(TAG);
	}

    /**
     * Schedule the backend service
     * @param context The calling context
     */
    public static void scheduleBackend(Context context) {
        // isBackendScheduled detects an existing alarm, so calling this more than once does not
        // stack alarms.
        if (!isBackendScheduled(context)) {
            Intent i = new Intent(context, BackendService.class);
            // Request code 0, flags 0 and a plain component intent must match the lookup in
            // isBackendScheduled, or the existing alarm would go unseen.
            PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake a sleeping device; the first run is due immediately and each later
            // one POLL_INTERVAL after it.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), POLL_INTERVAL, pi);
        }
    }

    /**
     * Checks if the BackendService has been scheduled
     * @param context The calling context
     * @return true if the service is already scheduled
     */
    public static boolean isBackendScheduled(Context context) {
        Intent i = new Intent(context, BackendService.class);
        // FLAG_NO_CREATE makes getService return null instead of creating a PendingIntent, so a
        // non-null result means one from scheduleBackend still exists.
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE);
        return (pi != null);
    }

    /**
     * The API call that handles the full pull of data based on a single intent
     * @param intent The service intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Holds the LoginFragment class monitor for the whole intent, so any other code
        // synchronizing on that class waits until this refresh step ends.
        synchronized (LoginFragment.class) {
            // Stays -1 unless the single-show path sets it; the catch below only marks a show
            // failed for values other than 0 and -1.
            long destId = -1;
            try {
                /*
                Without an application context there is nothing to do.
                 */
                if (LibsynApp.getContext() == null) {
                    return;
                }

                /*
                Continuation of an earlier paged update -- pick back up where it stopped.
                 */
                ShowParseProgress parseProgress = intent.getParcelableExtra(EXTRA_PARSE_PROGRESS);
                // A progress extra is present only on intents the service queued itself from
                // doItemUpdate, so this branch always continues an item walk.
                if (parseProgress != null) {
                    // mShow is reloaded from the database because doUpdateShow cleared it after
                    // queueing this continuation.
                    mShow = ShowManager.get().getShow(parseProgress.getDestId());
                    // updateItems returns true only when the deleted-items walk has ended;
                    // completeUpdate then runs auto-downloads, alerts and the completion
                    // broadcast.
                    boolean complete = updateItems(parseProgress);
                    if (complete) {
                        completeUpdate(parseProgress);
                    }
                } else {
                    // The defaults (false, -1, -1) describe a plain alarm run: no explicit
                    // refresh, all data types, the default show or all shows.
                    boolean isRefreshing = intent.getBooleanExtra(EXTRA_REFRESHING, false);
                    int refreshType = intent.getIntExtra(EXTRA_REFRESH_TYPE, -1);

                    long refreshDestId = intent.getLongExtra(EXTRA_DESTID, -1);

                    /*
                    We're offline, just move on.
                     */
                    if (!Utils.isNetworkAvailable(this)) {
                        // The preference flag keeps DEVICE_OFFLINE to one broadcast per offline
                        // period; the online branch below clears it again.
                        if (!Utils.readBooleanPreference("libsyn_offline_sent")) {
                            mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DEVICE_OFFLINE");
                            Utils.saveBooleanPreference(true, "libsyn_offline_sent");
                        }

                        // An explicit refresh gets a message plus DB_UPDATE_COMPLETE, so listeners
                        // waiting on that refresh still receive a completion.
                        if (isRefreshing) {
                            Bundle intentBundle = new Bundle();
                            intentBundle.putString("title", "Offline");
                            intentBundle.putString("message", "Unable to refresh.  Device is Offline");
                            LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
                            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                            mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
                        } else {
                            //Only inform the user once/minute that we are offline
                            if (System.currentTimeMillis() > Utils.readLongPreference("libsyn_last_offline_message") + 60000) {
                                // The time is saved before the message goes out; a run 30 s later
                                // skips the message, and one 61 s later sends it again.
                                Utils.saveLongPreference(System.currentTimeMillis(), "libsyn_last_offline_message");
                                Bundle intentBundle = new Bundle();
                                intentBundle.putString("title", "Offline");
                                intentBundle.putString("message", "Device appears to be offline, playback will be limited to downloaded episodes");
                                LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
                                broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                            }
                        }
                    } else {

			/*
			Otherwise perform the refresh
			 */
                        if (Utils.readBooleanPreference("libsyn_offline_sent")) {
                            // Sent once on the first online run after an offline one; the flag is
                            // cleared so later runs stay quiet.
                            mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DEVICE_ONLINE");
                            Utils.saveBooleanPreference(false, "libsyn_offline_sent");
                        }

                        // An empty app_dest_id resource marks a catalog build; updateShow repeats
                        // the same test.
                        boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
			
			/*
			In a catalog build without a specific show to refresh, iterate through each show
			 */
                        if (isCatalog && (refreshDestId == -1)) {
                            // Catalog settings and categories are refreshed before the shows, and
                            // DB_CATEGORIES_COMPLETE goes out before any show update starts.
                            updateCategories();
                            mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_CATEGORIES_COMPLETE");
                            ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows("");
                            try {
                                // Positions before the first row so that moveToNext visits every
                                // show, including the first.
                                cursor.moveToPosition(-1);
                                while (cursor.moveToNext()) {
                                    Show show = cursor.getShow();
                                    // An exception from any show ends the loop and reaches the
                                    // catch below with destId still -1, so no show is marked
                                    // failed and the remaining shows wait for the next run.
                                    doUpdateShow(show.getDestId(), refreshType);
                                    Log.i(TAG, "updating show " + show.getTitle());
                                }
                            } finally {
                                // Closed in finally so the cursor is released even when a show
                                // update throws.
                                cursor.close();
                            }
                        } else {
                            // Recorded before the update so the catch can mark this show if
                            // fetching or parsing fails.
                            destId = refreshDestId;
                            if (destId == -1) {
                                // A non-numeric app_dest_id makes parseInt throw; the catch then
                                // sees destId -1 and does nothing.
                                destId = Integer.parseInt(getResources().getString(R.string.app_dest_id));
                            }

                            doUpdateShow(destId, refreshType);
                        }
                    }
                }
            } catch (Exception e) {
                // Any id except 0 and -1 counts as a real show; setting its item count to -1 marks
                // the failed refresh, and the completion broadcast still goes out for that show.
                if ((destId > 0) || (destId < -1)) {
                    Show failedShow = ShowManager.get().getShow(destId);
                    if (failedShow != null) {
                        failedShow.setItemCount(-1);
                        ShowManager.get().updateShow(failedShow);
                    }

                    sendUpdateCompleteBroadcast(destId);
                }
            }
        }
    }

    /**
     * Update a single show and, depending on the refresh type, its items.
     * @param destId The show's destination id
     * @param refreshType The kind of refresh requested
     * @throws Exception if the show cannot be fetched
     */
    private void doUpdateShow(long destId, int refreshType) throws Exception {
        // A fresh progress for this show and refresh type; its page, deleted flag and start time
        // are set only after updateShow has stored the show's previous cutoff in it.
        ShowParseProgress parseProgress = new ShowParseProgress(destId, refreshType);

        updateShow(destId, parseProgress);
        parseProgress.setUpdateStartTime(new Date(System.currentTimeMillis()));
        parseProgress.setProcessingDeleted(false);
        parseProgress.setPageNumber(1);

        // For types -1 and 0 the first item page always re-queues the service and returns false,
        // so completeUpdate then runs in a later continuation; other types complete here at once.
        boolean complete = doUpdateItems(parseProgress);
        if (complete) {
            completeUpdate(parseProgress);
        }

        // Cleared so that the next show in a catalog loop, or a later intent, cannot act on this
        // show by mistake.
        mShow = null;
    }

    /**
     * Once the items of the current show are updated -- process the alerts and auto-downloads.
     * @param parseProgress The progress of the current update
     */
    private void completeUpdate(ShowParseProgress parseProgress) {
        AutoDownloadManager downloadManager = new AutoDownloadManager();
        // The progress still holds the cutoff read in updateShow, that is, the time of the
        // previous completed item update, not the new cutoff saved in itemUpdateComplete.
        downloadManager.manageAutoDownloadsForShow(mShow, parseProgress.getCutoffDate());
        doUpdateAlerts(parseProgress);
        // Sent after auto-downloads and alerts, so it marks the end of the whole refresh for this
        // show.
        sendUpdateCompleteBroadcast(parseProgress.getDestId());
    }

    /**
     * Broadcast that the update of a show is complete.
     */
    private void sendUpdateCompleteBroadcast(long destId) {
        // Listeners read the finished show from the destId entry.
        Bundle intentBundle = new Bundle();
        intentBundle.putLong("destId", destId);
        intentBundle.putLong("destId", destId);
        mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE", intentBundle);
    }

    /**
     * Update the items unless the refresh type excludes them.
     * @param parseProgress The progress of the current update
     * @return true if the item update is complete
     * @throws Exception on fetch or parse errors
     */
    private boolean doUpdateItems(ShowParseProgress parseProgress) throws Exception {
        // Only type -1 (unspecified) or 0 walks the items; any other type reports the walk as
        // finished without fetching.
        if ((parseProgress.getRefreshType() == -1) || (parseProgress.getRefreshType() == 0)) {
            return updateItems(parseProgress);
        } else {
            return true;
        }
    }

    /**
     * Update the alerts if the show has alerts enabled and the refresh type includes them.
     * @param parseProgress The progress of the current update
     */
    private void doUpdateAlerts(ShowParseProgress parseProgress) {
        // Alerts are fetched for type -1 or 3, and only when the latest show record has
        // mobile_push_state "enabled".
        if (((parseProgress.getRefreshType() == -1) || (parseProgress.getRefreshType() == 3)) && (mShow.hasAlerts())) {
            updateAlerts();
        }
    }

    /**
     * Fetch the show information from the server and store it.
     * @param destId The show's destination id
     * @param parseProgress The progress of the current update
     * @throws Exception if the show cannot be fetched
     */
    private void updateShow(long destId, ShowParseProgress parseProgress) throws Exception {
        // An existing record is updated in place so that locally kept fields, such as the cutoff
        // date, survive; otherwise a new Show is made for this id.
        mShow = ShowManager.get().getShow(destId);
        if (mShow == null) {
            mShow = new Show(destId);
        }

        // The API is kept in mMobileBackend; doItemUpdate later fetches item pages through the
        // same instance.
        mMobileBackend = MobileBackend.BackendFactory(destId);
        // A failed fetch throws; onHandleIntent catches it and marks the show with item count -1.
        if (!mMobileBackend.fetchShow(String.valueOf(destId))) {
            throw new Exception("Error Fetching Show");
        }

        boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
        // A single-show build always takes the server image; a catalog build only fills in an
        // image when the show has none yet, so a stored catalog image is kept.
        if (!isCatalog || (isCatalog && Utils.empty(mShow.getUrl()))) {
            String imageUrl = mMobileBackend.getStringForKey("image_url");
            if (!Utils.empty(imageUrl)) {
                mShow.setUrl(imageUrl);
            }
        }
        if (!Utils.empty(mMobileBackend.getStringForKey("title"))) {
            mShow.setTitle(mMobileBackend.getStringForKey("title"));
        }
        mShow.setLastUpdated(new Date(System.currentTimeMillis()));
        if (!Utils.empty(mMobileBackend.getStringForKey("play_button_thumbnail"))) {
            // A non-numeric value makes parseInt throw, which aborts this show's update as a
            // failed fetch.
            mShow.setThumbnail(Integer.parseInt(mMobileBackend.getStringForKey("play_button_thumbnail")));
        }
        // These fields are copied without an emptiness check, so an empty or missing server value
        // replaces what was stored.
        mShow.setWebsite(mMobileBackend.getStringForKey("contact_website"));
        mShow.setTwitter(mMobileBackend.getStringForKey("contact_twitter"));
        mShow.setPhone(mMobileBackend.getStringForKey("contact_phone"));
        mShow.setEmail(mMobileBackend.getStringForKey("contact_email"));
        mShow.setFacebook(mMobileBackend.getStringForKey("contact_facebook"));
        mShow.setTroubleshootingUrl(mMobileBackend.getStringForKey("troubleshooting_url"));
        mShow.setArchivesState(mMobileBackend.getStringForKey("mobile_archives_state"));
        mShow.setCategoriesState(mMobileBackend.getStringForKey("mobile_categories_state"));
        mShow.setTopbarMainImageUrl(mMobileBackend.getStringForKey("topbar_main_image_url"));
        mShow.setItemsUrl(mMobileBackend.getStringForKey("items_url"));
        String backgroundUrl = mMobileBackend.getStringForKey("background_override_content_url");
        // Falls back to splash_screen_url only when background_override_content_url is empty.
        if (Utils.empty(backgroundUrl)) {
            backgroundUrl = mMobileBackend.getStringForKey("splash_screen_url");
        }
        mShow.setBgUrl(backgroundUrl);
        // The server's item count; showCountsInvalid compares it with the stored item rows.
        mShow.setItemCount(mMobileBackend.getIntForKey("item_count"));
        if (!Utils.empty(mMobileBackend.getStringForKey("show_description"))) {
            mShow.setDescription(mMobileBackend.getStringForKey("show_description"));
        }

        String pushState = mMobileBackend.getStringForKey("mobile_push_state");
        // Only the exact value "enabled" turns alerts on; any other value turns them off for this
        // show.
        if (pushState.equals("enabled")) {
            mShow.setHasAlerts(true);
        } else {
            mShow.setHasAlerts(false);
        }

        Object object = mMobileBackend.getObjectForKey("extra_content");
        // Extras are reset before parsing, so an extra the server no longer lists is dropped from
        // the show.
        clearShowExtras();
        if (object instanceof List) {
            List<Map> showExtras = (List) object;
            // Entries that are not maps, or lack a string type and URL, are skipped; a later extra
            // of the same type overwrites an earlier one.
            for (Object showExtra : showExtras) {
                if (showExtra instanceof  Map) {
                    Map mapShowExtra = (Map) showExtra;
                    Object extraType = mapShowExtra.get("content_type");
                    Object extraUrl = mapShowExtra.get("content_url");
                    Object extraTitle = mapShowExtra.get("content_title");
                    if (extraType instanceof String && extraUrl instanceof String) {
                        String extraTypeString = (String) extraType;
                        String extraUrlString = (String) extraUrl;
                        String extraTitleString = null;
                        if (extraTitle instanceof String) {
                            extraTitleString = (String) extraTitle;
                        }
                        if (extraTypeString.equals("wallpaper")) {
                            mShow.setWallpaperUrl(extraUrlString);
                            // A missing or empty title leaves the empty title set by
                            // clearShowExtras.
                            if (!Utils.empty(extraTitleString)) {
                                mShow.setWallpaperTitle(extraTitleString);
                            }
                        } else if (extraTypeString.equals("pdf")) {
                            mShow.setPdfUrl(extraUrlString);
                            if (!Utils.empty(extraTitleString)) {
                                mShow.setPdfTitle(extraTitleString);
                            }
                        } else if (extraTypeString.equals("bonus")) {
                            mShow.setBonusUrl(extraUrlString);
                            if (!Utils.empty(extraTitleString)) {
                                mShow.setBonusTitle(extraTitleString);
                            }
                        }
                    }
                }
                Log.i(TAG, "show extra is " + showExtra);
            }
        }

        if (!Utils.empty(mMobileBackend.getStringForKey("autologin_token"))) {
            // The token is passed with this show so the login state is tied to it.
            LoginFragment.updateLoginToken(mMobileBackend.getStringForKey("autologin_token"), mShow);
        }

        // Any non-empty value triggers the message; the value itself is not read.
        if (!Utils.empty(mMobileBackend.getStringForKey("force_reauthentication"))) {
            Bundle intentBundle = new Bundle();
            intentBundle.putString("title", "Reauthenticate");
            intentBundle.putString("message", "Your authentication status has changed.  Please go to settings to login.");
            LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
        }

        // The app id is used by checkRemoveLegacySDCardDir and Item.checkAlreadyDownloaded.
        mShow.setAppId(getResources().getString(R.string.app_id));
        // The cutoff is the time the last item walk for this show completed; doItemUpdate stops
        // walking at items older than it.
        parseProgress.setCutoffDate(mShow.getCutoffDate());

        try {
            // On a missing or non-numeric value parseLong throws, and the stored timeout keeps its
            // earlier value.
            long loginTimeout = Long.parseLong(mMobileBackend.getStringForKey("login_timeout"));
            Utils.saveLongPreference(loginTimeout, "libsyn_login_timeout");
        } catch (Exception e) {
            //A missing or invalid login timeout is ignored.
        }

        // Saved and announced before any item is fetched, so listeners see the show details even
        // if the item walk fails later.
        ShowManager.get().updateShow(mShow);
        Bundle intentBundle = new Bundle();
        intentBundle.putLong("destId", mShow.getDestId());
        mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", intentBundle);
    }

    /**
     * Sets every show extra to "" rather than null, so the Utils.empty checks treat them as
     * absent.
     */
    private void clearShowExtras() {
        mShow.setWallpaperUrl("");
        mShow.setWallpaperTitle("");
        mShow.setPdfUrl("");
        mShow.setPdfTitle("");
        mShow.setBonusUrl("");
        mShow.setBonusTitle("");
    }

    /**
     * Process the items.
     * @param parseProgress The progress of the current update
     * @return true if the item update is complete
     * @throws Exception on fetch or parse errors
     */
    private boolean updateItems(ShowParseProgress parseProgress) throws Exception {
        boolean updateComplete = false;

        // itemUpdateComplete runs only when the walk, including the deleted feed, has ended; a
        // page that re-queued the service leaves it for a later intent.
        if (doItemUpdate(parseProgress)) {
            updateComplete = true;
            itemUpdateComplete(parseProgress);
        }
        return updateComplete;
    }

    /**
     * Perform the actual update of the {@link Item}s.
     * @param parseProgress The progress of the current update
     * @return true if done, false if the update continues in a new service call
     * @throws Exception on fetch or parse errors
     */
    private boolean doItemUpdate(ShowParseProgress parseProgress) throws Exception {
        // A continuation whose show is no longer in the database is treated as a finished walk.
        if (mShow == null) {
            return true;
        }

        // Tracks new items on this page only; each page runs in its own service call.
        boolean newlyCreated = false;

        // The same call serves both walks; the processingDeleted flag selects the deleted-items
        // feed and the page number selects the page.
        if (mMobileBackend.fetchItems(mShow.getItemsUrl(), parseProgress.getPageNumber(), parseProgress.processingDeleted())) {
            int fetchCount = 0;
            Map episodeInfo = (Map) mMobileBackend.getObjectForArrayIndex(fetchCount);
            while (episodeInfo != null) {
                String lastUpdatedString = (String)episodeInfo.get("last_updated");
                // last_updated is read as UTC in the form yyyy-MM-dd HH:mm:ss; an unparsable value
                // throws and fails the show's update.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date lastUpdated = null;
                if (lastUpdatedString != null) {
                    lastUpdated = formatter.parse(lastUpdatedString);
                }

                Date cutoffDate = parseProgress.getCutoffDate();
                if (cutoffDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cutoffDate);
                    // Moving the cutoff back eight hours keeps recently changed items in the walk:
                    // with a cutoff of 12:00, an item updated at 05:00 is still processed and one
                    // updated at 03:00 stops it.
                    calendar.add(Calendar.HOUR, -8);
                    cutoffDate = calendar.getTime();
                }

                // An item with no last_updated, or a progress with no cutoff, never stops the
                // walk; only fetchItems returning false ends it then.
                if ((lastUpdated != null) && (cutoffDate != null) && (cutoffDate.after(lastUpdated))) {
                    if (parseProgress.processingDeleted()) {
                        // Reaching the cutoff in the deleted feed ends the whole walk; the items
                        // after it on this page are not read.
                        finalizeUpdate(parseProgress, newlyCreated);
                        return true;
                    } else {
                        // Reaching the cutoff in the normal feed switches to the deleted feed from
                        // page 1, in a new service call carrying this progress.
                        parseProgress.setProcessingDeleted(true);
                        parseProgress.setPageNumber(1);
                        Intent i = new Intent(this, BackendService.class);
                        i.putExtra(EXTRA_DESTID, mShow.getDestId());
                        i.putExtra(EXTRA_PARSE_PROGRESS, parseProgress);
                        startService(i);
                        return false;
                    }
                }

                // In the deleted walk updateItem only removes records and returns false, so
                // newlyCreated stays false there.
                if (updateItem(mMobileBackend, fetchCount, parseProgress)) {
                    newlyCreated = true;
                }
                parseProgress.setEpisodeCount(parseProgress.getEpisodeCount() + 1);
                fetchCount++;
                episodeInfo = (Map) mMobileBackend.getObjectForArrayIndex(fetchCount);
            }

            // New items are announced page by page rather than only at the end.
            if (newlyCreated) {
                mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_NEW_ADDED");
            }
            // The whole page was newer than the cutoff, so the next page is queued; older items
            // may still follow.
            parseProgress.setPageNumber(parseProgress.getPageNumber() + 1);
            Intent i = new Intent(this, BackendService.class);
            i.putExtra(EXTRA_DESTID, mShow.getDestId());
            i.putExtra(EXTRA_PARSE_PROGRESS, parseProgress);
            startService(i);
            return false;
        } else {
            // When fetchItems returns false, the normal walk switches to the deleted feed and the
            // deleted walk ends.
            if (parseProgress.processingDeleted()) {
                finalizeUpdate(parseProgress, newlyCreated);
                return true;
            } else {
                parseProgress.setProcessingDeleted(true);
                parseProgress.setPageNumber(1);
                Intent i = new Intent(this, BackendService.class);
                i.putExtra(EXTRA_DESTID, mShow.getDestId());
                i.putExtra(EXTRA_PARSE_PROGRESS, parseProgress);
                startService(i);
                return false;
            }
        }
    }

    /**
     * Remove the legacy SD card directory and announce newly added items.
     * @param parseProgress The progress of the current update
     * @param newlyCreated Whether new items were created
     */
    private void finalizeUpdate(ShowParseProgress parseProgress, boolean newlyCreated) {
        // Only reached when the deleted walk ends; updateItems then also runs itemUpdateComplete,
        // which calls checkRemoveLegacySDCardDir again.
        checkRemoveLegacySDCardDir();
        if (newlyCreated) {
            mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_NEW_ADDED");
        }
    }

    /**
     * True when the item_count saved from the server differs from the number of item rows stored
     * for this show.
     */
    private boolean showCountsInvalid() {
        int itemCount = mShow.getItemCount();
        int dbItemCount = ItemManager.get().getItemCount(mShow.getDestId());
        return itemCount != dbItemCount;
    }

    /**
     * Each show has a data record that stores meta information about the number of {@link Item}s and the audio, video,
     * pdf and text types available on that episode set.
     *
     * Smartly updating those flags so that the UI doesn't show "false" availability.
     *
     * @param parseProgress The progress of the current update
     */
    private void itemUpdateComplete(ShowParseProgress parseProgress) {
        Log.i(TAG, "Episode Loading Done");

        // The flags are recomputed from the stored items because the parsing steps only ever set
        // them to true; a show whose last video item was removed loses its video flag here.
        if (ItemManager.get().getItemCountForFileClass(mShow.getDestId(), "audio") > 0) {
            mShow.setHasAudio(true);
        } else {
            mShow.setHasAudio(false);
        }
        if (ItemManager.get().getItemCountForFileClass(mShow.getDestId(), "video") > 0) {
            mShow.setHasVideo(true);
        } else {
            mShow.setHasVideo(false);
        }
        if (ItemManager.get().getItemCountForFileClass(mShow.getDestId(), "pdf") > 0) {
            mShow.setHasPdf(true);
        } else {
            mShow.setHasPdf(false);
        }
        // Items with an empty file class count as text items.
        if (ItemManager.get().getItemCountForFileClass(mShow.getDestId(), "") > 0) {
            mShow.setHasText(true);
        } else {
            mShow.setHasText(false);
        }
        if (ItemManager.get().getItemCountForPremium(mShow.getDestId()) > 0) {
            mShow.setHasPremium(true);
        } else {
            mShow.setHasPremium(false);
        }

        if (ItemManager.get().getItemCountForBonus(mShow.getDestId()) > 0) {
            mShow.setHasBonus(true);
        } else {
            mShow.setHasBonus(false);
        }

        // The completion time becomes the next refresh's cutoff, read in updateShow and moved back
        // eight hours in doItemUpdate.
        mShow.setCutoffDate(new Date(System.currentTimeMillis()));
        ShowManager.get().updateShow(mShow);

        checkRemoveLegacySDCardDir();

        Bundle intentBundle = new Bundle();
        intentBundle.putLong("destId", mShow.getDestId());
        mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", intentBundle);
    }

    /**
     * Create, update or remove the {@link Item} record at the given index.
     * @param backend The API holding the fetched items
     * @param index The index of the item in the fetched page
     * @param parseProgress The progress of the current update
     * @return true if a new item was created
     */
    private boolean updateItem(MobileBackend backend, int index, ShowParseProgress parseProgress) {
        // The server's item id is also the local record key, so a repeated id updates the same
        // record.
        int itemId = backend.getIntForKeyAtIndex("item_id", index);
        boolean newlyCreatedItem = false;

        Item item = ItemManager.get().getItem(itemId);
        boolean primaryContentIssue = backend.getBooleanForKeyAtIndex("primary_content_issue", index);
        // Items flagged with a content issue, and every item from the deleted feed, have their
        // local record removed and are never saved.
        if (primaryContentIssue || parseProgress.processingDeleted()) {
            if (item != null) {
                ItemManager.get().removeItem(itemId);
            }
            return false;
        }

        if (item == null) {
            item = new Item(itemId);
            newlyCreatedItem = true;
        }
        // Reset per item; the role, extras and premium steps set it when they save the show, and
        // it triggers a single DB_SHOW_UPDATED after the item is saved.
        mShowUpdatedByItem = false;

        item.setDestId(mShow.getDestId());
        item.setTitle(backend.getStringForKeyAtIndex("item_title", index));

        String body = backend.getStringForKeyAtIndex("item_body", index);
        // Html.fromHtml drops raw newlines, so they are swapped for a marker and restored
        // afterwards; "a\nb" becomes "a@___@b", survives the conversion and returns to "a\nb".
        body = body.replaceAll("\n", "@___@");
        try {
            body = Html.fromHtml(body).toString();
        } catch (Exception e) {
            //Keep the unconverted body.
        }
        body = body.replaceAll("@___@", "\n");
        item.setBody(body);

        String itemRelease = backend.getStringForKeyAtIndex("release_date", index);
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The release date is parsed as UTC in the form yyyy-MM-dd HH:mm:ss and shown as a
            // weekday, month, day and year.
            Date parsedDate = formatter.parse(itemRelease);

            SimpleDateFormat displayFormatter = new SimpleDateFormat("EEEE, MMM d yyyy");
            displayFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedDate = displayFormatter.format(parsedDate);
            Date itemTimestamp = new Date(parsedDate.getTime());
            item.setTimeStamp(itemTimestamp);
            // Only new items get sort dates, so re-fetching an item does not move it in lists
            // sorted by those dates.
            if (newlyCreatedItem) {
                item.setSortDate(itemTimestamp);
                item.setStarSortDate(itemTimestamp);
                // New items are marked new only when the progress carries a non-null, non-zero
                // cutoff, meaning an earlier walk for this show has completed.
                if ((parseProgress.getCutoffDate() != null) && (parseProgress.getCutoffDate().getTime() != 0)) {
                    item.setIsNew(true);
                }
            }
            // If parsing throws, the item keeps the raw release string and its earlier timestamp.
            if (!Utils.empty(formattedDate)) {
                itemRelease = formattedDate;
            }
        } catch (Exception e) {
            //Keep the release date as received.
        }
        item.setReleased(itemRelease);
        item.setBgImage(backend.getStringForKeyAtIndex("bg_image_content_url", index));
        item.setThumb(backend.getStringForKeyAtIndex("image_url", index));
        item.setBodyDirty(backend.getStringForKeyAtIndex("item_body_full", index));
        item.setPermalink(backend.getStringForKeyAtIndex("permalink_url", index));
        item.setCommentUrl(backend.getStringForKeyAtIndex("comment_url", index));

        updateItemRoleValues(item, backend.getObjectForKeyAtIndex("roles", index), parseProgress);
        updateItemExtras(item, backend.getObjectForKeyAtIndex("extra_content", index), parseProgress);
        // The category step comes after the role and extras steps but before the item is saved, so
        // the pruning inside it does not yet count this item.
        updateItemCategories(item, backend.getObjectForKeyAtIndex("item_category_name", index));

        item.checkAlreadyDownloaded(mShow.getAppId());

        item.setLockable(backend.getNumberBooleanForKeyAtIndex("is_lockable", index));
        // The progress flag limits the premium show update to once per progress object; items that
        // are not lockable never clear it here.
        if (!parseProgress.showHasPremium() && item.isLockable()) {
            parseProgress.setShowHasPremium(true);
            mShow.setHasPremium(true);
            ShowManager.get().updateShow(mShow);
            mShowUpdatedByItem = true;
        }

        // Stamped with the local time of this save, not with the server's last_updated.
        item.setUpdateTimestamp(new Date(System.currentTimeMillis()));

        ItemManager.get().updateItem(item);
        if (mShowUpdatedByItem) {
            Bundle intentBundle = new Bundle();
            intentBundle.putLong("destId", mShow.getDestId());
            mBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", intentBundle);
        }

        return newlyCreatedItem;
    }

    private void updateItemCategories(Item item, Object name) {
        try {
            // A null or non-string name throws here, and the catch leaves the item's category id
            // unchanged.
            String categoryName = ((String) name).trim();

            long categoryId;
            ItemCategoryDatabase.ItemCategoryCursor cursor;
            // An empty or blank name gives category id 0.
            if (categoryName.length() == 0) {
                categoryId = 0;
            } else {
                // Looks the name up and creates a category when none is found, using the id
                // returned by updateItemCategory.
                cursor = ItemCategoryManager.get().queryItemCategoryByName(categoryName);
                cursor.moveToPosition(0);
                ItemCategory itemCategory = cursor.getCategory();
                if (itemCategory != null) {
                    categoryId = itemCategory.getId();
                } else {
                    ItemCategory newCategory = new ItemCategory(0);
                    newCategory.setName(categoryName);
                    categoryId = ItemCategoryManager.get().updateItemCategory(newCategory);
                }
                cursor.close();
            }
            item.setItemCategoryId(categoryId);

            // Removes every other item category that has no episodes; the category just chosen is
            // kept even though this item is not saved yet.
            cursor = ItemCategoryManager.get().queryItemCategories();
            cursor.moveToPosition(-1);
            while(cursor.moveToNext()) {
                ItemCategory itemCategory = cursor.getCategory();
                int episodeCount = ItemManager.get().getItemCategoryCount(itemCategory.getId());
                if ((itemCategory.getId() != categoryId) && (episodeCount == 0)) {
                    ItemCategoryManager.get().removeItemCategory(itemCategory.getId());
                }
            }
            cursor.close();

        } catch (Exception e) {
            //Category errors leave the item unchanged.
        }
    }

    /**
     * Picks a main and a low-quality media role from the item's roles list; a value that is not a
     * list returns early and leaves the item's media fields unchanged.
     */
    private void updateItemRoleValues(Item item, Object object, ShowParseProgress parseProgress) {
        Role mainRole = new Role();
        Role lowRole = new Role();
        // worstCase is overwritten on every pass, so after the loop it holds the last role in the
        // list, whatever its quality.
        Role worstCase = new Role();

        if (object instanceof List) {
            List<Map> episodeRoles = (List<Map>) object;
            for (Map episodeRole : episodeRoles) {
                String tag = (String) episodeRole.get("role_tag");
                String url = (String) episodeRole.get("content_url");
                worstCase.setUrl(url);
                if (episodeRole.get("duration") != null) {
                    //The duration arrives as a Double
                    worstCase.setDurationSeconds(((Double) episodeRole.get("duration")).intValue());
                }
                worstCase.setFileSize(((Double)episodeRole.get("file_size")).intValue());
                worstCase.setFileClass((String) episodeRole.get("file_class"));
                worstCase.determineRoleQuality(tag);

                Role curRole = new Role();
                curRole.determineRoleQuality(tag);
                curRole.setUrl(url);
                if (episodeRole.get("duration") != null) {
                    //The duration arrives as a Double
                    curRole.setDurationSeconds(((Double) episodeRole.get("duration")).intValue());
                }
                curRole.setFileSize(((Double)episodeRole.get("file_size")).intValue());
                curRole.setFileClass((String) episodeRole.get("file_class"));

                // A role whose quality equals the current main or low role is skipped, so the
                // first role of each quality is kept.
                if (!curRole.isEqual(mainRole) && !curRole.isEqual(lowRole)) {
                    // A better role becomes the main role and the old main becomes the low role;
                    // e.g. tags low, high, med give main LOW/low NONE, then main HIGH/low LOW,
                    // then low MED.
                    if (curRole.isGreater(mainRole)) {
                        Role tmp = mainRole;
                        mainRole = curRole;
                        lowRole = tmp;
                        continue;
                    } else if (curRole.isGreater(lowRole)) {
                        lowRole = curRole;
                    }

                    if (tag.equals("PDF")) {
                        mainRole = curRole;
                        lowRole = curRole;
                    }
                }
            }
        } else {
            return;
        }

        // A list whose roles were all skipped, such as a single untagged role of quality NONE,
        // falls back to the last role for whichever slot is still empty.
        if (!Utils.empty(worstCase.getUrl())) {
            if (Utils.empty(mainRole.getUrl())) {
                mainRole = worstCase;
            }
            if (Utils.empty(lowRole.getUrl())) {
                lowRole = worstCase;
            }
        }

        // The main role gives the item's primary URL, class, duration and size, and the low role
        // gives the alternate set.
        item.setUrl(mainRole.getUrl());
        item.setFileClass(mainRole.getFileClass());
        item.setDuration(mainRole.getDurationSeconds());
        item.setFileSize(mainRole.getFileSize());
        item.setLowUrl(lowRole.getUrl());
        item.setLowFileClass(lowRole.getFileClass());
        item.setLowDuration(lowRole.getDurationSeconds());
        item.setLowFileSize(lowRole.getFileSize());

        // The main role's file class sets each show flag at most once per progress;
        // itemUpdateComplete later recomputes all of them from the database.
        if (!parseProgress.showHasAudio() && (mainRole.getFileClass().equals("audio"))) {
            parseProgress.setShowHasAudio(true);
            mShow.setHasAudio(true);
            ShowManager.get().updateShow(mShow);
            mShowUpdatedByItem = true;
        }
        if (!parseProgress.showHasVideo() && (mainRole.getFileClass().equals("video"))) {
            parseProgress.setShowHasVideo(true);
            mShow.setHasVideo(true);
            ShowManager.get().updateShow(mShow);
            mShowUpdatedByItem = true;
        }
        if (!parseProgress.showHasPdf() && (mainRole.getFileClass().equals("pdf"))) {
            parseProgress.setShowHasPdf(true);
            mShow.setHasPdf(true);
            ShowManager.get().updateShow(mShow);
            mShowUpdatedByItem = true;
        }
        if (!parseProgress.showHasText() && (Utils.empty(mainRole.getFileClass()))) {
            parseProgress.setShowHasText(true);
            mShow.setHasText(true);
            ShowManager.get().updateShow(mShow);
            mShowUpdatedByItem = true;
        }
    }

    /**
     * Copies wallpaper, pdf and bonus extras onto the item; entries with no type, an unknown type
     * or an empty URL are ignored.
     */
    private void updateItemExtras(Item item, Object object, ShowParseProgress parseProgress) {
        if (object instanceof List) {
            List<Map> episodeExtras = (List<Map>) object;
            for (Map episodeExtra : episodeExtras) {
                String type = (String) episodeExtra.get("content_type");
                String url = (String) episodeExtra.get("content_url");
                String fileClass = (String) episodeExtra.get("file_class");
                String contentTitle = (String) episodeExtra.get("content_title");

                if (type != null) {
                    if (type.equals("wallpaper")) {
                        if (!Utils.empty(url)) {
                            item.setWallpaper(url);
                            // All three extra types write the same bonus file class, so the last
                            // matching extra in the list decides it.
                            item.setBonusFileClass(fileClass);
                            item.setBonusWallpaperTitle(contentTitle);
                            // The first bonus-type extra in the walk sets the show's bonus flag
                            // and saves the show once.
                            if (!parseProgress.showHasBonus()) {
                                parseProgress.setShowHasBonus(true);
                                mShow.setHasBonus(true);
                                ShowManager.get().updateShow(mShow);
                                mShowUpdatedByItem = true;
                            }
                        }

                    } else if (type.equals("pdf")) {
                        if (!Utils.empty(url)) {
                            item.setPdf(url);
                            item.setBonusFileClass(fileClass);
                            item.setBonusPdfTitle(contentTitle);
                            if (!parseProgress.showHasBonus()) {
                                parseProgress.setShowHasBonus(true);
                                mShow.setHasBonus(true);
                                ShowManager.get().updateShow(mShow);
                                mShowUpdatedByItem = true;
                            }
                        }
                    } else if (type.equals("bonus")) {
                        if (!Utils.empty(url)) {
                            item.setBonus(url);
                            item.setBonusFileClass(fileClass);
                            item.setBonusTitle(contentTitle);
                            if (!parseProgress.showHasBonus()) {
                                parseProgress.setShowHasBonus(true);
                                mShow.setHasBonus(true);
                                ShowManager.get().updateShow(mShow);
                                mShowUpdatedByItem = true;
                            }
                        }
                    }
                }
            }
        }
    }

    private void checkRemoveLegacySDCardDir() {
        // Removes the directory named after the app id at the root of external storage, if it
        // exists.
        File SDCardDir = new File(Environment.getExternalStorageDirectory() + "/" +  mShow.getAppId());
        if (SDCardDir.exists()) {
            SDCardDir.delete();
        }
    }

    /**
     * Fetches alerts page by page and stores new ones; a local notification is raised for the
     * first new alert only when some fetched alert was already stored.
     */
    private void updateAlerts() {
        int alertCount = 0;
        MobileBackend backend = new MobileBackend();
        Alert newestAlert = null;
        // initialUpdate stays true only while every fetched alert is new, as on an empty alert
        // store, so such a first fill raises no notification.
        boolean initialUpdate = true;

        // alertCount is both the running total and the offset of the next page of 25; the loop
        // ends when fetchAlerts returns false.
        while (backend.fetchAlerts(Long.toString(mShow.getDestId()), alertCount, EPISODE_REQUEST_SIZE)) {
            int fetchCount = 0;
            Map alertInfo = (Map) backend.getObjectForArrayIndex(fetchCount);

            while (alertInfo != null) {
                Alert createdAlert = updateAlert(backend, fetchCount);
                if (createdAlert == null) {
                    initialUpdate = false;
                }
                // Keeps the first new alert in server order; e.g. alerts [A new, B stored] give
                // newestAlert A and initialUpdate false, so A is notified.
                if (newestAlert == null) {
                    if (createdAlert != null) {
                        newestAlert = createdAlert;
                    }
                }
                alertCount++;
                fetchCount++;
                alertInfo = (Map) backend.getObjectForArrayIndex(fetchCount);
            }
        }

        if ((newestAlert != null) && !initialUpdate) {
            // A local notification is built only when no push registration token is stored.
            if (Utils.empty(SNSManager.getRegistrationToken())) {
                AlertNotificationHelper alertHelper = new AlertNotificationHelper();
                alertHelper.createNotification(newestAlert);
            }
        }
    }

    /**
     * Returns the alert only when it was newly stored; an id already in the database returns null
     * and is left unchanged.
     */
    private Alert updateAlert(MobileBackend backend, int index) {
        int alertId = backend.getIntForKeyAtIndex("notification_id", index);
        Log.i(TAG, "Alert " + backend.getStringForKeyAtIndex("notification_message", index));
        Alert newAlert = null;

        /*
        Existing alerts are left unchanged; only new ones are stored.
         */
        Alert alert = AlertsManager.get().getAlert(alertId);
        if (alert == null) {
            alert = new Alert(alertId);
            newAlert = alert;
            alert.setDestId(mShow.getDestId());

            String alertRelease = backend.getStringForKeyAtIndex("last_updated", index);
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The time is parsed as UTC; on failure the raw string is kept as the release text
                // and no timestamps are set.
                Date parsedDate = formatter.parse(alertRelease);

                SimpleDateFormat displayFormatter = new SimpleDateFormat("EEEE, MMM d yyyy");
                displayFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedDate = displayFormatter.format(parsedDate);
                Date itemTimestamp = new Date(parsedDate.getTime());
                alert.setTimeStamp(itemTimestamp);
                if (!Utils.empty(formattedDate)) {
                    alertRelease = formattedDate;
                }
                alert.setUpdateTimestamp(new Date(System.currentTimeMillis()));
            } catch (Exception e) {
                //Keep the release date as received.
            }

            alert.setReleased(alertRelease);
            alert.setTitle(backend.getStringForKeyAtIndex("notification_message", index));
            alert.setUrl(backend.getStringForKeyAtIndex("notification_url", index));
            alert.setItemId(backend.getIntForKeyAtIndex("item_id", index));
            AlertsManager.get().updateAlert(alert);
        }
        return newAlert;
    }

    private void updateCategories() {
        // Taken before parsing, so every category refreshed in this pass has a newer timestamp and
        // the rest can be removed.
        Date updateStartTime = new Date(System.currentTimeMillis());
        catalogInit();
        // When catalogInit fails, mCategoriesEnabled keeps its earlier value (false on a new
        // service instance) and the categories are not touched.
        if (mCategoriesEnabled) {
            parseCategories();

            /*
            Do the categories cleanup.
            */
            removeUnupdatedCategories(updateStartTime);
        }
    }

    /**
     * Fetches the catalog settings into the single Application record, creating it if missing; a
     * failed fetch only broadcasts an error message and changes nothing.
     */
    private void catalogInit() {
        MobileBackend backend = new MobileBackend();
        if (!backend.fetchCatalog(getResources().getString(R.string.app_catalog_id))) {
            Bundle intentBundle = new Bundle();
            intentBundle.putString("title", "Catalog Init Error");
            intentBundle.putString("message", "Unable to initialize catalog");
            LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
        } else {
            // Zero disables categories, and any other number enables them.
            int categoriesEnabled = backend.getIntForKey("enable_categories");
            if (categoriesEnabled == 0) {
                mCategoriesEnabled = false;
            } else {
                mCategoriesEnabled = true;
            }

            Application app = ApplicationManager.get().getApplication();
            if (app == null) {
                app = new Application();
            }

            app.setEnableCategories(mCategoriesEnabled);
            app.setTwitter(backend.getStringForKey("twitter"));
            app.setFacebook(backend.getStringForKey("facebook"));
            app.setEmail(backend.getStringForKey("contact_email"));
            app.setPhone(backend.getStringForKey("phone_number"));
            app.setWebsite(backend.getStringForKey("web_site_url"));
            String pushState = backend.getStringForKey("mobile_push_state");
            if (pushState.equals("enabled")) {
                app.setHasAlerts(true);
            } else {
                app.setHasAlerts(false);
            }
            app.setShowSort(backend.getStringForKey("mobile_shows_sort"));
            String troubleshootingUrl = backend.getStringForKey("troubleshooting_url");
            // An empty troubleshooting URL falls back to the base mobile URL from resources plus
            // "troubleshooting/".
            if (Utils.empty(troubleshootingUrl)) {
                String baseUrl = getResources().getString(R.string.libsyn_mobile_base_url);
                troubleshootingUrl = baseUrl + "troubleshooting/";
            }
            app.setTroubleshootingUrl(troubleshootingUrl);
            app.setTitle(LibsynApp.getContext().getResources().getString(R.string.app_name));
            app.setBgUrl(backend.getStringForKey("launch_background_image_url"));
            app.setTopbarMainImageUrl(backend.getStringForKey("topbar_main_image_url"));
            if (!Utils.empty(backend.getStringForKey("autologin_token"))) {
                // The catalog login token is applied with a null show because it is not tied to
                // any single show.
                LoginFragment.updateLoginToken(backend.getStringForKey("autologin_token"), null);
            }
            app.setCategoriesState(backend.getStringForKey("mobile_categories_state"));
            try {
                long loginTimeout = Long.parseLong(backend.getStringForKey("login_timeout"));
                Utils.saveLongPreference(loginTimeout, "libsyn_login_timeout");
            } catch (Exception e) {
                //A missing or invalid login timeout is ignored.
            }
            ApplicationManager.get().updateApplication(app);
        }
    }

    private void parseCategories() {
        MobileBackend backend = new MobileBackend();
        if (!backend.fetchCategories(getResources().getString(R.string.app_catalog_id))) {
            Bundle intentBundle = new Bundle();
            intentBundle.putString("title", "Category Error");
            intentBundle.putString("message", "Unable to get list of categories");
            LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
        } else {
            int categoryCount = 0;
            Map categoryInfo = (Map) backend.getObjectForArrayIndex(categoryCount);

            // Reads entries by index until getObjectForArrayIndex returns null, updating one
            // category per entry.
            while (categoryInfo != null) {
                updateCategory(backend, categoryCount);
                categoryCount++;
                categoryInfo = (Map) backend.getObjectForArrayIndex(categoryCount);
            }
        }
    }

    private void updateCategory(MobileBackend backend, int index) {
        int categoryId = backend.getIntForKeyAtIndex("category_id", index);
        Category category = CategoryManager.get().getCategory(categoryId);
        if (category == null) {
            category = new Category(categoryId);
        }

        // A read that throws keeps the values already set, and the category is still saved; if it
        // fails before setTimeStamp, the timestamp keeps its earlier value and
        // removeUnupdatedCategories may remove the category.
        try {
            category.setName(backend.getStringForKeyAtIndex("category_name", index));
            category.setCount(backend.getIntForKeyAtIndex("destination_count", index));
            category.setImageUrl(backend.getStringForKeyAtIndex("category_image_url", index));
            category.setTimeStamp(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
            //The category is stored with whatever values were read.
        }

        CategoryManager.get().updateCategory(category);
    }

    private void removeUnupdatedCategories(Date updateStartTime) {
        // Queries the categories that were not updated since updateStartTime and removes each one
        // by its catalog id.
        CategoryDatabase.CategoryCursor cursor = CategoryManager.get().queryUnupdatedCategories(updateStartTime);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Category category = cursor.getCategory();
            CategoryManager.get().removeCategory(category.getCatId());
        }
        cursor.close();
    }

    /**
     * The declaration order sets the ordinals that isGreater compares, NONE < LOW < MED < HIGH <
     * PDF, so reordering changes which roles are picked.
     */
    private enum RoleQuality {NONE, LOW, MED, HIGH, PDF}

    /**
     * One media rendition of an episode; the empty string and zero defaults let an unfilled role
     * pass the Utils.empty checks in updateItemRoleValues.
     */
    private class Role {

        private RoleQuality quality;
        private String url = "";
        private int durationSeconds = 0;
        private int fileSize = 0;
        private String fileClass = "";

        public Role() {
            quality = RoleQuality.NONE;
        }

        /**
         * Maps the server role tag to a quality by exact, case-sensitive match; a null or unknown
         * tag gives NONE.
         */
        public void determineRoleQuality(String tag) {
            if (tag == null) {
                setRoleQuality(RoleQuality.NONE);
                return;
            }

            if (tag.equals("mobile_high") || tag.equals("mobile_audio_high") || tag.equals("high_quality")) {
                setRoleQuality(RoleQuality.HIGH);
                setRoleQuality(RoleQuality.HIGH);
            } else if (tag.equals("mobile_med") || tag.equals("mobile_audio_medium") || tag.equals("medium_quality")) {
                setRoleQuality(RoleQuality.MED);
            } else if (tag.equals("mobile_low") || tag.equals("mobile_audio_low") || tag.equals("low_quality")) {
                setRoleQuality(RoleQuality.LOW);
            } else if (tag.equals("PDF")) {
                setRoleQuality(RoleQuality.PDF);
            } else {
                setRoleQuality(RoleQuality.NONE);
            }
        }

        /**
         * Compares enum ordinals; roles of equal quality are neither greater nor smaller.
         */
        public Boolean isGreater(Role compareRole) {
            return quality.ordinal() > compareRole.getQuality().ordinal();
        }

        public Boolean isEqual(Role compareRole) {
            return quality.ordinal() == compareRole.getQuality().ordinal();
        }

        public void setRoleQuality(RoleQuality theQuality) {
            quality = theQuality;
        }

        public void setUrl(String theUrl) {
            url = theUrl;
        }

        public void setDurationSeconds(int theDurationSeconds) {
            durationSeconds = theDurationSeconds;
        }

        public void setFileSize(int theFileSize) {
            fileSize = theFileSize;
        }

        public void setFileClass(String theFileClass) {
            fileClass = theFileClass;
        }

        public RoleQuality getQuality() {
            return quality;
        }

        public String getUrl() {
            return url;
        }

        public int getDurationSeconds() {
            return durationSeconds;
        }

        public int getFileSize() {
            return fileSize;
        }

        public String getFileClass() {
            return fileClass;
        }
    }
}
