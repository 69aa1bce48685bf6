/*
 * Checks that LibsynBroadcast delivers to a receiver registered with the app's private permission.
 * A collecting receiver is registered, a DB_SHOW_UPDATED broadcast with a destId extra is sent,
 * and the main looper is idled so delivery happens before the asserts.
 */
package tv.wizzard.podcastapp.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Manifest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibsynBroadcastTest {

    @Test
    public void reachesAReceiverRegisteredWithThePrivatePermission() {
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // Registered as MainActivity registers its receivers.
        LibsynApp.getContext().registerReceiver(receiver,
                new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED"), Manifest.permission.PRIVATE, null);

        Bundle extras = new Bundle();
        extras.putLong("destId", 619);
        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", extras);
        // Robolectric delivers broadcasts through the main looper; without idling, received would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one delivery: the permission did not block it, and it arrived only once.
        assertEquals(1, received.size());
        assertEquals(619, received.get(0).getLongExtra("destId", 0));
    }
}
