/*
 * Chooses the alert's detail fragment from the element id in the launching intent: the linked
 * item's detail view, else a plain WebViewFragment of its URL, else null.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.Utils.Utils;

public class AlertItemDetailActivity extends ItemDetailActivity {

    @Override
    protected Fragment createFragment() {
        // Alert id 0 is looked up when the intent carries no element id extra.
        long fragmentElemId = 0;
        Fragment fragment = null;
        if (getIntent().hasExtra("tv.wizzard.podcastapp.list_element_id")) {

            // The extra is stored serialized as a Long and unboxed here.
            fragmentElemId = (Long) getIntent().getSerializableExtra("tv.wizzard.podcastapp.list_element_id");
        }
        Alert alert = AlertsManager.get().getAlert(fragmentElemId);
        long elemId = alert.getItemId();
        if (elemId != -1) {
            fragment = ItemDetailFragment.newInstance(elemId);
        } else if (!Utils.empty(alert.getUrl())) {
            fragment = WebViewFragment.newInstance(Uri.parse(alert.getUrl()));
        }
        return fragment;
    }
}
