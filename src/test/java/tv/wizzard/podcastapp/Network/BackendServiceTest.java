/*
 * Robolectric tests of BackendService's refresh against the local backend that the TestBackend
 * rule serves on a fixed port. Each test may first rewrite the backend's data file with readData
 * and writeData. It then starts a refresh through refreshShow or runBackendService and checks what
 * reached ShowManager, ItemManager, AlertsManager, ApplicationManager and CategoryManager, or
 * which broadcasts went out. The rule resets the app's singletons around each test, so each test
 * starts from an empty database and data edits last only for that test. Edits are plain string or
 * JSON changes, so they depend on the order of entries in the served data.
 */
package tv.wizzard.podcastapp.Network;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.CategoryManager;
import tv.wizzard.podcastapp.Managers.ExternalShowManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackendServiceTest {
    /**
     * Base URL for RSS feeds on the same local server. Adding a query such as ?again makes a URL
     * distinct from the first for the same file, so it is registered and stored as a show of its
     * own.
     */
    private static final String FEEDS = "http://127.0.0.1:" + TestBackend.PORT + "/rss/";

    /**
     * Before each test the rule starts the backend on TestBackend.PORT with a fresh copy of its
     * data, and it stops it afterwards.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void appStartSchedulesHourlyRefreshThatStoresShowAllPagesAndAlerts() {
        // Setting up MainActivity is what schedules the repeating alarm. The next two asserts
        // check that its PendingIntent targets BackendService and that it repeats hourly.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) LibsynApp.getContext()
                .getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(BackendService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // Fires the alarm if it is already due and runs every queued BackendService intent to the
        // end on one service instance, so the refresh has finished before the next line.
        backend.runBackendService();

        Show show = ShowManager.get().getShow(619);
        assertEquals("Tidewater Tales", show.getTitle());
        // This is the show record's own count. The next check counts the rows actually stored, and
        // 25 rows need the third page's five after two full pages of ten.
        assertEquals(25, show.getItemCount());
        // Pages of ten: the newest and the oldest episode come from the first and the third page.
        assertEquals(25, ItemManager.get().getItemCount(619));
        assertEquals("The Last Ferry of the Season", ItemManager.get().getItem(7310001).getTitle());
        assertNotNull(ItemManager.get().getItem(7310025));
        // Five alerts are stored because show 619's push state is enabled in the data.
        // alertsAreNotFetchedForShowWithoutPush disables it and expects none.
        assertEquals(5, alertCount(619));
        // Both broadcasts must carry destId 619 as a long extra; see broadcast below.
        assertTrue(broadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", 619));
        assertTrue(broadcast("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE", 619));
    }

    @Test
    public void secondRefreshDeletesEpisodeRemovedFromData() throws Exception {
        // The first refresh stores all 25 episodes, so the deletion made by the second one can be
        // seen.
        backend.refreshShow(619);
        JsonObject data = new JsonParser().parse(backend.readData()).getAsJsonObject();
        // The first episode in the data is 7310001.
        data.getAsJsonObject("shows").getAsJsonObject("619").getAsJsonArray("episodes").remove(0);
        // Writing the file back makes the server serve the changed data on the next request.
        backend.writeData(data.toString());

        backend.refreshShow(619);
        // The second refresh drops the stored item that no longer appears, leaving 24 of the 25.
        assertNull(ItemManager.get().getItem(7310001));
        assertEquals(24, ItemManager.get().getItemCount(619));
    }

    @Test
    public void alertsAreNotFetchedForShowWithoutPush() throws Exception {
        // The first push state in the data is show 619's.
        backend.writeData(backend.readData().replaceFirst("\"mobile_push_state\": \"enabled\"", "\"mobile_push_state\": \"disabled\""));

        // Episodes are still stored in full. Only the alerts fetch is skipped, so the count is 0
        // rather than the 5 of the first test.
        backend.refreshShow(619);
        assertEquals(25, ItemManager.get().getItemCount(619));
        assertEquals(0, alertCount(619));
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void catalogRefreshStoresApplicationAndCategories() {
        // Started with no EXTRA_DESTID, unlike refreshShow. Under the mcc901 configuration
        // qualifier the run stores the application record and the categories checked below.
        LibsynApp.getContext().startService(new Intent(LibsynApp.getContext(), BackendService.class));
        backend.runBackendService();

        Application app = ApplicationManager.get().getApplication();
        assertEquals("catalog@example.com", app.getEmail());
        assertEquals("position", app.getShowSort());
        assertTrue(app.hasAlerts());
        assertEquals("Arts & Culture", CategoryManager.get().getCategory(101).getName());
        assertEquals(10, CategoryManager.get().getCategory(101).getCount());
        assertEquals("History & Society", CategoryManager.get().getCategory(103).getName());
    }

    @Test
    public void customRssShowIsReadFromItsFeedAndItemsWithoutGuid() throws Exception {
        // retrieveDestinationId registers the feed URL and returns the id the show is stored
        // under. refreshShow then reads the RSS feed itself.
        long destId = ExternalShowManager.retrieveDestinationId(FEEDS + "harbor-walks.xml");
        backend.refreshShow(destId);
        assertEquals("Harbor Walks", ShowManager.get().getShow(destId).getTitle());
        assertEquals(6, ItemManager.get().getItemCount(destId));

        // An item without guid is known by its title.
        long noGuidId = ExternalShowManager.retrieveDestinationId(FEEDS + "no-guid.xml");
        backend.refreshShow(noGuidId);
        // Both items are kept although neither has a guid, so their distinct titles give two rows.
        assertEquals(2, ItemManager.get().getItemCount(noGuidId));

        // One with neither guid, title nor description gets an id of its own.
        backend.writeData(backend.readData().replace("\"Draft Two\"", "\"\"").replace("\"Draft Two.\"", "\"\""));
        // The ?again query gives a new URL, and so a new show id, so the blanked items are read
        // into a fresh show rather than merged with noGuidId's.
        long blankId = ExternalShowManager.retrieveDestinationId(FEEDS + "no-guid.xml?again");
        backend.refreshShow(blankId);
        assertEquals("Drafts Feed", ShowManager.get().getShow(blankId).getTitle());
        // Draft Two's title and description are now empty, yet it is still stored beside the other
        // item, giving two rows.
        assertEquals(2, ItemManager.get().getItemCount(blankId));

        // An empty or non-numeric duration leaves the rest of the feed to be read.
        backend.writeData(backend.readData().replace("\"10:00\"", "\"\"").replace("\"11:35\"", "\"soon\""));
        // ?durations gives yet another show id for the same feed file.
        long durationId = ExternalShowManager.retrieveDestinationId(FEEDS + "harbor-walks.xml?durations");
        backend.refreshShow(durationId);
        // All six items are stored, the same as on the first read of this feed, so neither bad
        // duration stops the parse.
        assertEquals(6, ItemManager.get().getItemCount(durationId));
    }

    @Test
    public void autoLoginTokenIsCarriedOnceInTheEpisodesUrls() throws Exception {
        // The first auto-login token in the data is show 619's.
        backend.writeData(backend.readData().replaceFirst("\"autologin_token\": \"\"", "\"autologin_token\": \"tok\""));
        // Refreshing twice checks that a second pass does not add the token again to a URL that
        // already carries it.
        backend.refreshShow(619);
        backend.refreshShow(619);
        String bonus = ItemManager.get().getItem(7310011).getBonus();
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is exactly the number of /auth_token/ occurrences. The bonus URL itself serves as the
        // assertion's message.
        assertEquals(bonus, 1, bonus.split("/auth_token/", -1).length - 1);
    }

    /**
     * Counts the alerts stored for a show and closes the cursor before returning the count.
     */
    private static int alertCount(long destId) {
        Cursor cursor = AlertsManager.get().queryAlerts(destId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * True when any broadcast Robolectric recorded during the test has the given action and a
     * destId long extra equal to destId. A missing extra reads as 0, which matches no show id used
     * here.
     */
    private static boolean broadcast(String action, long destId) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && intent.getLongExtra("destId", 0) == destId) {
                return true;
            }
        }
        return false;
    }
}
