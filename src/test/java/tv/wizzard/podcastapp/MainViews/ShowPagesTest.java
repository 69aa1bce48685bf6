/*
 * Opens the single show's Extras, Share and Contact pages in a started main activity and checks
 * the intent each row starts. setUp refreshes show 619, builds the activity and runs the backend
 * service. openPage finds a page's list from its title resource. tap clicks a row and returns the
 * next intent Robolectric recorded, or null if the row started none. installApp registers
 * activities with intent filters in the shadow package manager, so share rows can find an app to
 * hand off to.
 */
package tv.wizzard.podcastapp.MainViews;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.ShowBonusActivity;
import tv.wizzard.podcastapp.Views.WebViewActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single show's Extras, Share and Contact pages, shown from the drawer of a started app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowPagesTest {
    /**
     * The show's website as it appears in share text and in a Contact row.
     */
    private static final String WEBSITE = "https://www.example.com/tidewater";

    @Rule public TestBackend backend = new TestBackend();

    private MainActivity mActivity;

    @Before
    public void setUp() {
        backend.refreshShow(619);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.runBackendService();
        shadowOf(getMainLooper()).idle();
    }

    private ListView openPage(int titleRes) {
        return (ListView) AlertsTest.openPage(mActivity, mActivity.getString(titleRes)).getView().findViewById(R.id.mainListView);
    }

    private Intent tap(ListView list, int position) {
        // The row is clicked with a null view and id 0, so the page's listener works from the
        // position alone.
        list.performItemClick(null, position, 0);
        shadowOf(getMainLooper()).idle();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** An app on the device that handles the action for the scheme (and host). */
    private void installApp(String name, String action, String scheme, String host) {
        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        // Each app gets the component "com.example.<name>" with a ".Main" activity.
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Intents passed to startActivity are resolved with the default category, so a filter
        // without it would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (host != null) {
            // A null port in the authority matches any port. With no host, the filter matches on
            // the scheme alone, as for "mailto" and "smsto".
            filter.addDataAuthority(host, null);
        }
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void extrasOpenWallpaperPdfAndBonus() throws Exception {
        ListView list = openPage(R.string.title_extras_view);
        // The page lists three extras, with the wallpaper first.
        assertEquals(3, list.getCount());
        assertEquals("Lighthouse at Dusk", ((Extra) list.getItemAtPosition(0)).getTitle());

        Intent wallpaper = tap(list, 0);
        assertEquals(ShowBonusActivity.class.getName(), wallpaper.getComponent().getClassName());
        // The wallpaper row starts the bonus screen with type 0 and passes the show id as a long.
        assertEquals(0, wallpaper.getIntExtra(ShowBonusActivity.EXTRA_BONUS_TYPE, -1));
        assertEquals(619, wallpaper.getLongExtra("tv.wizzard.podcastapp.list_show_id", 0));

        Intent pdf = tap(list, 1);
        assertEquals(WebViewActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF opens in the in-app web view at its media URL.
        assertEquals("http://127.0.0.1:18642/media/619/tide-table-guide.pdf", pdf.getData().toString());

        // The show's bonus is an mp3, played by the audio bonus screen; an mp4 goes to the video one.
        Intent bonus = tap(list, 2);
        assertEquals(ShowBonusActivity.class.getName(), bonus.getComponent().getClassName());
        assertEquals(2, bonus.getIntExtra(ShowBonusActivity.EXTRA_BONUS_TYPE, -1));
        assertEquals(0, bonus.getIntExtra(ShowBonusActivity.EXTRA_BONUS_SUBTYPE, -1));
        assertEquals(619, bonus.getLongExtra("tv.wizzard.podcastapp.list_show_id", 0));
        // A Show built in memory with an mp4 bonus URL, query string included, is handed straight
        // to ExtraBonus without the page.
        Show videoShow = new Show(619);
        videoShow.setBonusUrl("http://127.0.0.1:18642/media/619/bonus.mp4?x=1");
        new ExtraBonus("Video", videoShow).extraSelected(mActivity);
        assertEquals(1, shadowOf(mActivity).getNextStartedActivity().getIntExtra(ShowBonusActivity.EXTRA_BONUS_SUBTYPE, -1));

        // A bonus the show gives no title is named for what it opens.
        backend.writeData(backend.readData().replace("\"Welcome Aboard\"", "\"\""));
        // The backend data is rewritten with an empty bonus title, then the show is refreshed and
        // a new activity built, so the page reads the changed data.
        backend.refreshShow(619);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 2 is the bonus, now titled "Bonus".
        assertEquals("Bonus", ((Extra) openPage(R.string.title_extras_view).getItemAtPosition(2)).getTitle());
    }

    @Test
    public void shareRowsSendTheShowLink() {
        ListView list = openPage(R.string.title_share_view);
        assertEquals(4, list.getCount());

        // With no email app on the device the user is told so.
        assertNull(tap(list, 0));
        // The most recent broadcast is the one the failed email row sent.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent message = broadcasts.get(broadcasts.size() - 1);
        assertEquals("tv.wizzard.podcastapp.SYSTEM_MESSAGE", message.getAction());
        assertEquals("No app found to handle Email", message.getStringExtra("message"));

        installApp("mail", Intent.ACTION_SENDTO, "mailto", null);
        installApp("sms", Intent.ACTION_SENDTO, "smsto", null);
        installApp("browser", Intent.ACTION_VIEW, "https", "twitter.com");
        // The share rows run with the INTERNET permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        Intent email = tap(list, 0);
        // The email intent carries no recipient, only the "mailto:" scheme.
        assertEquals("mailto:", email.getDataString());
        assertEquals("Tidewater Tales", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("via web: " + WEBSITE));

        // Only the message is sent with the link the shortener gives.
        String sms = tap(list, 1).getStringExtra("sms_body");
        // The SMS text is passed as the assertion message, so a failure prints it.
        assertTrue(sms, sms.contains("via web: http://127.0.0.1:18642/s/"));
        assertFalse(sms.contains(WEBSITE));

        Uri tweet = tap(list, 2).getData();
        assertEquals("twitter.com", tweet.getHost());
        assertEquals("/intent/tweet", tweet.getPath());
        // The whole tweet text travels in the "text" query parameter.
        assertEquals("Check out Tidewater Tales tidewatertales via web: " + WEBSITE + " #pdcst", tweet.getQueryParameter("text"));

        // Facebook's ShareDialog shares the link through its web dialog in FacebookActivity.
        Intent facebook = tap(list, 3);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The shared link is nested in the "params" bundle of the method-arguments extra.
        assertEquals(WEBSITE, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
    }

    @Test
    public void contactRowsUseTheShowsContactData() {
        // Installed from a store, so the app can be rated.
        mActivity.getPackageManager().setInstallerPackageName(mActivity.getPackageName(), "com.android.vending");
        ListView list = openPage(R.string.title_contact_view);
        // Seven contact rows follow, checked in order below.
        assertEquals(7, list.getCount());

        Intent email = tap(list, 0);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The scheme-specific part of the mailto URI is the bare address.
        assertEquals("hello@tidewater.example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Tidewater Tales: I have something to say...", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent facebook = tap(list, 1);
        assertEquals(WebViewActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals("https://www.facebook.com/tidewatertales", facebook.getDataString());
        Intent phone = tap(list, 2);
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:+1-555-0142", phone.getDataString());
        assertEquals("http://www.twitter.com/tidewatertales", tap(list, 3).getDataString());
        assertEquals(WEBSITE, tap(list, 4).getDataString());
        // With a store installer set, the rate row opens the market details page for the app's
        // package.
        assertEquals("market://details?id=tv.wizzard.podcastapp", tap(list, 5).getDataString());
        Intent help = tap(list, 6);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help URL carries the show id as both app_id and destination_id; the version value
        // itself is not checked.
        assertTrue(help.getDataString().startsWith("https://www.example.com/tidewater/help?app_id=619&app_version="));
        assertTrue(help.getDataString().contains("&destination_id=619&"));
    }
}
