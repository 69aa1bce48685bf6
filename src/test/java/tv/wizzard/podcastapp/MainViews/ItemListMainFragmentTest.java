/*
 * Tests the episode lists on page 0's tab pager in the single-show build: Episodes, Favorites,
 * search with scopes, sort, pull-to-refresh and the Categories page. setUp refreshes show 619
 * before building MainActivity, so the first backend pass stores its 25 episodes. page(type) finds
 * a tab's ItemListMainFragment by its ListDescriptor type, ids reads item ids in adapter order,
 * and scopeButton finds a visible scope button by its label. Being in the fragments' package, the
 * tests read mElemList, mAdapter and mListDescriptor directly.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.FavoritesManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemListMainFragmentTest {
    /**
     * Holds the backend data that pullOnEpisodesRefreshesTheShow reads, edits and writes back.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Runs before the activity exists, so the activity's first backend pass finds show 619.
        backend.refreshShow(619);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.runBackendService();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void episodesTabListsTheShowsEpisodesAndOpensOne() {
        // Descriptor type 0 is the Episodes tab. Its 25 ids run from 7310001 at index 0 to 7310025
        // at index 24.
        ItemListMainFragment episodes = page(0);
        List<Long> ids = ids(episodes);
        assertEquals(25, ids.size());
        assertEquals(7310001L, (long) ids.get(0));
        assertEquals(7310025L, (long) ids.get(24));

        // Clicking position 2 with its row view and id 0 starts ItemPagerActivity. The extras
        // carry the element id 7310003, position 2 and the tab's descriptor type 0.
        episodes.mElemList.performItemClick(episodes.mElemList.getChildAt(2), 2, 0);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ItemPagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7310003L, started.getSerializableExtra("tv.wizzard.podcastapp.list_element_id"));
        assertEquals(2, started.getSerializableExtra("tv.wizzard.podcastapp.list_position"));
        assertEquals(0, ((ListDescriptor) started.getParcelableExtra("tv.wizzard.podcastapp.list_descriptor")).getType());
    }

    /**
     * Adds a 26th episode on the backend by copying the first one with a new id and the current
     * time. A drag down the SwipeRefreshLayout then starts a refresh. After the backend pass the
     * spinner stops and the new episode heads the list.
     */
    @Test
    public void pullOnEpisodesRefreshesTheShow() throws Exception {
        // A new episode on the backend, released now
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting in UTC makes the string independent of the host machine's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        JsonObject data = new JsonParser().parse(backend.readData()).getAsJsonObject();
        JsonArray episodes = data.getAsJsonObject("shows").getAsJsonObject("619").getAsJsonArray("episodes");
        // deepCopy keeps the edits off the original first episode, which stays in the array
        // unchanged.
        JsonObject episode = episodes.get(0).getAsJsonObject().deepCopy();
        episode.addProperty("item_id", 7310026);
        episode.addProperty("release_date", now);
        episode.addProperty("last_updated", now);
        episodes.add(episode);
        backend.writeData(data.toString());

        ItemListMainFragment list = page(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getView().findViewById(R.id.listRefresh);
        long down = SystemClock.uptimeMillis();
        // y takes 0, 100, up to 600: one ACTION_DOWN at 0 and six ACTION_MOVE events, a 600 px
        // pull, ended by the ACTION_UP below.
        for (int y = 0; y <= 600; y += 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 600, 0));
        // One second of looper time lets the spinner's start animation run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The host runs the spinner's animation but draws no frame that tells the spinner it ended
        View spinner = refresh.getChildAt(refresh.getChildAt(0) == list.mElemList ? 1 : 0);
        // Calling onAnimationEnd reflectively stands in for the finished frame, after which the
        // layout reports refreshing and the started service carries EXTRA_REFRESHING.
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
        assertTrue(refresh.isRefreshing());
        assertTrue(shadowOf(mActivity.getApplication()).peekNextStartedService().getBooleanExtra(BackendService.EXTRA_REFRESHING, false));

        // The pass stores episode 7310026 and ends the refresh; the list then has 26 ids with the
        // new one first.
        backend.runBackendService();
        shadowOf(getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());
        assertEquals(26, ids(list).size());
        assertEquals(7310026L, (long) ids(list).get(0));
    }

    /**
     * Search text is applied without submitting (false). "ferry" leaves 7310001 and 7310017, and
     * the Audio scope keeps only 7310001. "More ..." shows the second page of scopes with PDF
     * checked, which keeps only 7310017.
     */
    @Test
    public void searchTextAndScopeNarrowTheList() {
        ItemListMainFragment episodes = page(0);
        ((SearchView) episodes.getView().findViewById(R.id.search_bar)).setQuery("ferry", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(7310001L, 7310017L), ids(episodes));

        scopeButton(episodes, "Audio").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(7310001L), ids(episodes));

        // "More ..." turns to the second page of scopes and picks its first, PDF
        scopeButton(episodes, "More ...").performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(scopeButton(episodes, "PDF").isChecked());
        assertEquals(Arrays.asList(7310017L), ids(episodes));
    }

    /**
     * The sort toggle sits on the activity. After it, 7310025 is first and 7310001 last, and the
     * LibsynSort preference is true.
     */
    @Test
    public void sortToggleReversesTheEpisodes() {
        ItemListMainFragment episodes = page(0);
        mActivity.findViewById(R.id.list_toggle_sort).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(7310025L, (long) ids(episodes).get(0));
        assertEquals(7310001L, (long) ids(episodes).get(24));
        // Oldest first is kept for the next start
        assertTrue(Utils.readBooleanPreference("LibsynSort"));
    }

    /**
     * Starring 7310005 and moving the pager to tab 1, Favorites, then running the playlist pass,
     * lists just that episode. Edit mode shows each row's remove button; confirming the dialog's
     * positive button empties the list and clears the item's star.
     */
    @Test
    public void favoritedEpisodeIsListedAndEditModeRemovesIt() {
        Item item = ItemManager.get().getItem(7310005);
        FavoritesManager.get().toggleFavorites(true, item);
        ((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        // The favorites list is filled by the playlist pass, so it must run after the star is set.
        backend.runPlaylistPass();
        ItemListMainFragment favorites = page(1);
        assertEquals(Arrays.asList(7310005L), ids(favorites));

        mActivity.findViewById(R.id.list_toggle_edit).performClick();
        shadowOf(getMainLooper()).idle();
        View remove = favorites.mElemList.getChildAt(0).findViewById(R.id.row_remove_item);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ids(favorites).isEmpty());
        assertFalse(ItemManager.get().getItem(7310005).isStar());
    }

    /**
     * Drawer position 1 is Categories; its rows read name and count. Tapping row 2, "Interviews
     * (6)", starts CatalogMainActivity, whose page "0" lists those six episode ids.
     */
    @Test
    public void categoryListsItsEpisodes() {
        mActivity.onNavigationDrawerItemSelected(1, 0);
        shadowOf(getMainLooper()).idle();
        ItemCategoryMainFragment categories = (ItemCategoryMainFragment) mActivity.getFragmentManager().findFragmentByTag("1");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < categories.mElemList.getChildCount(); i++) {
            names.add(((TextView) categories.mElemList.getChildAt(i).findViewById(R.id.rowTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("Field Recordings (4)", "Harbor Video (4)", "Interviews (6)", "Members (4)", "Show Notes (3)"), names);

        categories.mElemList.performItemClick(categories.mElemList.getChildAt(2), 2, 0);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        CatalogMainActivity catalog = Robolectric.buildActivity(CatalogMainActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();
        ItemListMainFragment list = (ItemListMainFragment) catalog.getFragmentManager().findFragmentByTag("0");
        assertEquals(Arrays.asList(7310001L, 7310006L, 7310011L, 7310014L, 7310018L, 7310022L), ids(list));
    }

    /**
     * Searches only page 0's pager children and returns null when no tab has that type, so callers
     * then fail with NullPointerException.
     */
    private ItemListMainFragment page(int type) {
        Fragment pager = mActivity.getFragmentManager().findFragmentByTag("0");
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof ItemListMainFragment && ((ItemListMainFragment) f).mListDescriptor.getType() == type) {
                return (ItemListMainFragment) f;
            }
        }
        return null;
    }

    /**
     * The count comes from the ListView's adapter, while each item comes from the fragment's
     * mAdapter and is cast to Item.
     */
    private static List<Long> ids(ListMainFragment list) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < list.mElemList.getAdapter().getCount(); i++) {
            ids.add(((Item) list.mAdapter.getObjectAtPosition(i)).getItemId());
        }
        return ids;
    }

    /**
     * Hidden buttons are skipped, so a label matches only on the page of scopes currently shown. A
     * missing label ends in an AssertionError naming it.
     */
    private static RadioButton scopeButton(ListMainFragment list, String text) {
        ViewGroup scopes = (ViewGroup) list.getView().findViewById(R.id.search_scope);
        for (int i = 0; i < scopes.getChildCount(); i++) {
            RadioButton button = (RadioButton) scopes.getChildAt(i);
            if (button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no scope " + text);
    }
}
