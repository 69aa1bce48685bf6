/*
 * Plays an item's bonus media fullscreen on top of the shared video fullscreen screen. It builds a
 * bonus-type playback item for the item and its show, and hides the previous and next buttons.
 * Between onStart and onStop it polls updateDynamicWidgets. Duration and progress come from the
 * player service while media plays and the user is not scrubbing; otherwise they come from the
 * play button, so a drag in progress is what shows.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.Player.PlaybackItem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;

public class BonusVideoFullscreenFragment extends VideoFullscreenFragment
{
    private PeriodicHandler mPeriodicHandler;

    /**
     * An id of 0 gives null instead of a fragment, so callers must allow a null result.
     */
    public static BonusVideoFullscreenFragment newInstance(long elemId) {
        Bundle args = new Bundle();
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", elemId);

        BonusVideoFullscreenFragment fragment = null;
        if (elemId == 0)
            fragment = null;
        else {
            fragment = new BonusVideoFullscreenFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, which must have set both mItem and mShow; if either is
        // null, mPlaybackItem is left unchanged. The audio flag is true only for the class
        // "audio", and the episode title carries a "Bonus: " prefix.
        if (mItem != null && mShow != null)
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_BONUS, mItem.getBonusPlaybackUri(), mItem.getItemId(), mItem.getBonusFileClass().equals("audio"), mShow.getTitle(), "Bonus: " + mItem.getTitle(), null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ImageButton mediaPrev = (ImageButton)view.findViewById(R.id.mediaPrev);
        ImageButton mediaNext = (ImageButton)view.findViewById(R.id.mediaNext);

        mediaPrev.setVisibility(View.GONE);
        mediaNext.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The handler is created fresh on each start and released in onStop, so widget updates run
        // only while the fragment is started.
        mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            @Override
            public void onPeriodicUpdate() {
                updateDynamicWidgets();
            }
        });

        mPeriodicHandler.startUpdates(500);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mPeriodicHandler != null) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
    }

    @Override
    protected int getCurrentDuration() {
        int duration = 0;

        // Example: while playing and not scrubbing, the service duration is used. While scrubbing
        // or paused, the play button's max is used. With no play button the result is 0.
        if (!mScrubbing && isPlaying())
            duration = mMediaPlayerService.getDuration();
        else if (mPlayButton != null)
            duration = mPlayButton.getMaxProgress();

        return duration;
    }

    @Override
    protected int getCurrentProgress() {
        int progress = 0;

        // This follows the same choice as getCurrentDuration, so progress and duration always come
        // from the same source.
        if (!mScrubbing && isPlaying())
            progress = mMediaPlayerService.getProgress();
        else if (mPlayButton != null)
            progress = mPlayButton.getProgress();

        return progress;
    }
}
