package tv.wizzard.podcastapp.MainViews;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import tv.wizzard.podcastapp.Player.MediaPlayerService;

// SKELETON: real behaviour to be written.
public class LibsynActionBarActivity extends AppCompatActivity implements ServiceConnection {
    protected MediaPlayerService mMediaPlayerService;

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    protected void zoomImageFromThumb(View view) {
    }

    protected void imageRestored() {
    }
}
