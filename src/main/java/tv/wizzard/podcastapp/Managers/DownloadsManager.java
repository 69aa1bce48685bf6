/*
 * Tracks episode downloads queued with Android's DownloadManager and mirrors each one in an app
 * database record keyed by the system download id, holding the episode id and a content type
 * (primary, bonus or wallpaper). toggleDownloads is the UI entry point: it deletes, cancels or
 * starts downloads for an item, and startDownloads queues up to three requests through
 * startDownload, which resolves a redirect on a background thread before enqueueing and saving the
 * record. While any ProgressListener is registered, a periodic handler polls every record's system
 * status and reports primary-content progress. downloadCompleted later removes the record and
 * either stores the file path on the item or posts an error, and item changes are announced by
 * broadcast.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.DB.Downloads;
import tv.wizzard.podcastapp.DB.DownloadsDatabase;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.SettingsFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;
import tv.wizzard.podcastapp.Utils.Utils;

public class DownloadsManager {

    /**
     * Content types stored in each Downloads record; only PRIMARY_CONTENT updates the item's
     * downloaded path and is reported to progress listeners.
     */
    final private static int PRIMARY_CONTENT = 1;
    final private static int BONUS_CONTENT = 2;
    final private static int BONUS_WALLPAPER = 3;

    final private static String TAG = "DownloadsManager";

    /**
     * Status codes returned by startDownloads; ERROR_NONE only means the requests were handed off,
     * since the actual queueing happens asynchronously.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_SDCARD = -1;
    public static final int ERROR_BAD_URL = -2;

    /**
     * Shared with mPeriodicHandler: the handler exists only while this list is non-empty, being
     * created by the first registration and stopped by the last removal.
     */
    private List<ProgressListener> registeredListeners = new ArrayList<>();
    private PeriodicHandler mPeriodicHandler;

    /**
     * toggleDownloads and doDownloadItem pass false only when startDownloads returned ERROR_NONE;
     * every other outcome that reaches the callback passes true.
     */
    public interface DownloadToggleCallback {
         void downloadToggled(boolean downloading);
    }


    /**
     * Auto-download is switched off and saved first, whatever the branch. A downloaded item asks
     * for delete confirmation; otherwise cancelDownloads is tried, which itself cancels and
     * deletes anything in progress, and only when nothing was cancelled is a new download started.
     */
    public void toggleDownloads(final Context context, boolean downloaded, final Item item, final DownloadsManager.DownloadToggleCallback callback) {
        item.setAutoDownload(false);
        ItemManager.get().updateItem(item);
        if (downloaded) {
            new AlertDialog.Builder(context)
                    .setTitle("Delete")
                    .setMessage("Are you sure you want to delete downloaded episode \"" + item.getTitle() + "\"?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DownloadsManager.get().deleteDownloads(item);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
            // show() does not wait for an answer, so the callback runs with true as soon as the
            // dialog appears.
            if (callback != null) {
                callback.downloadToggled(true);
            }

        } else if (get().cancelDownloads(item)) {
            new AlertDialog.Builder(context)
                    .setTitle("Download Cancelled")
                    .setMessage("Download Cancelled for \"" + item.getTitle() + "\"")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
            if (callback != null) {
                callback.downloadToggled(true);
            }
        } else {
            // An empty app_dest_id string resource selects the catalog path, where the episode's
            // show is checked before downloading; otherwise the download starts at once.
            final boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
            if (isCatalog) {
                final Show show = ShowManager.get().getShow(item.getDestId());
                // A negative install position takes the confirm path: YES installs the show and
                // then queues the download, while NO leaves the callback uncalled.
                if (show.getInstallPosition() >= 0) {
                    doDownloadItem(context, item, callback);
                } else {

                    new AlertDialog.Builder(context)
                            .setTitle("Add to My Shows")
                            .setMessage("Downloading this episode will add \"" + show.getTitle() + "\" to My Shows\n\nDo you still want to continue?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    show.installShow(context);
                                    doDownloadItem(context, item, callback);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                }
            } else {
                doDownloadItem(context, item, callback);
            }
        }
    }

    /**
     * Maps the startDownloads status to a dialog; only the two error codes show one, and nothing
     * is called back when callback is null.
     */
    private void doDownloadItem (final Context context, final Item item, final DownloadsManager.DownloadToggleCallback callback) {
        int status = get().startDownloads(item);
        if (status == DownloadsManager.ERROR_NO_SDCARD) {
            new AlertDialog.Builder(context)
                    .setTitle("No External Storage")
                    .setMessage("Unable to download.  No external Storage on device")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
            if (callback != null) {
                callback.downloadToggled(true);
            }
        } else if (status == DownloadsManager.ERROR_BAD_URL) {
            new AlertDialog.Builder(context)
                    .setTitle("Unable to Download")
                    .setMessage("Unable to download at this time, Please try again later.")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
            if (callback != null) {
                callback.downloadToggled(true);
            }
        } else if (callback != null) {
            callback.downloadToggled(false);
        }
    }




    /**
     * Called on each poll for every in-flight primary download; totalBytes comes from
     * DownloadManager and can be -1 until the size is known.
     */
    public interface ProgressListener {
        void onProgressReceived(long itemId, long bytesSoFar, long totalBytes);
    }

    private static DownloadsManager sDownloadsManager;

    private DownloadsManager() { }

    /**
     * Duplicate registrations are ignored. The first listener starts polling updateProgress with
     * an interval of 500 passed to PeriodicHandler.
     */
    public void registerProgressListener(ProgressListener listener) {
        if (!registeredListeners.contains(listener)) {
            if (registeredListeners.size() == 0) {
                mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
                    @Override
                    public void onPeriodicUpdate() {
                        updateProgress();
                    }
                });
                mPeriodicHandler.startUpdates(500);
          }
            registeredListeners.add(listener);
        }
    }

    /**
     * Removing the last listener stops and drops the handler, so no polling, progress or error
     * broadcast happens while no listener is attached.
     */
    public void unregisterProgressListener(ProgressListener listener) {
        registeredListeners.remove(listener);
        if (registeredListeners.size() == 0 && mPeriodicHandler != null) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
    }

    public static DownloadsManager get() {
        if (sDownloadsManager == null)
            sDownloadsManager = new DownloadsManager();
        return sDownloadsManager;
    }

    /**
     * For each app record, queries the system DownloadManager by its stored id; records with no
     * system row are logged and skipped. A failed download is posted as an error and its record
     * removed, yet its progress is still sent to listeners on this pass. Any exception ends the
     * pass silently, leaving unvisited records for the next poll.
     */
    private void updateProgress() {
        try {
            DownloadsDatabase.DownloadsCursor cursor = PodcastAppDatabaseHelper.get().queryAllDownloads();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Downloads download = cursor.getDownloads();
                DownloadManager downloads = (DownloadManager) LibsynApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(download.getDownloadsId());

                Cursor downloadsCursor = downloads.query(query);

                if (!downloadsCursor.moveToFirst()) {
                    Log.e(TAG, "Empty row");
                    downloadsCursor.close();
                    continue;
                }
                int status = downloadsCursor.getInt(downloadsCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_FAILED) {
                    postDownloadError(downloadsCursor, download.getDownloadsId());
                }
                long bytesSoFar = downloadsCursor.getLong(downloadsCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long totalBytes = downloadsCursor.getLong(downloadsCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                for (final ProgressListener progressListener : registeredListeners) {
                    // Bonus and wallpaper downloads are polled for failures but never reported as
                    // progress.
                    if (download.getType() == PRIMARY_CONTENT)
                        progressListener.onProgressReceived(download.getItemId(), bytesSoFar, totalBytes);
                }
                downloadsCursor.close();
            }
            cursor.close();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing unless a listener is registered, so without one the error is not broadcast and
     * the record is not removed here. Otherwise the system row's title goes into a SYSTEM_MESSAGE
     * broadcast and the app record is deleted, which ends isDownloading for a primary download.
     */
    private void postDownloadError(Cursor downloadsCursor, long downloadsId) {
        if (registeredListeners.size() != 0) {
            String title = downloadsCursor.getString(downloadsCursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
            String message = "Error Downloading \"" + title + "\"";
            Bundle intentBundle = new Bundle();
            intentBundle.putString("title", "Download Error");
            intentBundle.putString("message", message);
            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
            removeDownloads(downloadsId);
        }
    }

    /**
     * An empty downloadString marks the item as not downloaded and a path marks it downloaded.
     * Only primary content touches the item, and the change is broadcast with its id.
     */
    private void dbSetDownloaded(int type, long itemId, String downloadString) {
        if (type == PRIMARY_CONTENT) {
            Item item = ItemManager.get().getItem(itemId);
            item.setDownloaded(downloadString);
            ItemManager.get().updateItem(item);
            Bundle intentBundle = new Bundle();
            intentBundle.putLong("itemId", item.getItemId());
            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", intentBundle);
        }
    }

    /**
     * Looks up the app record by the system download id and ignores ids it has no record for. The
     * record is removed before the result is checked, so the item stops counting as downloading
     * whatever the outcome.
     */
    public void downloadCompleted(long downloadsId) {
        Downloads download = getDownloads(downloadsId);
        if (download != null) {
            Log.i(TAG, "Downloads object is " + download.toString());
            removeDownloads(download.getDownloadsId());

            DownloadManager downloads = (DownloadManager) LibsynApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadsId);

            Cursor downloadsCursor = downloads.query(query);
            // No system row means the download is gone, so the item is cleared to not downloaded.
            if (!downloadsCursor.moveToFirst()) {
                downloadsCursor.close();
                dbSetDownloaded(download.getType(), download.getItemId(), "");
            } else {
                long bytesSoFar = downloadsCursor.getLong(downloadsCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Files under 30000 bytes are treated as failed: for example 25,000 bytes posts an
                // error and leaves the item unchanged, while 5,000,000 bytes stores destPath as
                // the downloaded file.
                if (bytesSoFar < 30000) {
                    postDownloadError(downloadsCursor, downloadsId);
                    downloadsCursor.close();
                } else {
                    downloadsCursor.close();
                    dbSetDownloaded(download.getType(), download.getItemId(), download.getDestPath());
                }
            }
        }
    }


    /**
     * Opens the downloads list with a back stack positioned on the record's item; ids with no app
     * record do nothing.
     */
    public void downloadNotificationClicked(long downloadId) {
        Downloads download = getDownloads(downloadId);
        if (download != null) {
            RestoreViewManager restoreManager = RestoreViewManager.get();
            TaskStackBuilder stackBuilder = restoreManager.buildBackStackFromList(new ListDescriptor(LibsynListDescriptor.TYPE_DOWNLOADS), download.getItemId());
            stackBuilder.startActivities();
        }
    }

    /**
     * Without external storage only a SYSTEM_MESSAGE is broadcast; an empty URL is skipped
     * silently, which is how startDownloads drops absent bonus or wallpaper files. The network
     * step runs through AsyncTask.execute because Android does not allow opening a connection on
     * the main thread.
     */
    public void startDownload(final String downloadUrl, final String destPath, final String title, final String description, final long itemId, final boolean autoDownload, final int type) {
        final LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
        File externalDir = Utils.getExternalDir( null, null, true);
        if (externalDir == null) {
            Bundle intentBundle = new Bundle();
            intentBundle.putString("title", "Unable to download");
            intentBundle.putString("message", "SDCard not present");
            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
        } else {
            if (!Utils.empty(downloadUrl)) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(downloadUrl);
                            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                            // Redirects are not followed, so the Location header of the first
                            // response becomes the URL actually queued. A file served directly
                            // (200) is queued at its own URL; any other response without one
                            // makes the request fail, and the catch below reports the error.
                            ucon.setInstanceFollowRedirects(false);
                            String newUrl = ucon.getHeaderField("Location");
                            if (newUrl == null && ucon.getResponseCode() == HttpURLConnection.HTTP_OK)
                                newUrl = downloadUrl;
                            ucon.disconnect();
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newUrl));
                            request.setTitle(title);
                            request.setDescription(description);
                            // The Wi-Fi restriction applies only to automatic downloads and only
                            // when the user's setting asks for it; manual downloads may use any
                            // network.
                            if (autoDownload && SettingsFragment.AutoDownloadWifiOnly())
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            // destPath is relative to the app's external files directory, matching
                            // the appId/itemId folders that deleteDownloads removes.
                            request.setDestinationInExternalFilesDir(LibsynApp.getContext(), null, destPath);
                            DownloadManager downloads = (DownloadManager) LibsynApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            // The record is saved only after enqueue succeeds, keyed by the system
                            // id so downloadCompleted and updateProgress can find it; the resolved
                            // URL is stored, not the original.
                            long downloadID = downloads.enqueue(request);
                            Downloads newDownload = new Downloads(downloadID);
                            newDownload.setSourceUrl(newUrl);
                            newDownload.setItemId(itemId);
                            newDownload.setDestPath(destPath);
                            newDownload.setType(type);
                            DownloadsManager.get().updateDownloads(newDownload);
                        } catch (Exception e) {
                            Bundle intentBundle = new Bundle();
                            intentBundle.putString("title", "Unable to download");
                            intentBundle.putString("message", "Download Error");
                            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                        }
                    }
                });
            }
        }
    }

    //
    // Bulk commands
    //
    public int startDownloads(Item item) {
        // Reports storage and empty-URL problems synchronously; network errors surface later as
        // broadcasts from startDownload.
        Show show = ShowManager.get().getShow(item.getDestId());
        int status = DownloadsManager.ERROR_NONE;
        File externalDir = Utils.getExternalDir(show.getAppId(), Long.toString(item.getItemId()), true);
        if (externalDir == null)
            status = DownloadsManager.ERROR_NO_SDCARD;
        else if (Utils.empty(item.getUrl()) && Utils.empty(item.getBonus()) && Utils.empty(item.getWallpaper())) {
            status = DownloadsManager.ERROR_BAD_URL;
        } else {
            // Each file goes into a per-episode folder: an appId of abc and item 42 give abc/42/
            // followed by the name Utils derives from the URL for that type.
            String destname = show.getAppId() + "/" + item.getItemId() + "/" + Utils.getFileNameFromUrl(item.getUrl(), Utils.URL_TYPE.MASTER);
            String bonusName = show.getAppId() + "/" + item.getItemId() + "/" + Utils.getFileNameFromUrl(item.getBonus(), Utils.URL_TYPE.BONUS);
            String wallpaperName = show.getAppId() + "/" + item.getItemId() + "/" + Utils.getFileNameFromUrl(item.getWallpaper(), Utils.URL_TYPE.WALLPAPER);

            get().startDownload(item.getDownloadUri().toString(), destname, item.getTitle(), item.getBody(), item.getItemId(), item.isAutoDownload(), PRIMARY_CONTENT);
            get().startDownload(item.getBonus(), bonusName, "Bonus:" + item.getTitle(), "", item.getItemId(), item.isAutoDownload(), BONUS_CONTENT);
            get().startDownload(item.getWallpaper(), wallpaperName, "Bonus Wallpaper:" + item.getTitle(), "", item.getItemId(), item.isAutoDownload(), BONUS_WALLPAPER);
        }
        return status;
    }

    /**
     * Tries all three types so that a partial set is stopped too; returns true when any was in
     * progress, in which case files and records are deleted as well.
     */
    public boolean cancelDownloads(Item item) {
        boolean cancelled = false;
        boolean primaryCancelled = cancelDownload(item, PRIMARY_CONTENT);
        boolean bonusCancelled = cancelDownload(item, BONUS_CONTENT);
        boolean wallpaperCancelled = cancelDownload(item, BONUS_WALLPAPER);
        if (primaryCancelled || bonusCancelled || wallpaperCancelled ) {
            //Only delete if we have actually cancelled at least one
            deleteDownloads(item);
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * Walks the items the downloads list holds for destId, deletes each one's files and records,
     * then saves it with no downloaded path.
     */
    public void deleteAllDownloads(long destId) {
        ItemDatabase.ItemCursor cursor = ItemManager.get().queryItems(new ListDescriptor(LibsynListDescriptor.TYPE_DOWNLOADS, destId));
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
             Item item = cursor.getItem();
             deleteDownloads(item);
             item.setDownloaded("");
             ItemManager.get().updateItem(item);
        }
        cursor.close();
    }

    /**
     * Deletes plain files in externalDir/appId/itemId and then the folder, which File.delete
     * leaves in place if a subfolder remains. Then removes any record of each of the three types
     * and clears the item's downloaded path with a broadcast; cancelling system downloads is left
     * to cancelDownloads.
     */
    public boolean deleteDownloads(Item item) {

        Show show = ShowManager.get().getShow(item.getDestId());
        String deletePath = show.getAppId() +"/"+item.getItemId();
        File externalDir = Utils.getExternalDir(null, null, true);
        if (deletePath != null && externalDir != null) {
            File downloadDir = new File(externalDir, deletePath);
            if (downloadDir != null && downloadDir.exists()) {
                File[] children = downloadDir.listFiles();
                for (int i = 0; i < children.length; ++i) {
                    File f = children[i];
                    if (!f.isDirectory()) {
                        f.delete();
                    }
                }
                downloadDir.delete();
            }
        }
        Downloads download = getDownloads(item.getItemId(), PRIMARY_CONTENT);
        if (download != null)
            removeDownloads(download.getDownloadsId());
        download = getDownloads(item.getItemId(), BONUS_CONTENT);
        if (download != null)
            removeDownloads(download.getDownloadsId());
        download = getDownloads(item.getItemId(), BONUS_WALLPAPER);
        if (download != null)
            removeDownloads(download.getDownloadsId());

        dbSetDownloaded(PRIMARY_CONTENT, item.getItemId(), "");

        return false;
    }

    /**
     * Removes the system download for the item and type if an app record exists; the record itself
     * stays until deleteDownloads removes it.
     */
    private boolean cancelDownload(Item item, int type) {
        boolean cancelled = false;
        Downloads download = getDownloads(item.getItemId(), type);
        if (getDownloads(item.getItemId(), type) != null) {
            DownloadManager downloads = (DownloadManager) LibsynApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            downloads.remove(download.getDownloadsId());
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * True while a primary record exists, from startDownload's save until completion, error
     * posting or deletion removes it.
     */
    public boolean isDownloading(long itemId) {
        boolean downloading = false;
        Downloads download = getDownloads(itemId, PRIMARY_CONTENT);
        if (download != null) {
            downloading = true;
        }
        return downloading;
    }

    //
    // DB Support
    //
    private long updateDownloads(Downloads downloads) {
        // Returns the helper's result, or -1 if the write threw; startDownload ignores the value.
        long returnValue = -1;
        try {
           returnValue = PodcastAppDatabaseHelper.get().updateDownloads(downloads);
        } catch (Exception e) {

        }
        return returnValue;

    }

    private boolean removeDownloads (long downloadsId) {
        return PodcastAppDatabaseHelper.get().removeDownloads(downloadsId);
    }

    /**
     * Finds a record by system download id; null if none.
     */
    private Downloads getDownloads(long downloadsId) {
        Downloads downloads = null;
        DownloadsDatabase.DownloadsCursor cursor = PodcastAppDatabaseHelper.get().queryDownload(downloadsId);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            downloads = cursor.getDownloads();
        cursor.close();
        return downloads;
    }

    /**
     * Finds the first record for an item and content type; a query failure is treated like no
     * record and yields null.
     */
    private Downloads getDownloads(long itemId, int type) {
        Downloads downloads = null;
        try {
            DownloadsDatabase.DownloadsCursor cursor = PodcastAppDatabaseHelper.get().queryDownload(itemId, type);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                downloads = cursor.getDownloads();
            cursor.close();
        } catch (Exception e) {

        }
        return downloads;
    }
}
