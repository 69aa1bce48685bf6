package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.WorkingDialogFragment;

/**
 * Sign-in form for premium episodes, and the one place the sign-in is kept: the account token,
 * email and time of the last sign-in in preferences (the backend's login_timeout, stored by
 * BackendService under libsyn_login_timeout, ends it), and each show's premium access in its
 * is_authorized column, which Item.locked reads. Changes to these lock on this class, as
 * BackendService does for a whole update, so an update never writes back a stale show over them.
 */
public class LoginFragment extends LibsynFragment {
    public static final String LOGIN_FRAGMENT_DESTID = "tv.wizzard.podcastapp.login_fragment_destid";

    private static final String PREF_TOKEN = "LibsynLoginToken";
    private static final String PREF_EMAIL = "LibsynLoginEmail";
    private static final String PREF_LAST_LOGIN = "LibsynLastLogin";
    private static final String PREF_TIMEOUT = "libsyn_login_timeout";

    private TextView mEmailTextView;
    private TextView mPasswordTextView;

    /**
     * A destination id of 0 (catalog builds) signs in for every installed show.
     */
    public static LoginFragment newInstance(long destId) {
        Bundle args = new Bundle();
        args.putLong(LOGIN_FRAGMENT_DESTID, destId);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Signed in while a token is stored and the login timeout (seconds, 0 for none) has not passed
     * since the last sign-in; once it has, the sign-in is dropped.
     */
    public static boolean isLoggedIn() {
        if (Utils.empty(Utils.readStringPreference(PREF_TOKEN))) {
            return false;
        }
        long timeout = Utils.readLongPreference(PREF_TIMEOUT);
        long lastLogin = Utils.readLongPreference(PREF_LAST_LOGIN);
        if (timeout > 0 && System.currentTimeMillis() / 1000 - lastLogin > timeout) {
            logout();
            return false;
        }
        return true;
    }

    /**
     * The account's token, the same for every show; "" when signed out. A token of "free" is
     * passed on as the backend gave it: the callers treat it apart.
     */
    public static String getLoginToken(long destId) {
        return isLoggedIn() ? Utils.readStringPreference(PREF_TOKEN) : "";
    }

    /**
     * Stores a token the backend gave and restarts the login timeout. A show given (an auto-login
     * token from its init) is marked authorized; the caller saves it.
     */
    public static synchronized void updateLoginToken(String token, Show show) {
        Utils.saveStringPreference(token, PREF_TOKEN);
        Utils.saveLongPreference(System.currentTimeMillis() / 1000, PREF_LAST_LOGIN);
        if (show != null) {
            show.setIsAuthorized(true);
        }
    }

    /**
     * Signs out and locks every show's premium episodes again.
     */
    public static synchronized void logout() {
        SQLiteDatabase db = PodcastAppDatabaseHelper.get().getWritableDatabase();
        logout(db);

        ShowDatabase.ShowCursor cursor = ShowManager.get().getShows(db);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Show show = cursor.getShow();
            if (show.isAuthorized()) {
                show.setIsAuthorized(false);
                ShowManager.get().updateShow(db, show);
            }
        }
        cursor.close();
    }

    /**
     * Drops the stored sign-in. It takes the open database so a migration can call it without
     * opening the helper again; the shows rows are left alone, since before version 19 they have
     * no is_authorized column, and that migration starts every row at 0.
     */
    public static synchronized void logout(SQLiteDatabase db) {
        Utils.saveStringPreference("", PREF_TOKEN);
        Utils.saveLongPreference(0, PREF_LAST_LOGIN);
        // Private catalogs mark newly added shows authorized from this set.
        Utils.saveStringSetPreference(new HashSet<String>(), "LibsynValidShows");
    }

    public static String getLoginEmail() {
        return Utils.readStringPreference(PREF_EMAIL);
    }

