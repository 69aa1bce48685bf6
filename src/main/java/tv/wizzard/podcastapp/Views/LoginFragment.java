package tv.wizzard.podcastapp.Views;

import android.database.sqlite.SQLiteDatabase;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;

// SKELETON: real behaviour to be written.
public class LoginFragment extends LibsynFragment {
    public static LoginFragment newInstance(long destId) {
        return new LoginFragment();
    }

    public static boolean isLoggedIn() {
        return false;
    }

    public static String getLoginToken(long destId) {
        return "";
    }

    public static void updateLoginToken(String token, Show show) {
    }

    public static void logout() {
    }

    public static void logout(SQLiteDatabase db) {
    }

    public static String getLoginEmail() {
        return "";
    }

    public static void updateLoginEmail(String email) {
    }
}
