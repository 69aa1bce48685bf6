/*
 * Manages the favorite (star) flag on episodes. removeAllFavorited clears the flag on every
 * favorited item of one destination. askToggle decides whether a favorite change may happen at
 * once or must wait for a confirmation dialog. toggleFavorites writes the flag, recomputes
 * playlists and broadcasts the change. Callers run askToggle first, then call toggleFavorites
 * directly when it returns true, or from the yesToggleListener callback once the user confirms.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class FavoritesManager {
    private static FavoritesManager sFavoritesManager;

    /**
     * Lazily creates the one shared instance on first call; the private constructor keeps other
     * code from making more.
     */
    public static FavoritesManager get() {
        if (sFavoritesManager == null) {
            sFavoritesManager = new FavoritesManager();
        }
        return sFavoritesManager;
    }
    private FavoritesManager() { }

    public void removeAllFavorited(long destId) {
        ItemDatabase.ItemCursor itemCursor = ItemManager.get().queryItems(new ListDescriptor(LibsynListDescriptor.TYPE_FAVORITES, destId));
        // Positions before the first row so the first moveToNext lands on row zero; an empty
        // cursor skips the loop and is just closed.
        itemCursor.moveToPosition(-1);
        while (itemCursor.moveToNext()) {
            Item item = itemCursor.getItem();
            item.setStar(false);
            ItemManager.get().updateItem(item);
        }
        itemCursor.close();
    }

    /**
     * Callback run only when the user taps the positive button of a dialog shown by askToggle.
     */
    public interface yesToggleListener {
        void askToggleYes();
    }

    /**
     * Returns true when the caller may toggle right away and false when a dialog was shown; in
     * that case the toggle happens, if at all, through yesListener. Unfavoriting always asks.
     * Favoriting asks only in catalog mode, when the app_dest_id string resource is empty, and
     * only for a show whose install position is negative.
     */
    public boolean askToggle(Context context, boolean currentState, Item item, final yesToggleListener yesListener) {
        boolean toggleNow = true;
        if (currentState) {
            new AlertDialog.Builder(context)
                    .setTitle("Unfavorite")
                    .setMessage("Are you sure you want to unfavorite \""+item.getTitle()+"\"?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            yesListener.askToggleYes();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
            toggleNow = false;
        } else {
            boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
            if (isCatalog) {
                final Show show = ShowManager.get().getShow(item.getDestId());
                if (show.getInstallPosition() < 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("Add to My Shows")
                            .setMessage("Favoriting this episode will add \""+show.getTitle()+"\" to My Shows\n\nDo you still want to continue?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The show is installed before the listener runs, so the
                                    // favorited episode's show is in My Shows when the toggle
                                    // happens.
                                    show.installShow(context);
                                    yesListener.askToggleYes();
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                    toggleNow = false;
                }
            }
        }
        return toggleNow;
    }

    public void toggleFavorites(boolean currentState, final Item item) {
        // The flag is set to exactly the value passed in; this method does not invert it.
        item.setStar(currentState);
        ItemManager.get().updateItem(item);
        PlaylistManager.get().determineAllPlaylists();
        // The broadcast carries only the item id, so receivers reload the item themselves.
        Bundle results = new Bundle();
        results.putLong("itemId", item.getItemId());
        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", results);
    }


}
