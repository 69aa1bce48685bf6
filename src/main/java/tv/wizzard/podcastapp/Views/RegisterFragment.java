/*
 * Registration form with an email, a password typed twice and a terms checkbox. A click validates
 * the fields locally, shows a working dialog and runs RegisterTask off the main thread. When the
 * task finishes, its callback records the registration for the destination id on success and
 * broadcasts a system message in both outcomes. It then dismisses the dialog if the fragment is
 * still attached. Validation errors are also reported through a system-message broadcast rather
 * than inline.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.WebTextView;
import tv.wizzard.podcastapp.Widgets.WorkingDialogFragment;

public class RegisterFragment extends LibsynFragment {
    /**
     * Argument key for the destination id; newInstance writes it and onCreateView reads it.
     */
    public static final String REGISTER_FRAGMENT_DESTID = "tv.wizzard.podcastapp.register_fragment_destid";

    private TextView mEmailTextView;
    private TextView mPasswordTextView;
    private TextView mPasswordConfirm;
    private CheckBox mConfirmTOS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object across configuration changes, and the
        // pending task's callback refers to it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.register, container, false);

        WebTextView tosView = (WebTextView) v.findViewById(R.id.terms_description);
        // The terms text is HTML so the agreement link can be followed from the WebTextView.
        tosView.setHTMLText("By clicking this box, I agree to the <a href=\"https://ssl-static.libsyn.com/p/assets/tos/tos-mylibsyn.html\">MyLibsyn Terms and Conditions</a>");

        mEmailTextView = (TextView) v.findViewById(R.id.email);
        mPasswordTextView = (TextView) v.findViewById(R.id.password);
        mPasswordConfirm = (TextView) v.findViewById(R.id.passwordConfirm);
        mConfirmTOS = (CheckBox) v.findViewById(R.id.myibsyn_agree);

        // Read once when the view is built and captured by the click handler, so the same id is
        // sent with the registration after success.
        final long destId = getArguments().getLong(REGISTER_FRAGMENT_DESTID);

        Button register = (Button) v.findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check in fieldsValid passes; that method broadcasts
                // the failures itself.
                if (fieldsValid()) {
                    final String email = mEmailTextView.getText().toString();
                    String password = mPasswordTextView.getText().toString();

                    FragmentManager fm = getFragmentManager();
                    WorkingDialogFragment dialog = new WorkingDialogFragment();
                    // The dialog is tagged "Dialog" so the completion callback finds it by tag
                    // instead of holding this reference.
                    dialog.show(fm, "Dialog");

                    RegisterTask task = new RegisterTask(new RegisterTask.RegisterTaskCompleteCallback() {
                        @Override
                        public void registerComplete(boolean status, String errorMessage) {
                            if (status) {
                                MobileBackend backend = new MobileBackend();
                                // onPostExecute saves the login email before calling this
                                // callback, so getLoginEmail returns the address just registered.
                                // The destination id is sent as a string.
                                backend.sendRegistration(LoginFragment.getLoginEmail(), "" + destId);

                                Bundle intentBundle = new Bundle();
                                LibsynBroadcast libsynBroadcast = new LibsynBroadcast(LibsynApp.getContext());

                                intentBundle.putString("title", "Registration Complete");
                                intentBundle.putString("message", "Please check " + email + " for registration email.");
                                // autoDismiss is set only on the success message; the failure
                                // message carries the backend's error text.
                                intentBundle.putBoolean("autoDismiss", true);

                                libsynBroadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                            } else {
                                Bundle intentBundle = new Bundle();
                                LibsynBroadcast libsynBroadcast = new LibsynBroadcast(LibsynApp.getContext());

                                intentBundle.putString("title", "Invalid Registration");
                                intentBundle.putString("message", errorMessage);

                                libsynBroadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE",intentBundle);
                            }
                            // The dialog may already be gone, for example after the fragment
                            // manager was rebuilt or the user left the screen, so a missing tag
                            // or fragment manager is tolerated.
                            WorkingDialogFragment workingFragment = isAdded() ? (WorkingDialogFragment)(getFragmentManager().findFragmentByTag("Dialog")) : null;
                            if (workingFragment != null) {
                                workingFragment.getDialog().dismiss();
                            }
                        }
                    });

                    // Arguments go in the order email, then password, which is the order
                    // doInBackground reads them.
                    task.execute(email, password);
                }
            }
        });

        return v;
    }

    /**
     * Packs the id into the arguments. An id of 0 returns null instead of a fragment.
     */
    public static Fragment newInstance(Long destId) {
        Bundle args = new Bundle();

        args.putLong(REGISTER_FRAGMENT_DESTID, destId.longValue());

        Fragment fragment;
        if (destId == 0) {
            fragment = null;
        } else {
            fragment = new RegisterFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Collects every failed check into one newline-separated message rather than stopping at the
     * first. If the message is empty it returns true; otherwise it broadcasts the message titled
     * Error and returns false. For example, password "ab c" with a matching confirmation adds both
     * "Password must be at least 6 characters" and "Password cannot contain spaces".
     */
    private boolean fieldsValid() {
        String errorMsg = "";
        String password = mPasswordTextView.getText().toString();
        String email = mEmailTextView.getText().toString();

        if (mEmailTextView.getText().toString().length() == 0) {
            errorMsg = errorMsg + "Email Address is blank\n";
        }

        // The two passwords are compared exactly, character for character.
        if (!password.equals(mPasswordConfirm.getText().toString())) {
            errorMsg = errorMsg + "Passwords do not match\n";
        }

        if (password.length() < 6) {
            errorMsg = errorMsg + "Password must be at least 6 characters\n";
        }

        if (StringHasCharacter(password, ' ')) {
            errorMsg = errorMsg + "Password cannot contain spaces\n";
        }

        if (StringHasCharacter(password, '\\')) {
            errorMsg = errorMsg + "Password cannot contain backslashes\n";
        }

        if (StringHasCharacter(password, '/')) {
            errorMsg = errorMsg + "Password cannot contain slashes\n";
        }

        // The email only needs a '.' and an '@' somewhere, in any order, so "x.y@z" passes.
        if (!StringHasCharacter(email, '.') || !StringHasCharacter(email, '@')) {
            errorMsg = errorMsg + "Invalid email\n";
        }

        if (!mConfirmTOS.isChecked()) {
            errorMsg = errorMsg + "Terms of Service must be acknowledged\n";
        }

        if (Utils.empty(errorMsg)) {
            return true;
        } else {
            Bundle intentBundle = new Bundle();
            intentBundle.putString("title", "Error");
            intentBundle.putString("message", errorMsg);

            LibsynBroadcast libsynBroadcast = new LibsynBroadcast(LibsynApp.getContext());
            libsynBroadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
        }

        return false;
    }
    /**
     * True when c occurs anywhere in s; s must not be null.
     */
    private boolean  StringHasCharacter(String s, char c) {
        return s.indexOf(c) != -1;
    }

    /**
     * Being a static nested class, the task holds no implicit reference to the fragment and
     * reaches the UI only through the callback it is given.
     */
    private static class RegisterTask extends AsyncTask<String, Void, MobileBackend> {
        private RegisterTaskCompleteCallback mTaskCompleteCallback;

        /**
         * status is true only when the backend's "success" value is "1"; errorMessage is the
         * backend's "error" value, passed in both outcomes.
         */
        public interface RegisterTaskCompleteCallback {
            void registerComplete(boolean status, String errorMessage);
        }

        public RegisterTask(RegisterTaskCompleteCallback taskCompleteCallback) {
            mTaskCompleteCallback = taskCompleteCallback;
        }

        @Override
        protected MobileBackend doInBackground(String... loginParams) {
            MobileBackend backend = null;

            // The click handler always passes exactly two values, email and then password.
            if (loginParams.length == 2) {
                String login = loginParams[0];
                String password = loginParams[1];

                backend = new MobileBackend();
                backend.doRegistration(login, password);

                // The login is stored on the backend object so onPostExecute, which runs on the
                // main thread, can read it back.
                backend.setUserObject(login);
            }

            return backend;
        }

        @Override
        protected void onPostExecute(MobileBackend backend) {
            // Any "success" value other than "1" counts as a failed registration.
            boolean registrationStatus = backend.getStringForKey("success").equals("1");
            String login = (String) backend.getUserObject();
            // The email is saved before the callback runs, which is the order the callback's
            // getLoginEmail call relies on.
            if (!Utils.empty(login)) {
                LoginFragment.updateLoginEmail(login);
            }
            if (mTaskCompleteCallback != null) {
                String errorMessage = backend.getStringForKey("error");
                mTaskCompleteCallback.registerComplete(registrationStatus, errorMessage);
            }
        }
    };
}
