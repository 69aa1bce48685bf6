/*
 * Tests of static helpers in Utils: preference round trips and their defaults for missing keys,
 * file names and directories derived from download URLs, and RFC 822 date parsing.
 */
package tv.wizzard.podcastapp.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.wizzard.podcastapp.LibsynApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void preferencesRoundTripAndMissingKeysGiveDefaults() {
        // The save methods take the value first and the key second, the reverse order of the read
        // methods' arguments.
        Utils.saveStringPreference("descriptor", "LibsynLastPlayedDescriptor");
        Utils.saveLongPreference(42L, "LibsynLastPlayedItemId");
        Utils.saveStringSetPreference(Collections.singleton("619"), "LibsynValidShows");
        assertEquals("descriptor", Utils.readStringPreference("LibsynLastPlayedDescriptor"));
        assertEquals(42L, Utils.readLongPreference("LibsynLastPlayedItemId"));
        assertTrue(Utils.readStringSetPreference("LibsynValidShows").contains("619"));

        // For missing keys, strings read as empty and sets as empty. Longs read as 0 unless a
        // default is passed, ints as the given default, and booleans as false.
        assertEquals("", Utils.readStringPreference("LibsynBgUrl"));
        assertTrue(Utils.readStringSetPreference("missingSet").isEmpty());
        assertEquals(0L, Utils.readLongPreference("LibsynAlarmEpId"));
        assertEquals(-1L, Utils.readLongPreference("LibsynAlarmTimeLong", -1));
        assertEquals(100, Utils.readIntPreference("LibsynAlarmVolume", 100));
        assertFalse(Utils.readBooleanPreference("LibsynSort"));
    }

    @Test
    public void downloadFilesOfAnItemShareItsDirectoryUnderDistinctNames() {
        String url = "http://127.0.0.1:18642/media/619/ep1.mp3?dest_id=619";
        // The MASTER name is the last path segment with the query dropped. BONUS and WALLPAPER add
        // a prefix, so an item's three files can sit in one directory without clashing.
        assertEquals("ep1.mp3", Utils.getFileNameFromUrl(url, Utils.URL_TYPE.MASTER));
        assertEquals("bonus_ep1.mp3", Utils.getFileNameFromUrl(url, Utils.URL_TYPE.BONUS));
        assertEquals("wallpaper_ep1.mp3", Utils.getFileNameFromUrl(url, Utils.URL_TYPE.WALLPAPER));
        // The legacy name keeps the query string.
        assertEquals("ep1.mp3?dest_id=619", Utils.getLegacyFileNameFromUrl(url));

        // The stored path "appId/itemId/name" is found again under the external files dir.
        File itemDir = Utils.getExternalDir("619", "42", true);
        assertTrue(itemDir.isDirectory());
        // The item directory is appId/itemId under getExternalFilesDir(null), and it exists after
        // this call.
        assertEquals(new File(LibsynApp.getContext().getExternalFilesDir(null), "619/42"), itemDir);
        // getPathNameFromUrl drops the last segment, the file name, and keeps the directory part.
        assertEquals("619/42", Utils.getPathNameFromUrl("619/42/ep1.mp3"));
    }

    @Test
    public void parsesRfc822Dates() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = Utils.parseRfc822DateString("Tue, 02 Jan 2024 10:00:00 +0100");
        // +0100 is one hour ahead of UTC, so 10:00 becomes 09:00 UTC. Likewise, in the next check
        // EST, five hours behind UTC, turns 10:30 into 15:30 UTC.
        assertEquals("2024-01-02 09:00:00", utc.format(date));
        // Day name and seconds are optional, zones may be named.
        assertEquals("2024-01-02 15:30:00", utc.format(Utils.parseRfc822DateString("2 Jan 2024 10:30 EST")));
        // An ISO-style date is not RFC 822 and yields null rather than an exception.
        assertNull(Utils.parseRfc822DateString("2024-01-02"));
    }
}
