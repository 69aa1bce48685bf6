/*
 * Builds the alert list screen for the destination id carried in the launching intent, passing it
 * to the fragment inside an AlertsDescriptor stored as its user object argument.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.os.Bundle;

import tv.wizzard.podcastapp.MainViews.AlertListMainFragment;
import tv.wizzard.podcastapp.Managers.AlertsDescriptor;

/**
 * Alert Activity implementations
 */

public class AlertActivity extends SingleFragmentActivity {

    /**
     * Intent extra key for the destination whose alerts are listed.
     */
    public static final String ALERT_DESTID = "tv.wizzard.android.alert_dest_id";

    @Override
    protected Fragment createFragment() {
        AlertListMainFragment alertFragment = new AlertListMainFragment();

        // -1 is the default when the extra is absent; then no fragment is built and null is
        // returned.
        long destId = getIntent().getLongExtra(ALERT_DESTID, -1);
        if (destId != -1) {
            Bundle bundle = new Bundle();
            AlertsDescriptor alertsDescriptor = new AlertsDescriptor();
            alertsDescriptor.setDestId(destId);
            bundle.putParcelable("tv.wizzard.podcastapp.fragment_user_object", alertsDescriptor);
            alertFragment.setArguments(bundle);
        } else {
            alertFragment = null;
        }
        return alertFragment;
    }
}
