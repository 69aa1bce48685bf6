/*
 * Opens the settings fragment for the show whose destId is in the launching intent, and returns
 * null when that id is missing or not positive.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

/*
Hosts the settings fragment for a single show
 */
public class ShowSettingsActivity extends SingleFragmentActivity {
    public static String DEST_ID = "tv.wizzard.podcastapp.show_settings_destId";
    @Override
    protected Fragment createFragment() {
        long destId = getIntent().getLongExtra(DEST_ID, 0);

        if (destId > 0)
            return ShowSettingsFragment.newInstance(destId);
        else
            return null;
    }
}
