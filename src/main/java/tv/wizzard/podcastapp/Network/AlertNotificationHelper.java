package tv.wizzard.podcastapp.Network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.AlertsDescriptor;
import tv.wizzard.podcastapp.Managers.RestoreViewManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemDetailActivity;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class AlertNotificationHelper {
    /*
     * The purpose of this class is,
     * 1- to take an alert and turn it into a notification
     * 2- When the notification is clicked, we need to intercept it to tie it
     *    to the correct locations
     *
     * The notification opens the item, the alert's url, or the alerts page,
     * whichever the alert points to first.
     */
    public void createNotification(Alert alert) {
        // Assumes the destination show exists; a missing show fails on the first getTitle call
        // below.
        Show show = ShowManager.get().getShow(alert.getDestId());

        // An item id of -1 means the alert points at no item, so the item takes priority over the
        // url and the url over the alerts page.
        if (alert.getItemId() != -1) {
            createNotification(alert.getItemId(), show.getTitle(), alert.getTitle());
        } else if (!Utils.empty(alert.getUrl())) {
            createNotification(alert.getUrl(), show.getTitle(), alert.getTitle());
        } else {
            createNotification(show.getTitle(), alert.getTitle());
        }
    }

    // Sends a notification that opens the given item
    public void createNotification(long itemId, String showTitle, String title) {
        RestoreViewManager restoreViewManager = RestoreViewManager.get();

        // FLAG_UPDATE_CURRENT with request code 0 makes every alert reuse one PendingIntent, so a
        // newer alert's extras replace an older one's.
        PendingIntent detailPendingIntent = (restoreViewManager.buildBackStackForAlerts(itemId)).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        sendNotification(detailPendingIntent, showTitle, title);
    }

    // Sends a notification that opens the given url in the web view
    public void createNotification(String url, String showTitle, String title) {
        // Shares request code 0 with the item notification, so whichever is issued last sets the
        // extras both point to.
        PendingIntent detailPendingIntent = (createUrlIntentStack(url)).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(detailPendingIntent, showTitle, title);
    }

    // actually opening the intent directly
    public void launchToItemId(long itemId) {
        RestoreViewManager restoreViewManager = RestoreViewManager.get();

        TaskStackBuilder stackBuilder = restoreViewManager.buildBackStackForAlerts(itemId);

        stackBuilder.startActivities();
    }

    public void launchToUrl(String url) {
        TaskStackBuilder stackBuilder = createUrlIntentStack(url);
        stackBuilder.startActivities();
    }

    /**
     * The stack uses ItemDetailActivity's parents even though the top activity is the web view,
     * giving the same back path as an item.
     */
    private TaskStackBuilder createUrlIntentStack(String url) {
        // Creates an intent for the web view activity
        Intent detailIntent = new Intent(LibsynApp.getContext(), WebViewActivity.class);

        // Sets the data for the intent as a URI
        detailIntent.setData(Uri.parse(url));

        // Creates a task stack builder to handle creating the back stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(LibsynApp.getContext());

        // Adds all parent activities of ItemDetailActivity, except for ItemDetailActivity
        stackBuilder.addParentStack(ItemDetailActivity.class);

        // Adds the detail intent to the task stack
        stackBuilder.addNextIntent(detailIntent);

        // Updating fragment to correct destination
        Intent mainIntent = stackBuilder.editIntentAt(0);
        // The root of the stack is told to show the alerts page, so backing out of the web view
        // lands there instead of the default page.
        mainIntent.putExtra("pageDescriptor", new AlertsDescriptor());

        return stackBuilder;
    }

    // Sends a notification that opens the alerts page
    public void createNotification(String showTitle, String title) {
        Intent alertIntent = new Intent(LibsynApp.getContext(), MainActivity.class);
        Bundle extrasBundle = new Bundle();
        extrasBundle.putParcelable("pageDescriptor", new AlertsDescriptor());
        alertIntent.putExtras(extrasBundle);

        // Request code 0 with FLAG_UPDATE_CURRENT again, so only the newest alert's extras
        // survive.
        PendingIntent pendAlertIntent = PendingIntent.getActivity(LibsynApp.getContext(), 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        sendNotification(pendAlertIntent, showTitle, title);
    }

    private void sendNotification(PendingIntent pendAlertIntent, String showTitle, String title) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(LibsynApp.getContext())
                        .setSmallIcon(R.drawable.ic_icon_inbox_filled)
                        .setContentTitle(showTitle)
                        .setContentText(title)
                        .setContentIntent(pendAlertIntent);

        // The resource id itself is the notification id, so each alert replaces the previous one
        // rather than stacking up.
        int mNotificationId = R.integer.libsyn_message_notification_id;

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) LibsynApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

    }
}
