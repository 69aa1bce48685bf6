/*
 * Hosts the about screen by supplying a new AboutFragment instance.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class AboutActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
