/*
 * Drives the Settings page of a started main activity: it finds rows by section and title, taps
 * them or flips their switches, then reads the values back through the app's preference readers
 * and managers. openSettings, row and tap are static so other page tests can reuse them. row walks
 * the adapter and tracks which section header it last passed. The tests cover switches and
 * choices, a skip choice made while a bonus player is open, confirming a delete of all downloads,
 * and the version shown on the About screen.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.AboutActivity;
import tv.wizzard.podcastapp.Views.BonusActivity;
import tv.wizzard.podcastapp.Views.SettingItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Set by the private openSettings, so tests can read the intents this activity starts.
     */
    private MainActivity mActivity;

    /**
     * Lets the started app run its refresh, then shows its Settings page, as the drawer does.
     */
    public static ListView openSettings(TestBackend backend, MainActivity activity) {
        // Runs the app's refresh and idles the looper, so the data the page reads is loaded before
        // the page is shown.
        backend.runBackendService();
        shadowOf(getMainLooper()).idle();
        return (ListView) AlertsTest.openPage(activity, "Settings").getView().findViewById(R.id.mainListView);
    }

    private ListView openSettings() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return openSettings(backend, mActivity);
    }

    /**
     * Position of the row titled title in the section titled section.
     */
    public static int row(ListView list, String section, String title) {
        // The flag turns true at a header whose title equals section and false at any other
        // header, so a title matches only between its own header and the next one. For example,
        // row(list, "SKIP AHEAD TIME INCREMENT", "5 Seconds") passes over a "5 Seconds" row under
        // a different header.
        boolean inSection = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SettingItem item = (SettingItem) list.getAdapter().getItem(i);
            if (item.isSection()) {
                inSection = item.getTitle().equals(section);
            } else if (inSection && item.getTitle().equals(title)) {
                return i;
            }
        }
        // A missing row fails the test with its title rather than returning a position that
        // matches nothing.
        throw new AssertionError("no row " + title);
    }

    /**
     * Taps a row, built as the list builds it.
     */
    public static void tap(ListView list, int position) {
        // performItemClick calls the list's item click listener with a freshly built row view,
        // passing the position as both position and id; the idle then runs any work the listener
        // posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    private void flipSwitch(ListView list, String section, String title) {
        // The click goes to the switch's own listener inside the row, not to the list's item
        // listener, which tap would trigger.
        list.getAdapter().getView(row(list, section, title), null, list).findViewById(R.id.settingSwitch).performClick();
    }

    @Test
    public void switchesAndChoicesStoreWhatTheirReadersRead() {
        ListView list = openSettings();

        // Defaults: continuous off, top to bottom on, Wi-Fi only on, high quality off.
        flipSwitch(list, "CONTINUOUS PLAYBACK", "Continuous Playback");
        flipSwitch(list, "CONTINUOUS PLAYBACK", "Play Top to Bottom");
        flipSwitch(list, "NEW EPISODE AUTO DOWNLOAD", "Auto Download Wifi Only");
        flipSwitch(list, "OTHER SETTINGS", "High Quality Playback");
        // The three choice rows are tapped through the list's item listener, each within its own
        // section.
        tap(list, row(list, "NEW EPISODE AUTO DOWNLOAD", "Keep 5 Episodes"));
        tap(list, row(list, "SKIP BACK TIME INCREMENT", "10 Seconds"));
        tap(list, row(list, "SKIP AHEAD TIME INCREMENT", "5 Seconds"));

        // The top-to-bottom read passes true as its fallback, so reading false shows the flipped
        // value was stored.
        assertTrue(Utils.readBooleanPreference("libsynContinuousPlayback"));
        assertFalse(Utils.readBooleanPreference("libsynPlayTopToBottom", true));
        assertFalse(SettingsFragment.AutoDownloadWifiOnly());
        Item item = ItemManager.get().getItem(7310001);
        // With high quality playback on, the episode's playback URI is its own URL.
        assertEquals(Uri.parse(item.getUrl()), item.getPlaybackUri());
        // Each value equals the number in the chosen row's title.
        assertEquals(5, SettingsFragment.getAutoDownloadCount());
        assertEquals(10, SkipManager.get().getBackInterval());
        assertEquals(5, SkipManager.get().getAheadInterval());
    }

    @Test
    public void skipChoiceWithAnEpisodesBonusPlayerOpen() {
        ListView list = openSettings();
        // The bonus player, opened from its episode, has no skip buttons.
        Intent bonus = new Intent(mActivity, BonusActivity.class);
        // The item id extra is passed as a long.
        bonus.putExtra("tv.wizzard.podcastapp.info_item_id", 7310011L);
        // The bonus activity is built and left running while the skip choice is made on the
        // settings page.
        Robolectric.buildActivity(BonusActivity.class, bonus).setup();
        shadowOf(getMainLooper()).idle();

        tap(list, row(list, "SKIP AHEAD TIME INCREMENT", "5 Seconds"));
        // The choice is still stored while that player is open.
        assertEquals(5, SkipManager.get().getAheadInterval());
    }

    @Test
    public void deleteAllDownloadsAsksThenDeletes() throws Exception {
        ListView list = openSettings();
        Item item = ItemManager.get().getItem(7310001);
        // The path under the external directory equals the one stored with setDownloaded below, so
        // the item points at this file.
        File file = new File(Utils.getExternalDir(null, null, true), "619/7310001/episode.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        item.setDownloaded("619/7310001/episode.mp3");
        // The item is saved with its download path, and the backend's playlist pass runs before
        // the delete.
        ItemManager.get().updateItem(item);
        backend.runPlaylistPass();

        tap(list, row(list, "OTHER SETTINGS", "Delete All Downloads"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete all downloads?", shadowOf(dialog).getMessage().toString());
        // Showing the dialog deletes nothing; the file stays until the positive button is pressed.
        assertTrue(file.exists());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the delete work that the confirm button posted.
        shadowOf(getMainLooper()).idle();
        assertFalse(file.exists());
        // The item's download path is cleared as well as the file.
        assertTrue(Utils.empty(ItemManager.get().getItem(7310001).getDownloaded()));
    }

    @Test
    public void aboutShowsTheVersion() {
        ListView list = openSettings();
        tap(list, row(list, "OTHER SETTINGS", "About"));

        // The About row only records an intent, so the screen is built from it here.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        String version = ((TextView) about.findViewById(R.id.app_version)).getText().toString();
        assertFalse(version.isEmpty());
        // The version label holds the package version, checked to be non-empty first.
        assertEquals(Utils.getPackageVersion(), version);
    }
}
