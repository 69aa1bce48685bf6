/*
 * Tests the Alerts drawer page for the single-show build and for the catalog qualifier. start
 * builds MainActivity, runs a backend pass and advances the looper 6 s for the delayed reload.
 * Each test calls refreshShow before or after start, depending on whether the show must exist at
 * launch. openPage is package-visible and is also used by MainActivityTest. open taps a row
 * through SettingsFragmentTest.tap, checks the class of the screen the tap asked for, and builds
 * that screen.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import tv.wizzard.podcastapp.DB.AlertDatabase;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.AlertActivity;
import tv.wizzard.podcastapp.Views.AlertItemDetailActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Alerts page: the show's alerts and what each opens; in the catalog build, the followed
 * shows with alerts (job 28).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * Tests call refreshShow on it to make a show's data available before it is followed or
     * listed.
     */
    @Rule public TestBackend backend = new TestBackend();

    private MainActivity mActivity;

    private void start() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.runBackendService();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /**
     * Shows the drawer's page with the given title.
     */
    static Fragment openPage(MainActivity activity, String title) {
        // contentEquals accepts any CharSequence title. If no menu title matches, the loop ends in
        // an AssertionError that names the missing page.
        for (int i = 0; i < MainMenuManager.get().getNumberMenus(); i++) {
            if (title.contentEquals(MainMenuManager.get().getMenuTitleForPosition(i))) {
                activity.onNavigationDrawerItemSelected(i, 0);
                shadowOf(getMainLooper()).idle();
                // Drawer pages are tagged with their position as a string.
                return activity.getFragmentManager().findFragmentByTag(Integer.toString(i));
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static String alertTitle(ListView list, int position) {
        // Each list item is an AlertsCursor already positioned on that row.
        return ((AlertDatabase.AlertsCursor) list.getItemAtPosition(position)).getAlerts().getTitle();
    }

    /**
     * Taps a row and starts the screen it asks for, which must be of the given class.
     */
    private static <T extends Activity> T open(Activity from, ListView list, int position, Class<T> screen) {
        SettingsFragmentTest.tap(list, position);
        // getNextStartedActivity pops the intent, so each open consumes exactly one started
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling lets the new screen's posted loading finish before its views are read.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Show 619 has 5 alerts. Row 0 is an episode alert that opens the episode's detail. Row 2 is a
     * page alert whose web view loads the given url, and row 4 is the welcome alert.
     */
    @Test
    public void alertsPageListsTheShowsAlertsAndOpensEpisodeOrPage() {
        backend.refreshShow(619);
        start();
        ListView list = (ListView) openPage(mActivity, "Alerts").getView().findViewById(R.id.elemList);
        assertEquals(5, list.getCount());
        assertEquals("New episode: The Last Ferry of the Season", alertTitle(list, 0));

        Activity episode = open(mActivity, list, 0, AlertItemDetailActivity.class);
        assertEquals("The Last Ferry of the Season", ((TextView) episode.findViewById(R.id.itemTitle)).getText().toString());

        Activity page = open(mActivity, list, 2, AlertItemDetailActivity.class);
        assertEquals("https://www.example.com/tidewater/live", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The welcome alert has neither episode nor page: nothing opens.
        SettingsFragmentTest.tap(list, 4);
        // The earlier opens consumed their intents, so a null here means tapping row 4 queued
        // nothing.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    /**
     * Only 8101, of the two followed shows, has alerts, so the page lists one show; opening it
     * shows 3 alerts. Following 8107 afterwards must add a second row to the same list after an
     * idle.
     */
    @Test
    @Config(qualifiers = "mcc901")
    public void catalogAlertsPageListsFollowedShowsWithAlerts() {
        start();
        for (long destId : new long[] {8101, 8102}) {
            backend.refreshShow(destId);
            ShowManager.get().getShow(destId).installShow(mActivity);
        }
        // Lets the delayed reloads that the installs triggered run before the page is opened.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        ListView shows = (ListView) openPage(mActivity, "Alerts").getView().findViewById(R.id.mainListView);
        assertEquals(1, shows.getCount());
        assertEquals(8101, ((ShowDatabase.ShowCursor) shows.getItemAtPosition(0)).getShow().getDestId());

        Activity alerts = open(mActivity, shows, 0, AlertActivity.class);
        ListView list = (ListView) alerts.findViewById(R.id.elemList);
        assertEquals(3, list.getCount());

        // Following another show with alerts adds it to the page.
        backend.refreshShow(8107);
        ShowManager.get().getShow(8107).installShow(mActivity);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, shows.getCount());
    }
}
