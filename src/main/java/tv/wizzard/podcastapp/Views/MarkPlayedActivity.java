/*
 * Hosts MarkPlayedFragment for the destination id taken from the intent, which defaults to 0 when
 * the extra is absent.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class MarkPlayedActivity extends SingleFragmentActivity {
    public static String DEST_ID = "tv.wizzard.podcastapp.mark_played_destId";
    @Override
    protected Fragment createFragment() {
        long destId = getIntent().getLongExtra(DEST_ID, 0);
        return MarkPlayedFragment.newInstance(destId);
    }
}
