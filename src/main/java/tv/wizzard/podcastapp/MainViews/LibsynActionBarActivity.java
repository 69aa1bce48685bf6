/*
 * Keeps a MediaPlayerService bound from onStart to onStop and passes each connect and disconnect
 * on to every MediaPlayerConnection in mConnections, which LibsynFragment fills in onAttach and
 * empties in onDetach. mMediaPlayerService is the shared state: it is non-null only while bound,
 * so late registrants are served at once and a disconnect is announced once. Between onResume and
 * onPause a receiver on the application context turns each SYSTEM_MESSAGE broadcast into an OK
 * dialog, optionally closed by a timer. Images wired through onSetMaximizeImage open one
 * full-screen copy through zoomImageFromThumb, and subclasses learn of its closing through
 * imageRestored.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Manifest;
import tv.wizzard.podcastapp.Player.MediaPlayerConnection;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.R;

/**
 * Base of the app's activities. While started it is bound to the MediaPlayerService and hands the
 * service on to its fragments that implement MediaPlayerConnection; while in front it shows the
 * SYSTEM_MESSAGE broadcasts as dialogs. A tapped image can be shown full screen over the content.
 */
public class LibsynActionBarActivity extends AppCompatActivity
        implements ServiceConnection, LibsynFragment.setMaximizeImage {
    /**
     * Delay in milliseconds before a dialog whose intent has autoDismiss set closes itself.
     */
    private static final int AUTO_DISMISS_MS = 3000;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it also serves as the
     * bound flag.
     */
    protected MediaPlayerService mMediaPlayerService;
    private final ArrayList<MediaPlayerConnection> mConnections = new ArrayList<MediaPlayerConnection>();
    /**
     * The full-screen view while one is shown, else null; while non-null a second zoom is refused.
     */
    private ImageView mExpandedImage;

    private BroadcastReceiver mSystemMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final AlertDialog dialog = new AlertDialog.Builder(LibsynActionBarActivity.this)
                    .setTitle(intent.getStringExtra("title"))
                    .setMessage(intent.getStringExtra("message"))
                    .setPositiveButton(R.string.ok, null)
                    .show();
            if (intent.getBooleanExtra("autoDismiss", false)) {
                // The user may already have closed the dialog with OK, so it is dismissed only if
                // it is still showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, AUTO_DISMISS_MS);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // onServiceConnected arrives later and asynchronously; BIND_AUTO_CREATE creates the
        // service if it is not running.
        bindService(new Intent(this, MediaPlayerService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(this);
        // unbindService does not trigger onServiceDisconnected, so it is called here to tell the
        // connections that the service is gone; the null name is never read.
        onServiceDisconnected(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts from senders holding the PRIVATE permission are delivered; it must be
        // unregistered in onPause with the same receiver object.
        LibsynApp.getContext().registerReceiver(mSystemMessageReceiver,
                new IntentFilter("tv.wizzard.podcastapp.SYSTEM_MESSAGE"), Manifest.permission.PRIVATE, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LibsynApp.getContext().unregisterReceiver(mSystemMessageReceiver);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mMediaPlayerService = ((MediaPlayerService.LocalBinder) iBinder).getService();
        // Iterating a copy lets a connection add or remove itself inside its callback without a
        // ConcurrentModificationException.
        for (MediaPlayerConnection connection : new ArrayList<MediaPlayerConnection>(mConnections)) {
            connection.onMediaPlayerConnected(mMediaPlayerService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After onStop has called this, the field is null, so a later call does nothing and no
        // connection hears of the disconnect twice.
        if (mMediaPlayerService != null) {
            mMediaPlayerService = null;
            for (MediaPlayerConnection connection : new ArrayList<MediaPlayerConnection>(mConnections)) {
                connection.onMediaPlayerDisconnected();
            }
        }
    }

    /**
     * A fragment that attaches after the service is bound gets it at once.
     */
    void addMediaPlayerConnection(MediaPlayerConnection connection) {
        mConnections.add(connection);
        if (mMediaPlayerService != null) {
            connection.onMediaPlayerConnected(mMediaPlayerService);
        }
    }

    void removeMediaPlayerConnection(MediaPlayerConnection connection) {
        mConnections.remove(connection);
    }

    @Override
    public void onSetMaximizeImage(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomImageFromThumb(v);
            }
        });
    }

    /**
     * Shows the tapped image's picture over the whole content as R.id.expanded_image; a tap on it
     * puts it away again.
     */
    protected void zoomImageFromThumb(View view) {
        // Only one expanded image at a time; views that are not ImageViews are ignored.
        if (mExpandedImage != null || !(view instanceof ImageView)) {
            return;
        }
        mExpandedImage = new ImageView(this);
        mExpandedImage.setId(R.id.expanded_image);
        mExpandedImage.setImageDrawable(((ImageView) view).getDrawable());
        mExpandedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mExpandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) mExpandedImage.getParent()).removeView(mExpandedImage);
                // Clearing the field lets the next tap zoom again.
                mExpandedImage = null;
                imageRestored();
            }
        });
        // The view is added last, so it lies over the whole layout held in android.R.id.content.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.addView(mExpandedImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called after the full-screen image has been put away.
     */
    protected void imageRestored() {
    }
}
