/*
 * Callbacks for when a MediaPlayerService connects or disconnects.
 */
package tv.wizzard.podcastapp.Player;

public interface MediaPlayerConnection {
    public void onMediaPlayerConnected (MediaPlayerService player);
    public void onMediaPlayerDisconnected();
}
