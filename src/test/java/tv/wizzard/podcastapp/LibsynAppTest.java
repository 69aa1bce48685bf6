/*
 * Checks that the application's onCreate has already run when a Robolectric test starts: the
 * static context is the test application, the boot flag is set, and two preferences are written as
 * false.
 */
package tv.wizzard.podcastapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.wizzard.podcastapp.Utils.Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibsynAppTest {

    @Test
    public void onCreateRunsAtStart() {
        // assertSame checks identity, not equality.
        assertSame(RuntimeEnvironment.getApplication(), LibsynApp.getContext());
        assertTrue(LibsynApp.isNewBoot());
        // Written by onCreate: a missing key would give the default true.
        assertFalse(Utils.readBooleanPreference("LoginActivityRunning", true));
        assertFalse(Utils.readBooleanPreference("libsyn_offline_sent", true));
    }
}
