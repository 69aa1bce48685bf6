/*
 * Robolectric tests of premium sign-in and registration against the TestBackend rule. They cover
 * request shape, failure dialogs, token storage, the login timeout and the startup sign-in gate
 * under the mcc902 qualifier. The answer helper installs fixed JSON replies on the backend's HTTP
 * server for a path. loginIntent, signIn and premiumLocked build the login intent, fill and submit
 * the form, and read whether the premium episode is locked. Tests that reach sign-in from
 * MainActivity reuse SettingsFragmentTest helpers to open settings and tap rows by label. Lock
 * state and token are read through ItemManager and LoginFragment static methods after each step.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.MainViews.SettingsFragmentTest;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * A premium episode of show 619.
     */
    private static final long PREMIUM_ITEM = 7310003;

    /**
     * There is no setUp here. Each test decides whether and when show 619 is refreshed, since some
     * must install handlers before the first request.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The handler replies 200 with the JSON as UTF-8. The length comes from the byte array, not
     * the string, so non-ASCII text still matches. Closing the response stream in
     * try-with-resources ends the exchange.
     */
    private void answer(String path, final String json) {
        backend.server().handle(path, (HttpExchange exchange) -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * DEST_ID carries the show id as a string.
     */
    private static Intent loginIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra(LoginActivity.DEST_ID, "619");
        return intent;
    }

    /**
     * Fills the form, submits it, and idles the main looper so work posted by the click runs
     * before the caller asserts.
     */
    private static void signIn(Activity login) {
        ((TextView) login.findViewById(R.id.email)).setText("listener@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("harbor-tide");
        login.findViewById(R.id.login).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads the lock state of the premium episode fresh from ItemManager on each call.
     */
    private static boolean premiumLocked() {
        return ItemManager.get().getItem(PREMIUM_ITEM).locked();
    }

    @Test
    public void refusedSignInShowsTheErrorAndKeepsPremiumLocked() {
        // No login reply is installed, and the test expects the backend's default answer to be
        // handled as a refusal.
        backend.refreshShow(619);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup().get();
        signIn(login);

        // The refusal must show as a dialog with this title while the login screen stays open.
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign In Failed", shadowOf(message).getTitle().toString());
        assertFalse(login.isFinishing());
        assertFalse(LoginFragment.isLoggedIn());
        assertTrue(premiumLocked());
    }

    @Test
    public void signInAndRegisterSendTheCredentialsInAPostBody() throws Exception {
        // Each entry records one request as method, raw query and body joined by "|".
        final List<String> requests = new ArrayList<>();
        for (String path : new String[] {"/my/app/login/", "/my/app/register/"}) {
            backend.server().handle(path, (HttpExchange exchange) -> {
                requests.add(exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery()
                        + "|" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // The length 2 matches the two bytes of "{}".
                exchange.sendResponseHeaders(200, 2);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("{}".getBytes(StandardCharsets.UTF_8));
                }
            });
        }
        // The handlers are in place before the show refresh and the sign-in that reach the server.
        backend.refreshShow(619);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup().get();
        signIn(login);
        login.findViewById(R.id.registerLink).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((TextView) register.findViewById(R.id.email)).setText("listener@example.com");
        ((TextView) register.findViewById(R.id.password)).setText("harbor-tide");
        ((TextView) register.findViewById(R.id.passwordConfirm)).setText("harbor-tide");
        // Ticks the terms box so the form gets past local checks and reaches the server.
        register.findViewById(R.id.myibsyn_agree).performClick();
        register.findViewById(R.id.register).performClick();
        shadowOf(getMainLooper()).idle();

        // The query keeps the version alone; the credentials go in the form body.
        String body = "email=listener%40example.com&password="
                + URLEncoder.encode(MobileBackend.encryptPassword("harbor-tide"), "UTF-8") + "&encrypted=true";
        // Exactly one sign-in and one registration request must arrive.
        assertEquals(2, requests.size());
        for (String request : requests) {
            // split takes a regular expression, so the pipe is escaped.
            String[] parts = request.split("\\|");
            assertEquals("POST", parts[0]);
            // The query must start with version= and hold no second parameter.
            assertTrue(parts[1], parts[1].startsWith("version=") && !parts[1].contains("&"));
            assertEquals(body, parts[2]);
        }
    }

    @Test
    public void acceptedSignInUnlocksPremiumAndSignOutLocksItAgain() {
        // The login reply carries a token, and the state check reports the user as authorized.
        answer("/my/app/login/", "{\"token\":\"tok-42\"}");
        answer("/app/check-state/", "{\"is_authorized\":1}");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView settings = SettingsFragmentTest.openSettings(backend, main.get());
        assertTrue(premiumLocked());

        // Rows are found by section and label, so this tap needs the row to read "Premium Sign
        // In".
        SettingsFragmentTest.tap(settings, SettingsFragmentTest.row(settings, "ACCOUNTS", "Premium Sign In"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        signIn(login);

        // A successful sign-in finishes the login screen with RESULT_OK, stores the token for show
        // 619 and unlocks the episode.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(premiumLocked());
        assertEquals("tok-42", LoginFragment.getLoginToken(619));
        // A refresh of the show keeps its premium access.
        backend.refreshShow(619);
        assertFalse(premiumLocked());

        main.pause().resume();
        // After the pause and resume, the same accounts row is looked up by its sign-out label.
        SettingsFragmentTest.tap(settings, SettingsFragmentTest.row(settings, "ACCOUNTS", "Premium Sign Out"));
        // The backend service is run after the sign-out tap, and only then are logout and relock
        // checked.
        backend.runBackendService();
        assertFalse(LoginFragment.isLoggedIn());
        assertTrue(premiumLocked());
    }

    @Test
    public void signInEndsWhenTheLoginTimeoutPasses() {
        // The show's init gives a login_timeout of 30 days.
        backend.refreshShow(619);
        Show show = ShowManager.get().getShow(619);
        // The token is attached to the show and saved through ShowManager.
        LoginFragment.updateLoginToken("tok-42", show);
        ShowManager.get().updateShow(show);
        assertTrue(LoginFragment.isLoggedIn());
        assertFalse(premiumLocked());

        // The last-login time is stored in seconds. Setting it 31 days back (31 × 24 × 3600 =
        // 2,678,400 s) passes the 30-day timeout.
        Utils.saveLongPreference(System.currentTimeMillis() / 1000 - 31 * 24 * 3600, "LibsynLastLogin");
        assertFalse(LoginFragment.isLoggedIn());
        // Once expired, the token reads back as an empty string.
        assertEquals("", LoginFragment.getLoginToken(619));
        assertTrue(premiumLocked());
    }

    @Test
    public void registerFormReportsEachProblemAndTheRefusal() {
        backend.refreshShow(619);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup().get();
        login.findViewById(R.id.registerLink).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        ((TextView) register.findViewById(R.id.password)).setText("harbor-tide");
        ((TextView) register.findViewById(R.id.passwordConfirm)).setText("harbor-tied");
        register.findViewById(R.id.register).performClick();
        shadowOf(getMainLooper()).idle();
        String errors = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(errors, errors.contains("Email Address is blank"));
        assertTrue(errors, errors.contains("Passwords do not match"));
        assertTrue(errors, errors.contains("Terms of Service must be acknowledged"));

        ((TextView) register.findViewById(R.id.email)).setText("listener@example.com");
        ((TextView) register.findViewById(R.id.passwordConfirm)).setText("harbor-tide");
        // The second submit passes every local check, so the dialog now shows the server's
        // refusal.
        register.findViewById(R.id.myibsyn_agree).performClick();
        register.findViewById(R.id.register).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Registration", shadowOf(refusal).getTitle().toString());
        assertEquals("Registration is closed.", shadowOf(refusal).getMessage().toString());
    }

    @Test
    public void registrationEndingAfterTheUserLeftIsStillReported() {
        backend.refreshShow(619);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup().get();
        login.findViewById(R.id.registerLink).performClick();
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();

        ((TextView) register.get().findViewById(R.id.email)).setText("listener@example.com");
        ((TextView) register.get().findViewById(R.id.password)).setText("harbor-tide");
        ((TextView) register.get().findViewById(R.id.passwordConfirm)).setText("harbor-tide");
        register.get().findViewById(R.id.myibsyn_agree).performClick();
        // The form is valid, so this click sends the registration request.
        register.get().findViewById(R.id.register).performClick();
        // Back before the answer is handled
        register.get().onBackPressed();
        // The activity is torn down before the looper is idled, yet the refusal dialog must still
        // be shown.
        register.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertEquals("Invalid Registration", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "mcc902")
    public void privateBuildAsksForSignInAtStartAndClosesWithout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        // Backing out finishes the login screen.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // The login screen's result code is fed back to MainActivity, which must then finish as
        // well.
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        assertTrue(main.isFinishing());
    }
}
