/*
 * Picks the detail fragment for an alert: an item detail view when the alert points to an item,
 * otherwise a web view of its URL, or null when it has neither.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.Utils.Utils;

public class AlertDetailFragmentFactory {

    public static Fragment newInstance(long alertId) {
        Fragment fragment = null;
        Alert alert = AlertsManager.get().getAlert(alertId);
        long elemId = alert.getItemId();
        if (elemId != -1) {
            fragment = ItemDetailFragment.newInstance(elemId);
            Bundle existingBundle = fragment.getArguments();
            // Overwrites the list descriptor argument with null, so the item fragment is given no
            // list.
            existingBundle.putParcelable("tv.wizzard.podcastapp.list_descriptor", null);
            fragment.setArguments(existingBundle);

        } else {
            if (!Utils.empty(alert.getUrl())) {
                // Open web page
                fragment = AspectWebViewFragment.newInstance(Uri.parse(alert.getUrl()));
            }
        }
        return fragment;
    }
}
