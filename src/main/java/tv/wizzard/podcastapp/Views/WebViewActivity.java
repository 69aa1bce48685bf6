/*
 * Hosts a WebViewFragment for the URI carried as the launching intent's data.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class WebViewActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return WebViewFragment.newInstance(getIntent().getData());
    }
}
