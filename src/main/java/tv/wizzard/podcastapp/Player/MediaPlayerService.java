package tv.wizzard.podcastapp.Player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceView;

// SKELETON: real behaviour to be written.
public class MediaPlayerService extends Service implements PlayerNotificationHelper.PlayerNotificationCallbacks {
    private final IBinder mBinder = new LocalBinder();

    /**
     * Binder through which the app's activities reach the service in the same process.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void play(PlaybackItem item, int startSec) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void skipToNext() {
    }

    public void skipToPrevious() {
    }

    public void seekTo(int sec) {
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPlaying(PlaybackItem item) {
        return false;
    }

    public boolean isPreparing() {
        return false;
    }

    public boolean isPreparing(PlaybackItem item) {
        return false;
    }

    public int getStateForPlaybackItem(PlaybackItem item) {
        return 0;
    }

    public PlaybackItem getPlaybackItem() {
        return null;
    }

    public int getProgress() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public void doPlaythrough(boolean forward, boolean audioOnly) {
    }

    public void setSurfaceView(SurfaceView surfaceView) {
    }

    public void clearSurfaceView(SurfaceView surfaceView) {
    }
}
