/*
 * Gives shows and episodes from user-entered RSS feeds local ids, each one below the last stored
 * id, and keeps them in the app database so a feed URL or episode maps to the same id on later
 * reads. promptAddCustomRssShow asks for a URL, obtains its destination id, remembers it in
 * mLaunchDestId and starts BackendService for it. checkLaunchCustomRssShow, given a destination
 * id, opens the show's detail screen only when it matches that remembered id and the working
 * dialog was still up.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import tv.wizzard.podcastapp.CatalogViews.CatalogShowDetailActivity;
import tv.wizzard.podcastapp.DB.ExternalItem;
import tv.wizzard.podcastapp.DB.ExternalItemDatabase;
import tv.wizzard.podcastapp.DB.ExternalShow;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.WorkingDialogFragment;

public class ExternalShowManager {

    /**
     * Destination id of the feed the prompt last requested; 0 means none pending, and it is reset
     * only after the show opens successfully.
     */
    private static long mLaunchDestId = 0;

    /**
     * A lookup result of -1 or above is taken as no stored show; a new id one below
     * queryExternalLastDestId is then saved with the feed URL, so -5 gives -6.
     */
    public static long retrieveDestinationId(String feedUrl) {
        long destId = PodcastAppDatabaseHelper.get().queryExternalShow(feedUrl);
        if (destId >= -1) {
           destId = PodcastAppDatabaseHelper.get().queryExternalLastDestId() - 1;
           ExternalShow newShow = new ExternalShow(destId);
           newShow.setFeedUrl(feedUrl);
           PodcastAppDatabaseHelper.get().updateExternalShow(newShow);
        }
        return destId;
    }

    /**
     * Matches an existing episode by guid first, then title, then description, using the first
     * non-empty one. If nothing matches, or all three are empty, it allocates a new id one below
     * the lowest existing one and stores all three fields.
     */
    public static long retrieveItemId(String guid, String title, String description) {
        ExternalItemDatabase.ExternalItemCursor cursor = null;
        if (!Utils.empty(guid))
            cursor = PodcastAppDatabaseHelper.get().queryExternalItemByField("guid", guid);
        else if (!Utils.empty(title))
            cursor = PodcastAppDatabaseHelper.get().queryExternalItemByField("title", title);
        else if (!Utils.empty(description))
            cursor = PodcastAppDatabaseHelper.get().queryExternalItemByField("description", description);

        ExternalItem externalItem = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                externalItem = cursor.getExternalItem();
            cursor.close();
        }
        long itemId;
        if (externalItem != null) {
            itemId = externalItem.getItemId();
        } else {
            // For example, if queryExternalLastItemId returns -12 the new episode gets -13.
            itemId = PodcastAppDatabaseHelper.get().queryExternalLastItemId() - 1;
            ExternalItem newItem = new ExternalItem(itemId);
            newItem.setGuid(guid);
            newItem.setTitle(title);
            newItem.setItemDescription(description);
            PodcastAppDatabaseHelper.get().updateExternalItem(newItem);
        }
        return itemId;
    }

    public static void promptAddCustomRssShow( final Fragment fragment) {
        AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());

        alert.setTitle("Custom Podcast");
        alert.setMessage("View custom podcast by RSS URL");

        final EditText edittext = new EditText(fragment.getActivity());
        edittext.setHint("RSS URL");
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        edittext.append("https://");
        alert.setView(edittext);

        alert.setPositiveButton("View", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The working dialog is tagged ReadFeed before the lookup;
                // checkLaunchCustomRssShow closes it by that tag.
                WorkingDialogFragment.startCancellableWorkingFragment(fragment, "ReadFeed");
                String rssFeed = edittext.getText().toString();
                long destId = retrieveDestinationId(rssFeed);
                // Only ids below -1 launch the fetch, the same range checkLaunchCustomRssShow
                // accepts.
                if (destId < -1) {
                    mLaunchDestId = destId;
                    Intent i = new Intent(fragment.getActivity(), BackendService.class);
                    i.putExtra("tv.wizzard.podcastapp.destId", destId);
                    fragment.getActivity().startService(i);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Acts only for the pending id and only if stopping the ReadFeed dialog returns true. With at
     * least one episode the detail screen opens and the pending id clears; otherwise an
     * invalid-feed error shows and the pending id stays set.
     */
    public static void checkLaunchCustomRssShow(Fragment fragment, long destId) {
        if (destId < -1 && destId == mLaunchDestId && WorkingDialogFragment.stopWorkingFragment(fragment, "ReadFeed")) {
            Show show = ShowManager.get().getShow(destId);
            if (show != null && show.getItemCount() > 0) {
                mLaunchDestId = 0;
                Intent showIntent = new Intent(fragment.getActivity(), CatalogShowDetailActivity.class);
                Bundle extrasBundle = new Bundle();
                extrasBundle.putSerializable("tv.wizzard.podcastapp.show_destid", destId);
                showIntent.putExtras(extrasBundle);
                fragment.getActivity().startActivity(showIntent);
            } else {
                new AlertDialog.Builder(fragment.getActivity())
                        .setTitle("Error")
                        .setMessage("RSS Feed does not seem to be valid.  Please check the URL and try again")
                        .setNegativeButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }

          }
    }
}
