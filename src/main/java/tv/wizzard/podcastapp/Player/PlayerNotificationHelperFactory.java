/*
 * Picks the MediaSession-based notification helper on API 21 and later, and the legacy helper on
 * older Android versions.
 */
package tv.wizzard.podcastapp.Player;

import android.os.Build;

public class PlayerNotificationHelperFactory {

    public static PlayerNotificationHelper getNotificationHelper(MediaPlayerService service, PlayerNotificationHelper.PlayerNotificationCallbacks callback) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new PlayerNotification21Helper(service, callback);
        } else {
            return new PlayerNotificationLegacyHelper(service, callback);
        }
    }
}
