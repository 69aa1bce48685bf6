/*
 * Checks that PodcastAppDatabaseHelper creates its schema and handles older on-disk versions.
 * oldDatabase closes the helper's connection and deletes the database file "data". It then writes
 * a minimal untyped schema with one show, 619, and stamps a chosen version, so the next helper or
 * ShowManager call reopens the file and takes the upgrade or recreate path. SHOWS_9 and EPISODES_9
 * give the version 9 columns; the version 11 test appends three columns to each.
 */
package tv.wizzard.podcastapp.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.Utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PodcastAppDatabaseHelperTest {
    /**
     * Gives each test the shared backend setup, though these tests only use the local database.
     */
    @Rule public TestBackend backend = new TestBackend();

    @Test
    public void createsSchemaAndStarterPlaylists() {
        // Opening writable makes the helper create the database if the file does not exist yet.
        SQLiteDatabase db = PodcastAppDatabaseHelper.get().getWritableDatabase();
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every schema object; the bound parameter keeps only tables.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();

        // containsAll allows extra tables, such as the platform's own metadata table. The set's
        // text is the failure message, so a failure shows what was found.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("shows", "episodes", "alerts",
                "categories", "downloads", "playlist_order", "playlist", "application",
                "item_categories", "external_show", "external_item")));
        // The single-show build gets its starred and downloaded playlists on creation.
        assertNotEquals(0L, Utils.readLongPreference("LibsynStarPlaylist"));
        assertNotEquals(0L, Utils.readLongPreference("LibsynDownloadPlaylist"));
    }

    /**
     * Plain names with no types are valid SQLite column definitions; values keep whatever type
     * they are inserted with.
     */
    private static final String SHOWS_9 = "_id, dest_id, app_id, title, phone, twitter, website, facebook, email, "
            + "archives_state, url, selected_position, thumbnail, last_updated, splash_url, icon_url, bg_url, "
            + "position, install_position, product_id, purchase_request_id, cutoff_date, last_search_term";
    private static final String EPISODES_9 = "_id, item_id, destination, title, body, body_dirty, url, file_class, "
            + "permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, file_size, "
            + "is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, last_played_pos, "
            + "low_url, low_duration, low_file_size, low_file_class, update_timestamp";

    /**
     * Leaves the app's database as an earlier version of the app left it: its shows, episodes
     * and categories tables with the given columns, and one show, 619, with the given values.
     */
    private static void oldDatabase(int version, String shows, String episodes, String show) {
        // The helper's open handle is closed first; otherwise it would still point at the deleted
        // file instead of reopening the rewritten one.
        PodcastAppDatabaseHelper.get().close();
        File path = LibsynApp.getContext().getDatabasePath("data");
        // deleteDatabase also removes SQLite's side files for that path, so no journal from an
        // earlier open is replayed.
        SQLiteDatabase.deleteDatabase(path);
        // The databases directory may not exist yet in a fresh test sandbox, and
        // openOrCreateDatabase does not create parents.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE shows (" + shows + ")");
        db.execSQL("CREATE TABLE episodes (" + episodes + ")");
        db.execSQL("CREATE TABLE categories (_id, cat_id, name, count, image_url)");
        // For version 11 the statement names 9 columns: 3 fixed values, then the 6 that the
        // caller's show string supplies (title, cutoff, search term and three extras urls).
        // Version 9 names 6 columns, so its show string has 3 values.
        db.execSQL("INSERT INTO shows (_id, dest_id, app_id, title, cutoff_date, last_search_term"
                + (version > 9 ? ", wallpaper_url, pdf_url, bonus_url" : "") + ") VALUES (1, 619, 'tidewater', " + show + ")");
        // setVersion sets the user_version that the helper compares against its own version to
        // choose between creating and upgrading.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void upgradeKeepsTheShowsCutoffDateAndSearchTerm() {
        // The cutoff is written as 1700000000 seconds. After the upgrade getCutoffDate gives a
        // Date whose getTime is 1700000000000 milliseconds, 1000 times larger.
        oldDatabase(9, SHOWS_9, EPISODES_9, "'Tidewater Tales', 1700000000, 'ferry'");
        Show show = ShowManager.get().getShow(619);
        assertEquals(1700000000000L, show.getCutoffDate().getTime());
        assertEquals("ferry", show.getLastSearchTerm());
    }

    @Test
    public void upgradeKeepsTheShowsExtrasUrls() {
        // Version 11's show row also carries the three extras urls, which must survive the upgrade
        // with their values.
        oldDatabase(11, SHOWS_9 + ", wallpaper_url, pdf_url, bonus_url",
                EPISODES_9 + ", is_played, sort_date, star_sort_date",
                "'Tidewater Tales', 1700000000, 'ferry', 'w.jpg', 'p.pdf', 'b.mp4'");
        Show show = ShowManager.get().getShow(619);
        assertEquals(1700000000000L, show.getCutoffDate().getTime());
        assertEquals("ferry", show.getLastSearchTerm());
        assertEquals("w.jpg", show.getWallpaperUrl());
        assertEquals("p.pdf", show.getPdfUrl());
        assertEquals("b.mp4", show.getBonusUrl());
    }

    @Test
    public void tooOldDatabaseIsMadeAgainFromAThreadWithoutALooper() throws Exception {
        // A version 5 file takes the recreate path instead of an upgrade.
        oldDatabase(5, SHOWS_9, EPISODES_9, "'Tidewater Tales', 0, ''");
        // A one-slot array lets the lambda, which may capture only effectively final variables,
        // hand its failure back.
        Throwable[] failure = new Throwable[1];
        // A plain Thread has no Looper, so opening the database on it must not depend on one.
        Thread worker = new Thread(() -> {
            try {
                PodcastAppDatabaseHelper.get().getWritableDatabase();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        // join() waits for the worker, so failure[0] is read only after the thread has finished.
        worker.join();
        assertNull(String.valueOf(failure[0]), failure[0]);
        // The tables were made again, empty.
        assertNull(ShowManager.get().getShow(619));
    }
}
