/*
 * Reads a string from the app's default SharedPreferences, returning null when the key is absent.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LibsynPrefManager {
    public static String getStringPref(Context ctx, String ref) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString(ref, null);
    }
}
