/*
 * Hosts the registration screen: it reads the destination id string from the launching intent's
 * DEST_ID extra and hands it as a Long to RegisterFragment.newInstance.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class RegisterActivity extends SingleFragmentActivity {
    public static String DEST_ID = "tv.wizzard.podcastapp.register_destId";

    @Override
    protected Fragment createFragment() {
        String destId = getIntent().getStringExtra(DEST_ID);

        return RegisterFragment.newInstance(Long.valueOf(destId));
    }
}
