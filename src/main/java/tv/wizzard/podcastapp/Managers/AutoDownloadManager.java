/*
 * Keeps a show's automatically downloaded episodes in line with the auto-download count setting.
 * First, it marks up to that many new or auto-download items for the show and starts downloads for
 * those not yet downloaded. Then it walks the show's auto-downloaded items and removes those
 * beyond the count. In delete-after-play mode, it instead removes those played to the end.
 */
package tv.wizzard.podcastapp.Managers;

import java.util.Date;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.SettingsFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class AutoDownloadManager {
    private static final String TAG = "AutoDownloadManager";

    public void manageAutoDownloadsForShow(Show show, Date cutoffDate) {
        boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
        // In catalog builds, where the app dest id resource is empty, only shows with a positive
        // install position are managed.
        if (isCatalog && show.getInstallPosition() <= 0) {
            return;
        }

        ItemDatabase.ItemCursor itemCursor = null;
        try {
            itemCursor = ItemManager.get().queryShowNewOrAutoDownloadItems(cutoffDate, show.getDestId());
            itemCursor.moveToPosition(-1);
            // Traced through both loops: 3 marks at most three items and deletes from the fourth
            // on; 0 marks none and deletes none; -1 marks all and deletes none; -2 marks all and
            // deletes only items played near the end.
            int numDownloadEpisodes = SettingsFragment.getAutoDownloadCount();
            int i = 0;
            while (itemCursor.moveToNext()) {
                Item item = itemCursor.getItem();
                if (numDownloadEpisodes >= 0 && i >= numDownloadEpisodes) {
                    break;
                }
                checkAutoDownloadItem(item);
                ++i;
            }
            itemCursor.close();

            itemCursor = ItemManager.get().queryAutoDownloadedItems(show.getDestId());
            i = 0;
            while (itemCursor.moveToNext()) {
                Item item = itemCursor.getItem();

                if (numDownloadEpisodes == -2) { // Delete immediately after playing
                    if (item.isPlayed() &&
                            item.getLastPlayed() > (item.getDuration() - 30)) { // Only once playback reached the last 30 seconds
                        autoDeleteItem(item);
                    }
                } else {
                    if (numDownloadEpisodes > 0) {
                        // With count 3, items at index 3 and up are deleted; the first three
                        // are kept.
                        if (i >= numDownloadEpisodes) {
                            autoDeleteItem(item);
                        }
                    }
                }
                ++i;
            }
            itemCursor.close();
        } finally {
            if (itemCursor != null) {
                itemCursor.close();
            }
        }
    }

    private void autoDeleteItem(Item item) {
        item.setAutoDownload(false);
        ItemManager.get().updateItem(item);
        DownloadsManager.get().deleteDownloads(item);
    }

    /**
     * The flag is saved even when nothing is downloaded. A download starts only for items with no
     * downloaded value, and only on Wi-Fi when the Wi-Fi-only setting is on.
     */
    private void checkAutoDownloadItem(Item item) {
        item.setAutoDownload(true);
        ItemManager.get().updateItem(item);
        if (Utils.empty(item.getDownloaded())) {
            String connectionType = Utils.networkConnectionType(LibsynApp.getContext());
            if (connectionType.equals("WIFI") ||
                    !SettingsFragment.AutoDownloadWifiOnly()) {
                DownloadsManager.get().startDownloads(item);
            }
        }
    }
}