    public static void updateLoginEmail(String email) {
        Utils.saveStringPreference(email, PREF_EMAIL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across rotation so the sign-in task's callback still reaches the screen.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login, container, false);

        final long destId = getArguments().getLong(LOGIN_FRAGMENT_DESTID);

        mEmailTextView = (TextView) v.findViewById(R.id.email);
        mPasswordTextView = (TextView) v.findViewById(R.id.password);
        mEmailTextView.setText(getLoginEmail());

        Button login = (Button) v.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                WorkingDialogFragment dialog = new WorkingDialogFragment();
                dialog.show(fm, "Dialog");

                LoginTask task = new LoginTask(destId, new LoginTask.LoginTaskCompleteCallback() {
                    @Override
                    public void loginComplete(boolean status, String errorMessage) {
                        WorkingDialogFragment workingFragment = (WorkingDialogFragment) (getFragmentManager().findFragmentByTag("Dialog"));
                        if (workingFragment != null) {
                            workingFragment.getDialog().dismiss();
                        }
                        if (status) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            Bundle intentBundle = new Bundle();
                            intentBundle.putString("title", "Sign In Failed");
                            intentBundle.putString("message", Utils.empty(errorMessage) ? "Unable to sign in with this email and password." : errorMessage);
                            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                        }
                    }
                });
                task.execute(mEmailTextView.getText().toString(), mPasswordTextView.getText().toString());
            }
        });

        // The register form needs a show; catalog builds (destination id 0) have none to give it.
        View register = v.findViewById(R.id.registerLink);
        if (destId == 0) {
            register.setVisibility(View.GONE);
        }
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
                registerIntent.putExtra(RegisterActivity.DEST_ID, "" + destId);
                startActivity(registerIntent);
            }
        });

        return v;
    }

    /**
     * Signs in off the main thread. The login answer's "token" (absent or empty on a refusal, with
     * "error" telling why) is stored; then app/check-state is asked, for each show signed in for,
     * whether the account has its premium episodes ("is_authorized" a number other than 0), and
     * the show is saved with the answer and DB_PREMIUM_UPDATED sent with its destId.
     */
    private static class LoginTask extends AsyncTask<String, Void, MobileBackend> {
        private final long mDestId;
        private final LoginTaskCompleteCallback mTaskCompleteCallback;

        public interface LoginTaskCompleteCallback {
            void loginComplete(boolean status, String errorMessage);
        }

        public LoginTask(long destId, LoginTaskCompleteCallback taskCompleteCallback) {
            mDestId = destId;
            mTaskCompleteCallback = taskCompleteCallback;
        }

        @Override
        protected MobileBackend doInBackground(String... loginParams) {
            MobileBackend backend = new MobileBackend();
            backend.doLogin(loginParams[0], loginParams[1], null);
            String token = backend.getStringForKey("token");
            if (!Utils.empty(token)) {
                updateLoginEmail(loginParams[0]);
                synchronized (LoginFragment.class) {
                    updateLoginToken(token, null);
                    for (Show show : showsToCheck()) {
                        MobileBackend premium = new MobileBackend();
                        boolean authorized = premium.fetchPremiumState(String.valueOf(show.getDestId()), "premium")
                                && premium.getNumberBooleanForKey("is_authorized");
                        show.setIsAuthorized(authorized);
                        ShowManager.get().updateShow(show);

                        Bundle intentBundle = new Bundle();
                        intentBundle.putLong("destId", show.getDestId());
                        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_PREMIUM_UPDATED", intentBundle);
                    }
                }
            }
            return backend;
        }

        /**
         * The show signed in for, or every installed show for a destination id of 0.
         */
        private ArrayList<Show> showsToCheck() {
            ArrayList<Show> shows = new ArrayList<>();
            if (mDestId > 0) {
                Show show = ShowManager.get().getShow(mDestId);
                if (show != null) {
                    shows.add(show);
                }
            } else {
                ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows("");
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    shows.add(cursor.getShow());
                }
                cursor.close();
            }
            return shows;
        }

        @Override
        protected void onPostExecute(MobileBackend backend) {
            if (mTaskCompleteCallback != null) {
                mTaskCompleteCallback.loginComplete(!Utils.empty(backend.getStringForKey("token")),
                        backend.getStringForKey("error"));
            }
        }
    }
}
