/*
 * Exercises the catalog build's Playlists page under Robolectric, driving the app through the test
 * backend rule and the paused main looper. The setup step follows show 619, installs it and opens
 * the page, and it stores the controller, the activity and the page's list in fields that every
 * test and helper reads. Two tests add a playlist by starting the editor from the menu and setting
 * its rows with SettingsFragmentTest's row and tap helpers. They then destroy the editor and
 * restart the main activity, and namesOnceChanged waits for the page to reload before asserting.
 * The third test steps through the tour overlays with tapScreen, then drags and deletes rows with
 * touch events built in the test.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.CatalogViews.PlaylistEditActivity;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PlaylistDatabase;
import tv.wizzard.podcastapp.Managers.FavoritesManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalog build's Playlists page: defaults, add and edit, open, delete, reorder, first-use
 * tour (job 27).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc901")
public class PlaylistsTest {
    /**
     * JUnit needs a rule field to be public. The backend supplies the refreshShow and
     * runBackendService calls that setup and the tests use.
     */
    @Rule public TestBackend backend = new TestBackend();

    /**
     * Kept so the tests can pause, stop, restart and resume the main activity around the playlist
     * editor, as leaving the page and coming back would.
     */
    private ActivityController<MainActivity> mMain;
    private MainActivity mActivity;
    /**
     * The page's list; each item is a PlaylistDatabase.PlaylistCursor that names() reads.
     */
    private ListView mList;

    /**
     * Follows show 619 in the started catalog app, then shows the Playlists page from the drawer.
     */
    @Before
    public void openPlaylists() {
        // Show 619 is refreshed before the activity is built; the backend service is run only once
        // the activity exists.
        backend.refreshShow(619);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mMain.get();
        backend.runBackendService();
        // idleFor advances the looper's clock by six seconds, so tasks posted with a delay also
        // run; a plain idle() runs only tasks that are already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // installShow takes the activity as its context, and the idle after it lets the work
        // posted by the install run before the page is opened.
        ShowManager.get().getShow(619).installShow(mActivity);
        shadowOf(getMainLooper()).idle();
        // AlertsTest.openPage returns the page's fragment, and its view holds the list the tests
        // read.
        mList = (ListView) AlertsTest.openPage(mActivity, "Playlists").getView().findViewById(R.id.elemList);
    }

    private List<String> names() {
        // Idling first applies any pending list updates, so the names reflect the latest data
        // rather than a stale adapter.
        shadowOf(getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mList.getCount(); i++) {
            // Each item is a cursor already moved to that row, so getPlaylist returns that row's
            // playlist.
            names.add(((PlaylistDatabase.PlaylistCursor) mList.getItemAtPosition(i)).getPlaylist().getName());
        }
        return names;
    }

    private boolean shown(String text) {
        ArrayList<View> views = new ArrayList<>();
        // The search starts from the decor view, so it also finds text in overlays added on top of
        // the page, not just in the list.
        mActivity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty();
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are the same uptime value, and the event goes straight to the
        // list, so x and y are in the list's own coordinates.
        long now = SystemClock.uptimeMillis();
        mList.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Back on the page, the playlists are worked out again a second later, off the main thread.
     */
    /** Opens the playlist in the given row and returns its episode list. */
    private ListView openPlaylist(int position) {
        // getView with a null convertView builds a fresh row for the position, and performClick
        // runs that row's click handling, which starts the episodes activity.
        mList.getAdapter().getView(position, null, mList).performClick();
        // Robolectric only records the started intent, so the test builds a CatalogMainActivity
        // from it by hand.
        Activity episodes = Robolectric.buildActivity(CatalogMainActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        // The episode list is in the fragment tagged "0".
        return (ListView) episodes.getFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.elemList);
    }

    private List<String> namesOnceChanged() throws InterruptedException {
        // Polls at most 100 times with 100 ms real sleeps, about ten seconds in all. Each names()
        // call idles the looper so results posted back get applied. If nothing changes in that
        // time, the old list is returned and the caller's assertion fails.
        List<String> before = names();
        for (int i = 0; i < 100 && names().equals(before); i++) {
            Thread.sleep(100);
        }
        return names();
    }

    @Test
    public void addedPlaylistListsOnlyEpisodesMatchingItsTitleFilter() throws Exception {
        // Before any edit the page holds exactly the three default playlists, in this order.
        assertEquals(List.of("Recent", "Favorites", "Downloads"), names());

        // The add item only records an intent for the editor; the main activity is then paused and
        // stopped, as it would be when the editor comes to the front.
        shadowOf(mActivity).clickMenuItem(R.id.list_add);
        Intent edit = shadowOf(mActivity).getNextStartedActivity();
        mMain.pause().stop();
        assertEquals(PlaylistEditActivity.class.getName(), edit.getComponent().getClassName());
        ActivityController<PlaylistEditActivity> editor = Robolectric.buildActivity(PlaylistEditActivity.class, edit).setup();
        ListView rows = (ListView) editor.get().findViewById(R.id.mainListView);
        // The NAME row still shows its default title; tapping it opens a text dialog whose
        // positive button stores the typed name.
        SettingsFragmentTest.tap(rows, SettingsFragmentTest.row(rows, "NAME", "Untitled Playlist"));
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Ferries");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opens a text dialog for the title filter; "ferry" is entered as the match text.
        SettingsFragmentTest.tap(rows, SettingsFragmentTest.row(rows, "LIMIT TO", "Titles Matching"));
        AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(filter).getView()).setText("ferry");
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Newer than a date before the show's first episode; "The Ferry Timetable of 1952" is a PDF.
        SettingsFragmentTest.tap(rows, SettingsFragmentTest.row(rows, "LIMIT TO", "Episodes Newer than"));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 0 is January.
        date.updateDate(2026, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor is destroyed before the main activity restarts, so the page reloads after the
        // playlist has been saved.
        editor.pause().stop().destroy();
        mMain.restart().resume();
        // The new playlist is added after the defaults under the name typed into the dialog.
        assertEquals(List.of("Recent", "Favorites", "Downloads", "Ferries"), namesOnceChanged());

        // Position 3 is the fourth row, the playlist just added.
        ListView list = openPlaylist(3);
        // Exactly one episode is left once the title filter and the date limit are applied.
        assertEquals(1, list.getCount());
        assertEquals("The Last Ferry of the Season", ((ItemDatabase.ItemCursor) list.getItemAtPosition(0)).getItem().getTitle());
    }

    @Test
    public void playlistOfDownloadedAndFavoritedEpisodesListsAFavorite() throws Exception {
        // Episode 7310001 is favorited before the playlist exists, so the Favorited limit has a
        // match.
        FavoritesManager.get().toggleFavorites(true, ItemManager.get().getItem(7310001));
        shadowOf(mActivity).clickMenuItem(R.id.list_add);
        Intent edit = shadowOf(mActivity).getNextStartedActivity();
        mMain.pause().stop();
        ActivityController<PlaylistEditActivity> editor = Robolectric.buildActivity(PlaylistEditActivity.class, edit).setup();
        ListView rows = (ListView) editor.get().findViewById(R.id.mainListView);
        for (String limit : new String[]{"Downloaded", "Favorited"}) {
            // Each switch is clicked directly inside a freshly built row, so its own click handler
            // runs rather than the list's row handler.
            rows.getAdapter().getView(SettingsFragmentTest.row(rows, "LIMIT TO", limit), null, rows).findViewById(R.id.settingSwitch).performClick();
        }
        SettingsFragmentTest.tap(rows, SettingsFragmentTest.row(rows, "LIMIT TO", "Episodes Newer than"));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.pause().stop().destroy();
        mMain.restart().resume();
        // The name was never edited, so the playlist keeps the default "Untitled Playlist".
        assertEquals(List.of("Recent", "Favorites", "Downloads", "Untitled Playlist"), namesOnceChanged());

        ListView list = openPlaylist(3);
        assertEquals(1, list.getCount());
        // The single episode listed is the one favorited above.
        assertEquals(7310001, ((ItemDatabase.ItemCursor) list.getItemAtPosition(0)).getItem().getItemId());
    }

    /** A tap on the middle of the window, where a tour's overlay takes it. */
    private void tapScreen() {
        // Sends a down and an up at the centre of the decor view, so the touch reaches whatever
        // overlay lies on top of the window.
        View decor = mActivity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, decor.getWidth() / 2f, decor.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, decor.getWidth() / 2f, decor.getHeight() / 2f, 0));
        // Advancing the clock one second lets any delayed step of the tour run before the next
        // check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void editModeDeletesAndDragsPlaylistsAfterItsTour() {
        // The page's first-use tip is showing right after setup, and one tap dismisses it.
        assertTrue(shown("Did you know?"));
        tapScreen();
        assertFalse(shown("Did you know?"));
        // The edit toggle is looked up from the decor view, because it sits outside the page's
        // list.
        mActivity.getWindow().getDecorView().findViewById(R.id.list_toggle_playlist_edit).performClick();
        shadowOf(getMainLooper()).idle();
        // The edit tour points at each control in turn; a tap on its overlay moves on.
        assertTrue(shown("to delete the playlist"));
        tapScreen();
        assertTrue(shown("to edit the playlist"));
        // The first tap moves to the tour's next step and the second ends the tour, so no reorder
        // tip is left on screen.
        tapScreen();
        tapScreen();
        assertFalse(shown("to reorder the list"));

        // getChildAt counts visible rows, so index 2 is the third row, "Downloads".
        View third = mList.getChildAt(2);
        View handle = third.findViewById(R.id.row_move_item);
        // The handle's x is its horizontal centre. Its y adds the row's top to the handle's own
        // offset, because the touch coordinates are relative to the list.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, third.getTop() + handle.getTop() + handle.getHeight() / 2f);
        // Moving to y = 1 drags the row to the top of the list, so "Downloads" becomes the first
        // row.
        touch(MotionEvent.ACTION_MOVE, x, 1);
        touch(MotionEvent.ACTION_UP, x, 1);
        assertEquals(List.of("Downloads", "Recent", "Favorites"), names());

        // After the move, row 1 is "Recent". Its remove button asks for confirmation, and only the
        // positive button deletes it.
        mList.getChildAt(1).findViewById(R.id.row_remove_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("Downloads", "Favorites"), names());
    }
}
