/*
 * Robolectric tests of the mark-played screen against show 619, opened with no show in its intent.
 * Before each test the show is refreshed from the test backend and the activity is built, and its
 * list is kept. Helpers find a row under a section header through SettingsFragmentTest and tap it,
 * and pickDate confirms a date picker. One test applies a start and end day, then checks the
 * played flag and last-played position of five consecutive item ids. The other opens the
 * individual-episode screen from the intent that was started, checks two episodes and saves.
 */
package tv.wizzard.podcastapp.Views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.MainViews.SettingsFragmentTest;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkPlayedFragmentTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private MarkPlayedActivity mActivity;
    private ListView mList;

    @Before
    public void openMarkEpisodes() {
        // Loads show 619 before the screen is built, so the items the tests read back from
        // ItemManager exist.
        backend.refreshShow(619);
        // As the Settings page starts it: no show given.
        mActivity = Robolectric.buildActivity(MarkPlayedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarkPlayedActivity.class)).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.mainListView);
    }

    /**
     * Position of the row with this title within the MARK MULTIPLE section, looked up by
     * SettingsFragmentTest.row.
     */
    private int row(String title) {
        return SettingsFragmentTest.row(mList, "MARK MULTIPLE", title);
    }

    /**
     * Taps the named date row, sets the dialog to the given day of August and confirms with the
     * positive button, as a user would.
     */
    private void pickDate(String title, int day) {
        SettingsFragmentTest.tap(mList, row(title));
        // The tap must have opened a DatePickerDialog, which getLatestDialog returns as the most
        // recently shown one.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.AUGUST, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void markingADateRangeMarksThoseEpisodesOnly() {
        pickDate("Start Date", 3);
        pickDate("End Date", 17);
        SettingsFragmentTest.tap(mList, row("Apply"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work, so anything posted by the confirmation has finished before
        // the items are read.
        shadowOf(getMainLooper()).idle();

        // Released 2026-08-03, 08-10 and 08-17; their neighbours a week either side stay unplayed.
        for (long itemId = 7310017; itemId <= 7310021; itemId++) {
            Item item = ItemManager.get().getItem(itemId);
            // Of ids 7310017 to 7310021, only the middle three are in range: 7310018 is expected
            // played, while 7310017 and 7310021 are expected unplayed.
            boolean inRange = itemId >= 7310018 && itemId <= 7310020;
            assertEquals("item " + itemId, inRange, item.isPlayed());
            // A marked episode's last-played position equals its duration, and an unmarked one
            // stays at 0.
            assertEquals(inRange ? item.getDuration() : 0, item.getLastPlayed());
        }
    }

    @Test
    public void markingIndividualEpisodesSavesTheCheckedOnes() {
        SettingsFragmentTest.tap(mList, SettingsFragmentTest.row(mList, "MARK INDIVIDUAL", "Select Individual Episodes"));
        // The tap only starts an intent, so the test builds MarkIndividualActivity itself from
        // that recorded intent.
        MarkIndividualActivity individual = Robolectric.buildActivity(MarkIndividualActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) individual.findViewById(R.id.mainListView);

        List<Long> checked = Arrays.asList(7310002L, 7310005L);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is made fresh from the adapter, and the Item set as the tag of its
            // selectItem view identifies the episode.
            View row = list.getAdapter().getView(i, null, list);
            if (checked.contains(((Item) row.findViewById(R.id.selectItem).getTag()).getItemId())) {
                // Clicks the row as a tap would, passing the adapter's id for that position.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        shadowOf(individual).clickMenuItem(R.id.action_save);

        // Saving closes the individual screen.
        assertTrue(individual.isFinishing());
        for (long itemId = 7310001; itemId <= 7310006; itemId++) {
            // Across ids 7310001 to 7310006, only the two checked ids are played.
            assertEquals("item " + itemId, checked.contains(itemId), ItemManager.get().getItem(itemId).isPlayed());
        }
    }
}
