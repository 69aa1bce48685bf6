/*
 * Plays bonus audio for an item or, when no item is loaded, for the show, using the player service
 * inherited from AudioItemDetailFragment. onCreate builds the PlaybackItem, the view adds elapsed
 * and remaining labels and a seek bar, and a PeriodicHandler that runs between onStart and onStop
 * refreshes them every 500 ms. While the bar is dragged, mScrubbing makes progress and duration
 * come from the play button instead of the service, and the seek is sent only on release.
 */
package tv.wizzard.podcastapp.Views;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.wizzard.podcastapp.Player.PlaybackItem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;

public class AudioBonusFragment extends AudioItemDetailFragment {

    /**
     * Created in onStart and set to null in onStop, so it exists only while the fragment is
     * started.
     */
    private PeriodicHandler mPeriodicHandler;
    private TextView mElapsed;
    private TextView mRemaining;

    private SeekBar mSeekBar;

    protected int getLayoutResId() {
        return R.layout.fragment_audio_bonus;
    }

    public static AudioBonusFragment newInstance(long showId) {
        Bundle args = new Bundle();
        // newInstance always passes element id 0 together with the given show id.
        args.putSerializable("tv.wizzard.podcastapp.list_element_id" , 0L);
        args.putSerializable("tv.wizzard.podcastapp.list_show_id", showId);
        AudioBonusFragment fragment = new AudioBonusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Create an update handler
        mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            @Override
            public void onPeriodicUpdate() {
                updateDynamicWidgets();
            }
        });
        // Start Periodic Handler recurring every 0.5 sec
        mPeriodicHandler.startUpdates(500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop handler
        if (mPeriodicHandler != null) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause playback when leaving the fragment
        if (mShow != null && mMediaPlayerService != null && isPlaying()) {
            mMediaPlayerService.pause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mItem and mShow are read after super.onCreate; with an item the bonus URI comes from the
        // item, with only a show it comes from the show's bonus URL with id 0, and with neither
        // mPlaybackItem is left unchanged.
        if (mItem != null && mShow != null) {
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_BONUS, mItem.getBonusPlaybackUri(), mItem.getItemId(), true, mShow.getTitle(), "Bonus: " + mItem.getTitle(), null, null);
        } else if (mShow != null) {
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_BONUS, Uri.parse(mShow.getBonusUrl()), 0, true, mShow.getTitle(), "Show Bonus", null, null);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mElapsed = (TextView) view.findViewById(R.id.bonusElapsed);
        mRemaining = (TextView) view.findViewById(R.id.bonusRemaining);

        mSeekBar = (SeekBar) view.findViewById(R.id.bonusSeekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the bar onto the play button so that, while scrubbing,
                // getCurrentProgress reads the dragged position from the button.
                mPlayButton.setProgress(progress);
                updateDynamicWidgets();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mScrubbing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mScrubbing = false;
                // The seek is sent only when the service is playing this item; otherwise the
                // released position stays only on the play button.
                if (mMediaPlayerService != null && mMediaPlayerService.isPlaying(mPlaybackItem)) {
                    mMediaPlayerService.seekTo(mSeekBar.getProgress());
                }
            }
        });
        // Disable double progress drawing
        mPlayButton.disableProgressDrawing();
        return view;
    }

    @Override
    protected int getCurrentDuration() {
        int duration = 0;
        // While scrubbing or not playing, the play button's max stands in for the service
        // duration; with no button the result is 0.
        if (!mScrubbing && isPlaying()) {
            duration = mMediaPlayerService.getDuration();
        } else if(mPlayButton != null) {
            duration = mPlayButton.getMaxProgress();
        }
        return duration;
    }

    @Override
    protected int getCurrentProgress() {
        int progress = 0;
        // Same source rule as getCurrentDuration: live service progress, else the play button's
        // progress, else 0.
        if (!mScrubbing && isPlaying()) {
            progress = mMediaPlayerService.getProgress();
        } else if(mPlayButton != null) {
            progress = mPlayButton.getProgress();
        }
        return progress;
    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();
        if (mMediaPlayerService != null) {
            int progress = getCurrentProgress();
            int duration = getCurrentDuration();
            // Clamped at zero; for example progress 130 against duration 120 shows 0 rather than
            // -10.
            int remaining = duration - progress;
            remaining = (remaining < 0) ? 0 : remaining;
            if (mElapsed != null) {
                mElapsed.setText(DateUtils.formatElapsedTime(progress));
            }
            if (mRemaining != null) {
                mRemaining.setText(DateUtils.formatElapsedTime(remaining));
            }
            if (mSeekBar != null) {
                // The max is set before the progress because SeekBar clamps progress to its
                // current max, and a lower old max would cut the new value.
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(progress);
            }
        }
    }

    @Override
    protected void updateStaticWidgets() {
        super.updateStaticWidgets();
        // An item gives "BONUS: " plus its title; with only a show the label is the show title
        // plus " Bonus".
        if (mTitle != null) {
            if (mItem != null) {
                mTitle.setText("BONUS: " + mItem.getTitle());
            } else if (mShow != null) {
                mTitle.setText(mShow.getTitle() + " Bonus");
            }
        }
    }
}
