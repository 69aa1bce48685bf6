/*
 * Opens the login screen for an optional destination id and keeps a stored preference flag that is
 * true only while the activity is started.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

import tv.wizzard.podcastapp.Utils.Utils;

public class LoginActivity extends SingleFragmentActivity {
    public static String DEST_ID = "tv.wizzard.podcastapp.login_destId";

    @Override
    protected Fragment createFragment() {
        // The id arrives as a string. If it is missing or empty, 0 is passed; otherwise
        // Long.valueOf parses it and throws NumberFormatException on non-numeric text.
        String destId = getIntent().getStringExtra(DEST_ID);
        long longDestId = 0;
        if (!Utils.empty(destId)) {
            longDestId = Long.valueOf(destId);
        }
        return LoginFragment.newInstance(longDestId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart and cleared in onStop, so the preference is true only between those two
        // calls.
        Utils.saveBooleanPreference(true /* value */, "LoginActivityRunning" /* key */);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.saveBooleanPreference(false /* value */, "LoginActivityRunning" /* key */);
    }
}
