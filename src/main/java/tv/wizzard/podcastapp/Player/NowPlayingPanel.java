/*
 * Sliding-up panel that is only visible while the current playback is audio. On construction it
 * reads the stored "nowPlayingFileClass" preference to pick an initial panel height. While
 * attached to a window it listens for NOW_PLAYING broadcasts and shows the panel (audio) or hides
 * and collapses it (anything else). The receiver is registered on attach and removed on detach, so
 * the panel reacts to playback changes only while it is on screen.
 */
package tv.wizzard.podcastapp.Player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Utils.Utils;

public class NowPlayingPanel extends SlidingUpPanelLayout {
    private static final String TAG = "NowPlayingPanel";
    /**
     * Non-null exactly while registered; registerNowPlaying and unregisterNowPlaying use the null
     * check so repeated attach or detach calls neither register twice nor unregister a receiver
     * that is not registered.
     */
    private BroadcastReceiver mNowPlayingReciever = null;
    /**
     * Height captured before the panel may be set to 0, so the receiver can restore the full
     * height when audio starts playing again.
     */
    private int mPanelHeight;

    public NowPlayingPanel(Context context) {
        super(context);
        setVisibility();
    }

    public NowPlayingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility();
    }

    public NowPlayingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility();
    }

    /**
     * Called from every constructor after the superclass has applied its attributes, so
     * getPanelHeight returns the height configured for the layout.
     */
    private void setVisibility() {
        String fileClass;
        fileClass = Utils.readStringPreference("nowPlayingFileClass");
        mPanelHeight = getPanelHeight();
        // Any stored file class other than "audio", such as "video", hides the panel by giving it
        // zero height.
        if (fileClass.equals("audio")) {
            setPanelHeight(mPanelHeight);
        } else {
            setPanelHeight(0);
        }
        setShadowHeight(0);
        setOverlayed(true);
    }

    /**
     * Registration is tied to window attachment so updates arrive only while the view is shown,
     * and are paired with removal in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerNowPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterNowPlaying();
    }

    private void registerNowPlaying() {
        if (mNowPlayingReciever == null) {
            mNowPlayingReciever = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String fileClass;
                    if (intent.getAction().equals("tv.wizzard.podcastapp.NOW_PLAYING")) {
                        fileClass = intent.getStringExtra("fileClass");
                        if (fileClass.equals("audio")) {
                            setPanelHeight(mPanelHeight);
                        } else {
                            // Only audio keeps the panel visible
                            setPanelHeight(0);
                            // A hidden panel left expanded would still overlay the screen, so it
                            // is collapsed as well as shrunk.
                            if (getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                setPanelState(PanelState.COLLAPSED);
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.NOW_PLAYING");
            // The receiver is registered on the application context, so it must be removed from
            // that same context in unregisterNowPlaying.
            LibsynApp.getContext().registerReceiver(mNowPlayingReciever, filter);
        }
    }

    private void unregisterNowPlaying() {
        if (mNowPlayingReciever != null) {
            LibsynApp.getContext().unregisterReceiver(mNowPlayingReciever);
            // Cleared so a later attach registers a fresh receiver.
            mNowPlayingReciever = null;
        }
    }

}
