/*
 * Rebuilds the activity back stack for the last played item when the app boots fresh. A list
 * descriptor is saved as JSON in preferences; mainStart decodes it, reads the saved item id, and
 * asks buildBackStackFromList for a TaskStackBuilder. The stack takes one of four shapes. Which
 * one depends on whether a catalog id string is configured, on the descriptor's destination id,
 * and on its type. Each shape ends with the item detail screen. That screen's list position comes
 * from scanning the descriptor's own item query. buildBackStackForAlerts builds the same kind of
 * stack for an alert item.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.CatalogViews.CatalogShowDetailActivity;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;

public class RestoreViewManager {

    private static RestoreViewManager sRestoreViewManager;

    /**
     * Creates the instance on first use and returns the same instance afterwards.
     */
    public static RestoreViewManager get() {
        if (sRestoreViewManager == null) {
            sRestoreViewManager = new RestoreViewManager();
        }
        return sRestoreViewManager;
    }

    /**
     * Restores only on a new boot and when a saved descriptor string exists. The new-boot flag is
     * cleared on every call, whether or not a restore ran.
     */
    public void mainStart() {
        String savedValue  = Utils.readStringPreference("LibsynLastPlayedDescriptor");
        if (LibsynApp.isNewBoot() && !(savedValue.equals(""))) {

            Gson gson = new GsonBuilder()
                    .create();
            ListDescriptor listDescriptor = gson.fromJson(savedValue, ListDescriptor.class);
            long resumeItemId = Utils.readLongPreference("LibsynLastPlayedItemId");
            // A null builder means there is nothing to start, so no activities are launched.
            TaskStackBuilder stackBuilder = buildBackStackFromList(listDescriptor, resumeItemId);
            if(stackBuilder!=null) {
                stackBuilder.startActivities();
            }
        }
        LibsynApp.setNewBoot(false);
    }

    /**
     * Returns null for a null descriptor or a builder with no intents. The order of addNextIntent
     * calls sets the back stack: the last intent added ends up on top. With a catalog and a
     * destination id above 0, four intents are added: main, show, category, detail. With a catalog
     * but no positive destination id, three are added: main, category, detail.
     */
    public TaskStackBuilder buildBackStackFromList(ListDescriptor listDescriptor, long resumeItemId) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(LibsynApp.getContext());
        if (listDescriptor==null) {
            stackBuilder=null;
        } else {
            // The restoring flag is set before the descriptor is attached to any intent, so every
            // intent built below carries it.
            listDescriptor.setRestoring(true);

            if (!Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_catalog_id))) {
                if (listDescriptor.getDestId() > 0) {
                    // Stores the descriptor's drawer index so the main screen can reopen the same
                    // navigation entry.
                    Utils.saveIntPreference(listDescriptor.getDrawerSelectedIdx(), "selected_navigation_drawer_position");

                    // Catalog main
                    stackBuilder.addNextIntent(buildCatalogMainIntent());

                    // Catalog show
                    stackBuilder.addNextIntent(buildCatalogShowIntentforShow(listDescriptor.getDestId()));


                    stackBuilder.addNextIntent(buildCategoryIntentFromDescriptorAndItemId(listDescriptor, resumeItemId));
                    // Detail
                    stackBuilder.addNextIntent(buildDetailIntentforItemId(resumeItemId, listDescriptor));
                } else {

                    Utils.saveIntPreference(listDescriptor.getDrawerSelectedIdx(), "selected_navigation_drawer_position");

                    stackBuilder.addNextIntent(buildCatalogMainIntent());
                    stackBuilder.addNextIntent(buildCategoryIntentFromDescriptorAndItemId(listDescriptor, resumeItemId));

                    // Add Detail Intents
                    stackBuilder.addNextIntent(buildDetailIntentforItemId(resumeItemId, listDescriptor));
                }

            } else if (listDescriptor!=null && listDescriptor.getType() == LibsynListDescriptor.TYPE_CATEGORY) {
                //  Category Intent
                stackBuilder.addNextIntent(buildMainIntentWithDescriptor(new ItemCategoriesDescriptor()));
                //Item child Intents
                stackBuilder.addNextIntent(buildCategoryIntentFromDescriptorAndItemId(listDescriptor, resumeItemId));

                // Add Detail Intents
                stackBuilder.addNextIntent(buildDetailIntentforItemId(resumeItemId, listDescriptor));
            } else {
                // Without a catalog, any descriptor that is not a category gets a two-level stack:
                // its own main list screen, then the detail screen.
                stackBuilder.addNextIntent(buildMainListIntentFromDescriptorAndItemId(listDescriptor, resumeItemId));

                // Add Detail Intents
                stackBuilder.addNextIntent(buildDetailIntentforItemId(resumeItemId, listDescriptor));
            }

            // A builder with no intents is returned as null, the same as a missing descriptor.
            if(stackBuilder.getIntentCount()==0) {
                stackBuilder=null;
            }
        }
        return stackBuilder;
    }



    private Intent buildCatalogMainIntent() {
        return new Intent(LibsynApp.getContext(), MainActivity.class);
    }

    private Intent buildCatalogShowIntentforShow(long destId) {
        Intent showIntent = new Intent(LibsynApp.getContext(), CatalogShowDetailActivity.class);
        showIntent.putExtra("tv.wizzard.podcastapp.show_destid", destId);
        return showIntent;
    }


    /**
     * Stacks the main screen showing alerts under the alert item's detail screen. The detail
     * position is looked up with a null descriptor.
     */
    public TaskStackBuilder buildBackStackForAlerts(long alertItemId) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(LibsynApp.getContext());

        // Add main Intent
        stackBuilder.addNextIntent(buildMainIntentWithDescriptor(new AlertsDescriptor()));
        // Add Detail Intents
        stackBuilder.addNextIntent(buildDetailIntentforItemId(alertItemId, null));

        return stackBuilder;
    }


    /**
     * Finds the item's index by scanning the descriptor's query from the start. For example, if
     * the item is the third row, the position is 2. The position stays -1 when the item is not
     * found.
     */
    private Intent buildDetailIntentforItemId(long itemId, ListDescriptor listDescriptor) {
        Intent detailIntent = new Intent(LibsynApp.getContext(), ItemPagerActivity.class);
        detailIntent.putExtra("tv.wizzard.podcastapp.list_element_id", itemId);

        int position = -1;
        // Use original query to return an index in original order
        ItemDatabase.ItemCursor cursor = ItemManager.get().queryItems(listDescriptor);
        // Starts before the first row, so the first moveToNext lands on row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Item i = cursor.getItem();
            if (i.getItemId() == itemId) {
                position = cursor.getPosition();
                break;
            }
        }
        cursor.close();

        detailIntent.putExtra("tv.wizzard.podcastapp.list_position", position);
        if(listDescriptor!=null) {
            detailIntent.putExtra("tv.wizzard.podcastapp.list_descriptor", listDescriptor);
        }
        return detailIntent;
    }


    /**
     * Before the descriptor is attached, the resume item id is written into it as the last
     * selected id. The same descriptor object is later put into the detail intent.
     */
    private Intent buildCategoryIntentFromDescriptorAndItemId(ListDescriptor listDescriptor, long resumeItemId) {
        Intent intent = new Intent(LibsynApp.getContext(), CatalogMainActivity.class);
        if(listDescriptor!=null) {
            listDescriptor.setLastSelectedLibsynId(resumeItemId);
            intent.putExtra("tv.wizzard.android.list_descriptor", listDescriptor);
        }
        return intent;
    }


    /**
     * Carries the resume item id both as its own extra and inside the descriptor, which is passed
     * under pageDescriptor.
     */
    private Intent buildMainListIntentFromDescriptorAndItemId(ListDescriptor listDescriptor, long resumeItemId) {
        Intent mainIntent = new Intent(LibsynApp.getContext(), MainActivity.class);
        mainIntent.putExtra("tv.wizzard.podcastapp.list_element_id", resumeItemId);
        if(listDescriptor!=null) {
            listDescriptor.setLastSelectedLibsynId(resumeItemId);
            mainIntent.putExtra("pageDescriptor", listDescriptor);
        }
        return mainIntent;
    }

    /**
     * Opens the main screen with the given descriptor as its page. Only the root of the category
     * and alert stacks is built this way.
     */
    private Intent buildMainIntentWithDescriptor(LibsynListDescriptor listDescriptor) {
        Intent mainIntent = new Intent(LibsynApp.getContext(), MainActivity.class);
        mainIntent.putExtra("pageDescriptor", listDescriptor);
        return mainIntent;
    }

}
