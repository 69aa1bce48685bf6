/*
 * Tests MainActivity's drawer, pages, dialogs and launch extras for the single-show build and for
 * the mcc901 qualifier. start builds the activity from an optional intent, runs a backend pass and
 * advances 6 s for the delayed loaders. drawerEntries reads the drawer's items, and page finds a
 * drawer page by its position tag. Some tests set up state before start: refreshShow, installShow
 * or a saved drawer position. startedActivities drains the application's queue of started screens
 * and of picks one by class, while answer and promptShown drive ContactRate's rate dialog.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.wizzard.podcastapp.Alarm.AlarmFragment;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.AlertsDescriptor;
import tv.wizzard.podcastapp.Managers.AlarmDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.SlidingTab.SlidingTabLayout;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Views.WebViewActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Preference key for the drawer position; a tap saves it, and a test saves it before start so
     * the activity reopens on that entry.
     */
    private static final String DRAWER_POSITION = "selected_navigation_drawer_position";
    /**
     * 24 * 60 * 60 is int arithmetic giving 86,400; the 1000L factor makes the result a long,
     * 86,400,000 ms.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @Rule public TestBackend backend = new TestBackend();

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        backend.runBackendService();
        // The show and application loaders try again after 5 s until the refresh has stored them
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        return activity;
    }

    private static ListView drawer(MainActivity activity) {
        // The navigation drawer fragment's root view is the ListView itself.
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static List<String> drawerEntries(MainActivity activity) {
        ListAdapter adapter = drawer(activity).getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item's toString gives the entry's title.
            entries.add(adapter.getItem(i).toString());
        }
        return entries;
    }

    private static Fragment page(MainActivity activity, int position) {
        return activity.getFragmentManager().findFragmentByTag(Integer.toString(position));
    }

    /**
     * The single-show drawer has 8 entries, and page 0 is a tab pager with three tabs. Tapping tab
     * 2 moves the pager and selects the tab. Tapping drawer row 5, Contact, shows a
     * ShowContactFragment tagged "5", hides page 0 without removing it, and saves 5.
     */
    @Test
    public void singleShowStartsRefreshesAndOpensDrawerEntries() {
        MainActivity activity = start(null);

        assertEquals(Arrays.asList("Episodes", "Categories", "Alerts", "Extras", "Share", "Contact",
                "Alarm", "Settings"), drawerEntries(activity));
        assertTrue(page(activity, 0) instanceof ListMainPagerFragment);
        // The SlidingTabLayout's first child is the strip whose children are the tab TextViews.
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Episodes", "Favorites", "Downloads"), titles);
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());

        ListView drawer = drawer(activity);
        // performItemClick gets the row view, position 5 and id 5.
        drawer.performItemClick(drawer.getChildAt(5), 5, 5);
        shadowOf(getMainLooper()).idle();

        assertTrue(page(activity, 5) instanceof ShowContactFragment);
        assertTrue(page(activity, 5).isVisible());
        assertTrue(page(activity, 0).isHidden());
        assertEquals(5, Utils.readIntPreference(DRAWER_POSITION));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void catalogDrawerListsItsEntries() {
        // A followed show; a catalog refresh stores the application; the screen reopens on the
        // entry picked before
        backend.refreshShow(619);
        // Follows 619, then starts BackendService so the next pass also stores the application, as
        // the activity needs at launch.
        ShowManager.get().getShow(619).installShow(LibsynApp.getContext());
        LibsynApp.getContext().startService(new Intent(LibsynApp.getContext(), BackendService.class));
        backend.runBackendService();
        Utils.saveIntPreference(6, DRAWER_POSITION);

        // Reopens on saved position 6, which in the nine-entry catalog drawer is Contact.
        MainActivity activity = start(null);

        assertEquals(Arrays.asList("Shows", "My Shows", "Categories", "Alerts", "Playlists", "Share",
                "Contact", "Alarm", "Settings"), drawerEntries(activity));
        assertTrue(page(activity, 6) instanceof ShowContactFragment);
        assertTrue(page(activity, 6).isVisible());
    }

    /**
     * With only 8101 followed, the Settings page is a SettingsFragment. Following 8103 makes the
     * next opening of Settings a PremiumSettingsFragment, while the drawer entries stay equal to
     * those read before.
     */
    @Test
    @Config(qualifiers = "mcc901")
    public void catalogSettingsPageTurnsPremiumWhenAPremiumShowIsFollowed() {
        backend.refreshShow(8101);
        ShowManager.get().getShow(8101).installShow(LibsynApp.getContext());
        MainActivity activity = start(null);
        List<String> entries = drawerEntries(activity);
        assertEquals(SettingsFragment.class, AlertsTest.openPage(activity, "Settings").getClass());

        // Archive Hours is premium; the drawer's entries stay as they were.
        backend.refreshShow(8103);
        ShowManager.get().getShow(8103).installShow(LibsynApp.getContext());
        shadowOf(getMainLooper()).idle();
        assertEquals(entries, drawerEntries(activity));
        assertEquals(PremiumSettingsFragment.class, AlertsTest.openPage(activity, "Settings").getClass());
    }

    /**
     * A SYSTEM_MESSAGE broadcast with title and message extras makes the running activity show an
     * AlertDialog with that title and message.
     */
    @Test
    public void systemMessageIsShownAsDialog() {
        start(null);
        Bundle extras = new Bundle();
        extras.putString("title", "Offline");
        extras.putString("message", "Unable to refresh.");
        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", extras);
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Offline", shadowOf(dialog).getTitle().toString());
        assertEquals("Unable to refresh.", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Three launches, each reading one extra. pageDescriptor with an AlarmDescriptor opens the
     * Alarm page at position 6, and page 0 is never added. url and item_id each start MainActivity
     * with an AlertsDescriptor, plus a WebViewActivity with the url as data or an
     * ItemPagerActivity for that episode.
     */
    @Test
    public void notificationDeepLinksOpenTheirTargets() {
        backend.refreshShow(619);

        // pageDescriptor (as the alarm's notification gives it): its drawer page
        MainActivity activity = start(new Intent().putExtra("pageDescriptor", new AlarmDescriptor()));
        assertTrue(page(activity, 6) instanceof AlarmFragment);
        assertTrue(page(activity, 6).isVisible());
        assertNull(page(activity, 0));

        // url: the web view, over the alerts page
        start(new Intent().putExtra("url", "http://127.0.0.1:18642/alerts/page.html"));
        // Read from the application, not one activity, because the second and third start()
        // results are not kept. Draining also clears intents left by the previous launch.
        List<Intent> opened = startedActivities();
        assertTrue(of(opened, MainActivity.class).getParcelableExtra("pageDescriptor") instanceof AlertsDescriptor);
        assertEquals(Uri.parse("http://127.0.0.1:18642/alerts/page.html"), of(opened, WebViewActivity.class).getData());

        // item_id: the episode, over the alerts page
        start(new Intent().putExtra("item_id", "7310003"));
        opened = startedActivities();
        assertTrue(of(opened, MainActivity.class).getParcelableExtra("pageDescriptor") instanceof AlertsDescriptor);
        // item_id arrives as the string "7310003" but reaches the pager as the Serializable long
        // 7310003.
        assertEquals(7310003L, of(opened, ItemPagerActivity.class).getSerializableExtra("tv.wizzard.podcastapp.list_element_id"));
    }

    /**
     * Pops intents until getNextStartedActivity returns null, emptying the queue for the next
     * check.
     */
    private static List<Intent> startedActivities() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Matches the component's class name exactly, and returns null when nothing matches, so the
     * caller's next call throws.
     */
    private static Intent of(List<Intent> intents, Class<?> activityClass) {
        for (Intent intent : intents) {
            if (intent.getComponent().getClassName().equals(activityClass.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Sets an installer package and backdates lastUpdateTime by 6 days, so the prompt appears at
     * start. Positive opens the store page for the package and stops further prompts. Neutral
     * stops the prompt until the last prompt time is 6 days old. Negative starts nothing and stops
     * further prompts.
     */
    @Test
    public void ratePromptAfterFiveDaysAndItsThreeAnswers() {
        backend.refreshShow(619);
        String pkg = LibsynApp.getContext().getPackageName();
        LibsynApp.getContext().getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        PackageInfo info = shadowOf(LibsynApp.getContext().getPackageManager()).getInternalMutablePackageInfo(pkg);
        // lastUpdateTime is in milliseconds: now minus 6 × 86,400,000.
        info.lastUpdateTime = System.currentTimeMillis() - 6 * DAY_MS;

        MainActivity activity = start(null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Tidewater Tales", shadowOf(prompt).getTitle().toString());

        // Rate It Now: the store, and no prompt for a year
        answer(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(promptShown(activity));

        // Remind Me Later: not now, again five days on
        Utils.saveLongPreference(0, "LibsynLastRatePromptTime");
        assertTrue(promptShown(activity));
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(promptShown(activity));
        // LibsynLastRatePromptTime is in seconds: now/1000 minus 6 × 86,400,000/1000, which is
        // 518,400 seconds, 6 days back.
        Utils.saveLongPreference(System.currentTimeMillis() / 1000 - 6 * DAY_MS / 1000, "LibsynLastRatePromptTime");
        assertTrue(promptShown(activity));

        // No, Thanks: no store, no prompt for a year
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(promptShown(activity));
    }

    /**
     * Idling lets the work that the button's handler posted run before the next check.
     */
    private static void answer(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * reset() clears the last dialog, so a null afterwards means this checkRate call showed
     * nothing.
     */
    private static boolean promptShown(MainActivity activity) {
        ShadowAlertDialog.reset();
        ContactRate.checkRate(activity, "Tidewater Tales");
        return ShadowAlertDialog.getLatestAlertDialog() != null;
    }
}
