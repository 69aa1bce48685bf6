package tv.wizzard.podcastapp.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.Utils.Utils;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PodcastAppDatabaseHelperTest {
    @Rule public TestBackend backend = new TestBackend();

    @Test
    public void createsSchemaAndStarterPlaylists() {
        SQLiteDatabase db = PodcastAppDatabaseHelper.get().getWritableDatabase();
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();

        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("shows", "episodes", "alerts",
                "categories", "downloads", "playlist_order", "playlist", "application",
                "item_categories", "external_show", "external_item")));
        // The single-show build gets its starred and downloaded playlists on creation.
        assertNotEquals(0L, Utils.readLongPreference("LibsynStarPlaylist"));
        assertNotEquals(0L, Utils.readLongPreference("LibsynDownloadPlaylist"));
    }
}
