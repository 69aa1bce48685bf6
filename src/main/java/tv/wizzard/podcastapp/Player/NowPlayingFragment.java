/*
 * Shows the bound MediaPlayerService's current item in the now-playing panel and forwards play,
 * pause and sleep-timer choices to it. The host hands the service over through
 * onMediaPlayerConnected. Every redraw goes through updateDisplay, which runs on view creation, on
 * connect, on expanded(), after each click or dialog result, and once a second from a
 * PeriodicHandler that lives only between onStart and onStop. Clicks act only while a service is
 * connected.
 */
package tv.wizzard.podcastapp.Player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;
import tv.wizzard.podcastapp.Views.SleepTimerDialogFragment;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

/**
 * The mini player in the sliding now-playing panel: the playing item's image and title, play and
 * pause, its progress; expanded, the sleep timer. Redrawn every second while started.
 */
public class NowPlayingFragment extends LibsynFragment implements MediaPlayerConnection {
    /**
     * Request code the sleep dialog returns with, matched in onActivityResult.
     */
    private static final int REQUEST_SLEEP_TIME = 1;

    private MediaPlayerService mMediaPlayerService;
    private PeriodicHandler mPeriodicHandler;
    /**
     * Last item drawn; compared by reference, so the title and image are reloaded only when the
     * service hands back a different object.
     */
    private PlaybackItem mShownItem;

    private LibsynImageView mImageView;
    private TextView mTitle;
    private ImageButton mPlayButton;
    private ProgressBar mProgress;
    private Button mSleepButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_now_playing, container, false);

        mImageView = (LibsynImageView) rootView.findViewById(R.id.nowPlayingImage);
        mTitle = (TextView) rootView.findViewById(R.id.nowPlayingTitle);
        mProgress = (ProgressBar) rootView.findViewById(R.id.nowPlayingProgress);

        mPlayButton = (ImageButton) rootView.findViewById(R.id.nowPlayingPlayButton);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayerService != null) {
                    // Preparing counts as playing, so a tap while the episode buffers calls pause,
                    // which drops the half-prepared player and leaves the service stopped rather
                    // than paused.
                    if (mMediaPlayerService.isPlaying() || mMediaPlayerService.isPreparing()) {
                        mMediaPlayerService.pause();
                    } else {
                        mMediaPlayerService.play();
                    }
                    updateDisplay();
                }
            }
        });

        mSleepButton = (Button) rootView.findViewById(R.id.nowPlayingSleepButton);
        mSleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayerService != null) {
                    SleepTimerDialogFragment dialog = SleepTimerDialogFragment.newInstance(mMediaPlayerService.getSleepTimerSelection());
                    // The dialog opens on the current selection and reports its choice back to
                    // this fragment's onActivityResult under REQUEST_SLEEP_TIME.
                    dialog.setTargetFragment(NowPlayingFragment.this, REQUEST_SLEEP_TIME);
                    dialog.show(getFragmentManager(), "sleepTimer");
                }
            }
        });

        updateDisplay();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh handler on each start; onStop stops and drops it, so no ticks run while the
        // fragment is stopped.
        mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            @Override
            public void onPeriodicUpdate() {
                updateDisplay();
            }
        });
        mPeriodicHandler.startUpdates(1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPeriodicHandler != null) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
    }

    /**
     * The panel was opened: show the latest state at once.
     */
    public void expanded() {
        updateDisplay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SLEEP_TIME && resultCode == Activity.RESULT_OK && mMediaPlayerService != null) {
            // A missing extra reads as 0, which turns the timer off.
            mMediaPlayerService.setSleepTimer(data.getIntExtra(SleepTimerDialogFragment.EXTRA_SLEEP_TIME, 0));
            updateDisplay();
        }
    }

    @Override
    public void onMediaPlayerConnected(MediaPlayerService player) {
        mMediaPlayerService = player;
        updateDisplay();
    }

    @Override
    public void onMediaPlayerDisconnected() {
        mMediaPlayerService = null;
    }

    private void updateDisplay() {
        // Calls before onCreateView or without a service do nothing; after a disconnect the last
        // drawn state stays on screen.
        if (mTitle == null || mMediaPlayerService == null) {
            return;
        }
        PlaybackItem item = mMediaPlayerService.getPlaybackItem();
        if (item == null) {
            return;
        }

        if (item != mShownItem) {
            mShownItem = item;
            mTitle.setText(item.getText());
            mImageView.imageLoadUrl(LibsynApp.getContext(), item.getStringImageUrl(), 0, 0,
                    R.drawable.ic_launcher, R.drawable.ic_launcher);
        }

        boolean playing = mMediaPlayerService.isPlaying() || mMediaPlayerService.isPreparing();
        mPlayButton.setImageResource(playing ? R.drawable.ic_media_pause : R.drawable.ic_media_play);

        // Both are whole seconds, and the service reports 0 for each unless it is playing or
        // paused, so the bar is empty while preparing or stopped; 90 s into a 30-minute episode
        // gives max 1800, progress 90.
        mProgress.setMax(mMediaPlayerService.getDuration());
        mProgress.setProgress(mMediaPlayerService.getProgress());

        int sleep = mMediaPlayerService.getSleepTimerSelection();
        // The service resets the selection to 0 when the timer fires, or when the episode ends
        // under the end-of-episode option, so the button goes back to the plain title.
        if (sleep == 0) {
            mSleepButton.setText(R.string.sleep_title);
        } else {
            // The selection indexes the same list as the service's minute table, so selection 3,
            // its 15-minute entry, shows the fourth label.
            String option = getResources().getStringArray(R.array.sleep_timer_options)[sleep];
            mSleepButton.setText(getString(R.string.sleep_title_on, option));
        }
    }
}
