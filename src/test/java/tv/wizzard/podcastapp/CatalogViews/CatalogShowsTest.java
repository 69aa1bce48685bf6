/*
 * Drives MainActivity under Robolectric against a TestBackend rule to check the catalog's shows
 * page. It covers paging, search, the category spinner, the grid/list toggle, following and
 * unfollowing a show, the mcc903 directory list with custom feeds, and per-show settings.
 * startCatalog runs before each test: it builds the activity, runs one backend pass and advances
 * the main looper past the delayed reload, so page 0 and its shows fragment exist before any
 * lookup. showsFragment and showsList find the RecyclerView inside page 0's child fragment. Tests
 * act on views, then idle the main looper so that posted UI work runs before they assert.
 */
package tv.wizzard.podcastapp.CatalogViews;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.MainViews.ShowExtrasActivity;
import tv.wizzard.podcastapp.Managers.CategoryManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.MarkPlayedActivity;
import tv.wizzard.podcastapp.Views.SettingItem;
import tv.wizzard.podcastapp.Views.ShowSettingsActivity;
import tv.wizzard.podcastapp.Widgets.CatalogShowWidget;

/**
 * Catalog build: browsing, searching and following shows, show settings; the directory build
 * (mcc903): its show list and custom RSS shows (jobs 24 to 26, 36).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc901")
public class CatalogShowsTest {
    @Rule public TestBackend backend = new TestBackend();

    /**
     * Set fresh by startCatalog for each test, so no activity state carries over between tests.
     */
    private MainActivity mActivity;

    @Before
    public void startCatalog() {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // are attached before the backend pass.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Processes the backend work that the activity's start queued; without it the catalog
        // would have no shows to list.
        backend.runBackendService();
        // the application record is loaded again after 5 s and page 0 rebuilt
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /**
     * Page 0 is tagged "0" in the activity's fragment manager, and the shows list lives in a child
     * fragment at category_shows_container. If page 0 has not been added yet, the next line throws
     * NullPointerException.
     */
    private Fragment showsFragment() {
        Fragment page = mActivity.getFragmentManager().findFragmentByTag("0");
        return page.getChildFragmentManager().findFragmentById(R.id.category_shows_container);
    }

    /**
     * Needs a fragment whose view has been created; the cast fails if shows_recycler is not a
     * RecyclerView.
     */
    private RecyclerView showsList(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.shows_recycler);
    }

    /**
     * The first page holds 15 rows. Scrolling to the last index, 14, makes the adapter fetch more,
     * and the count rises to 25 once the looper runs the posted load.
     */
    @Test
    public void showsPageListsCatalogShowsAPageAtATime() {
        RecyclerView list = showsList(showsFragment());
        assertEquals(15, list.getAdapter().getItemCount());

        list.scrollToPosition(14);
        // Without idling, the load triggered by the scroll would not have run and the count would
        // still be 15.
        shadowOf(getMainLooper()).idle();
        assertEquals(25, list.getAdapter().getItemCount());
    }

    /**
     * The query is submitted (true), not just typed. "tide" leaves 2 shows, and cancel is visible
     * while the query holds.
     */
    @Test
    public void searchNarrowsShowsAndCancelClearsIt() {
        Fragment fragment = showsFragment();
        ((SearchView) fragment.getView().findViewById(R.id.categories_search_bar)).setQuery("tide", true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, showsList(fragment).getAdapter().getItemCount());

        View cancel = fragment.getView().findViewById(R.id.categories_search_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Cancel brings back the unfiltered first page of 15 and hides itself again.
        cancel.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(15, showsList(fragment).getAdapter().getItemCount());
        assertEquals(View.GONE, cancel.getVisibility());
    }

    /**
     * The category spinner on page 0 has 4 entries, and position 2 is the category with id 102.
     */
    @Test
    public void categoryShowsItsShows() {
        Spinner spinner = (Spinner) mActivity.getFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.category_spinner);
        assertEquals(4, spinner.getCount());
        spinner.setSelection(2);
        shadowOf(getMainLooper()).idle();

        Category category = CategoryManager.get().getCategory(102);
        // Each spinner label is the category name followed by its count in parentheses; a category
        // named X holding 7 shows reads "X (7)".
        assertEquals(category.getName() + " (" + category.getCount() + ")", spinner.getSelectedItem());
        assertEquals(category.getCount(), showsList(showsFragment()).getAdapter().getItemCount());
        // A count below the 15-row first page shows the list was replaced by the category's shows
        // rather than left as the full catalog.
        assertTrue(category.getCount() < 15);
    }

    /**
     * The toggle sits in the activity's window, not in the fragment. Checked gives one span with
     * the details view shown on each row; unchecked gives three columns with details hidden.
     */
    @Test
    public void toggleSwitchesBetweenGridAndList() {
        RecyclerView list = showsList(showsFragment());
        ToggleButton toggle = (ToggleButton) mActivity.getWindow().getDecorView().findViewById(R.id.recycler_toggle_grid);

        toggle.setChecked(true);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Only the first laid-out row is inspected; it stands for the layout that every row gets.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.show_details).getVisibility());

        toggle.setChecked(false);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.show_details).getVisibility());
    }

    /**
     * Tapping the first catalog row starts the detail screen with the show's dest id. The test
     * builds that screen from the same intent and taps follow; a backend pass then stores the
     * show's 25 episodes. The same follow view is tapped again at the end to unfollow, and the My
     * Shows list read earlier drops to 0 in place.
     */
    @Test
    public void followingAShowPutsItInMyShowsAndUnfollowingRemovesIt() {
        CatalogShowWidget first = (CatalogShowWidget) showsList(showsFragment()).getChildAt(0);
        first.performClick();
        Intent detailIntent = shadowOf(mActivity).getNextStartedActivity();
        // The extra is stored as a Serializable Long, so it is unboxed through the cast.
        long destId = (Long) detailIntent.getSerializableExtra("tv.wizzard.podcastapp.show_destid");
        Activity detail = Robolectric.buildActivity(CatalogShowDetailActivity.class, detailIntent).setup().get();
        View follow = detail.findViewById(R.id.show_detail_follow);
        follow.performClick();
        // Following only queues work; this pass fetches the episodes that the next assertion
        // counts.
        backend.runBackendService();
        shadowOf(getMainLooper()).idle();
        assertEquals(25, ItemManager.get().getItemCount(destId));

        // Drawer position 1 is My Shows, tagged "1"; it reuses the shows_recycler layout, so
        // showsList reads it too.
        mActivity.onNavigationDrawerItemSelected(1, 0);
        RecyclerView myShows = showsList(mActivity.getFragmentManager().findFragmentByTag("1"));
        assertEquals(1, myShows.getAdapter().getItemCount());

        // the show's ways to its episodes and extras
        detail.findViewById(R.id.show_detail_episodes).performClick();
        // The episodes button carries a ListDescriptor for the same dest id, and the extras button
        // carries the id as EXTRA_DESTID. Both intents are popped from the detail screen's queue
        // in order.
        ListDescriptor descriptor = shadowOf(detail).getNextStartedActivity().getParcelableExtra(CatalogMainActivity.EXTRA_LIST_DESCRIPTOR);
        assertEquals(destId, descriptor.getDestId());
        detail.findViewById(R.id.show_detail_extras).performClick();
        assertEquals(destId, shadowOf(detail).getNextStartedActivity().getLongExtra(ShowExtrasActivity.EXTRA_DESTID, 0));

        follow.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, myShows.getAdapter().getItemCount());
    }

    /**
     * Reads the titles of the rows currently laid out, in order. Exactly these three must remain
     * in the mcc903 build's list.
     */
    @Test
    @Config(qualifiers = "mcc903")
    public void directoryLeavesOutOldUndatedAndExternalShows() {
        RecyclerView list = showsList(showsFragment());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.show_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Deep Field Astronomy", "The Pottery Wheel", "Archive Hours"), titles);
    }

    /**
     * rss_add opens a dialog whose view is an EditText, and the feed URL is entered there. The
     * sequence is idle, backend pass, idle again: the first idle runs the posted request, the pass
     * handles it, and the second delivers the result that starts the detail screen.
     */
    @Test
    @Config(qualifiers = "mcc903")
    public void addRssFeedButtonOpensTheFeedsShowAndEpisodes() {
        showsFragment().getView().findViewById(R.id.rss_add).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("http://127.0.0.1:18642/rss/harbor-walks.xml");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        backend.runBackendService();
        shadowOf(getMainLooper()).idle();

        Intent detailIntent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CatalogShowDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        long destId = (Long) detailIntent.getSerializableExtra("tv.wizzard.podcastapp.show_destid");
        // Custom feeds get dest ids below -1 here, which keeps them apart from catalog shows with
        // positive ids.
        assertTrue(destId < -1);
        assertEquals("Harbor Walks", ShowManager.get().getShow(destId).getTitle());

        Activity detail = Robolectric.buildActivity(CatalogShowDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.show_detail_episodes).performClick();
        // The episodes button's intent is used to build CatalogMainActivity, whose page "0" list
        // must hold the feed's 6 episodes.
        Activity episodes = Robolectric.buildActivity(CatalogMainActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(6, ((ListView) episodes.getFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.elemList)).getCount());
    }

    /**
     * Following show 619 sets a cutoff date after the epoch. The test then finds the Settings page
     * and the row named "619", and opens ShowSettingsActivity from the row's intent. Row 0 of that
     * screen resets the cutoff to epoch 0, and row 1 opens MarkPlayedActivity for dest id 619.
     */
    @Test
    public void showSettingsFullRefreshResetsTheShowsCutoff() {
        backend.refreshShow(619);
        ShowManager.get().getShow(619).installShow(mActivity);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShowManager.get().getShow(619).getCutoffDate().getTime() > 0);

        // The Settings position is found by scanning drawer titles rather than fixed, because the
        // catalog drawer's order decides it.
        int settings = 0;
        while (!"Settings".equals(MainMenuManager.get().getMenuTitleForPosition(settings))) {
            settings++;
        }
        mActivity.onNavigationDrawerItemSelected(settings, 0);
        ListView settingsList = (ListView) mActivity.getFragmentManager().findFragmentByTag(Integer.toString(settings)).getView().findViewById(R.id.mainListView);
        int row = 0;
        while (!"619".equals(((SettingItem) settingsList.getItemAtPosition(row)).getSettingName())) {
            row++;
        }
        // The view argument is null; both the position and the id passed are the row index.
        settingsList.performItemClick(null, row, row);
        Intent showSettings = shadowOf(mActivity).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ShowSettingsActivity.class, showSettings).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.mainListView);

        list.performItemClick(null, 0, 0);
        assertEquals(0, ShowManager.get().getShow(619).getCutoffDate().getTime());
        list.performItemClick(null, 1, 1);
        assertEquals(619, shadowOf(activity).getNextStartedActivity().getLongExtra(MarkPlayedActivity.DEST_ID, 0));
    }
}
