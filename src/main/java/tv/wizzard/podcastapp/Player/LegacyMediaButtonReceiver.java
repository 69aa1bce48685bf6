/*
 * Turns media-button broadcasts into commands for MediaPlayerService. For a key-down of play,
 * pause, next, previous or play/pause, it starts the service with an intent whose action names the
 * command. The service acts on that action string. Key-ups, other key codes and other broadcast
 * actions start nothing.
 */
package tv.wizzard.podcastapp.Player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class LegacyMediaButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "LegacyMediaButtonReciever";
    @Override
    public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();
            if ( intentAction.equals(Intent.ACTION_MEDIA_BUTTON)) {
                // The pressed key arrives as a KeyEvent in the intent extras.
                KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // A press sends both a down and an up event; acting on the down alone gives one
                // command per press.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Log.i(TAG, "Received Play Button Event");
                            Intent playIntent  = new Intent(context, MediaPlayerService.class);
                            playIntent.setAction("tv.wizzard.podcastapp.PLAY");
                            context.startService(playIntent);
                            break;
                        // Pause is sent to the service as its STOP action.
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Log.i(TAG, "Received Pause Button Event");
                            Intent pauseIntent  = new Intent(context, MediaPlayerService.class);
                            pauseIntent.setAction("tv.wizzard.podcastapp.STOP");
                            context.startService(pauseIntent);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Log.i(TAG, "Received Next Button Event");
                            Intent nextIntent  = new Intent(context, MediaPlayerService.class);
                            nextIntent.setAction("tv.wizzard.podcastap.NEXT");
                            context.startService(nextIntent);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Log.i(TAG, "Received Prev Button Event");
                            Intent prevIntent  = new Intent(context, MediaPlayerService.class);
                            prevIntent.setAction("tv.wizzard.podcastap.PREV");
                            context.startService(prevIntent);
                            break;
                        // A single play/pause key sends TOGGLE, so the service picks play or pause
                        // from its own state.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.i(TAG, "Received Play Pause Button Event");
                            Intent toggleIntent  = new Intent(context, MediaPlayerService.class);
                            toggleIntent.setAction("tv.wizzard.podcastapp.TOGGLE");
                            context.startService(toggleIntent);
                            break;
                    }
                }
            }
    }

}
