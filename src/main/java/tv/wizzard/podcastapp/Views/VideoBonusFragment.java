/*
 * Plays a bonus video for an item or, when no item is loaded, for a whole show, building on the
 * video item detail screen. onCreate builds the PlaybackItem from whichever of mItem and mShow is
 * set. onCreateView hides the fullscreen control when there is no item. While the fragment is
 * started, a periodic handler keeps refreshing the dynamic widgets. Progress and duration come
 * from the player service during playback and from the play button otherwise.
 */
package tv.wizzard.podcastapp.Views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.Player.PlaybackItem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;

/*
VideoBonusFragment plays the video bonus content of an item or a show
 */
public class VideoBonusFragment extends VideoItemDetailFragment {

    /*
    Objects
     */
    private PeriodicHandler mPeriodicHandler;

    @Override
    public void onStart() {
        super.onStart();

        // A new handler is made on every start and released in onStop, so updates run only between
        // those two calls.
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
        // Setting the handler to null after stopping means the next onStart creates a fresh one
        // and no old handler keeps running.
        if (mPeriodicHandler != null) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_bonus;
    }

    /**
     * Both ids are stored as Long values with putSerializable; this factory always sets the
     * element id to 0, and the show id key matches the one ShowBonusActivity reads.
     */
    public static VideoBonusFragment newInstance(long showId) {
        Bundle args = new Bundle();
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", 0L);
        args.putSerializable("tv.wizzard.podcastapp.list_show_id", showId);

        VideoBonusFragment fragment = new VideoBonusFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mItem and mShow are read only after super.onCreate; if neither is set, mPlaybackItem
        // stays as the base class left it.
        super.onCreate(savedInstanceState);

        /* playback item type 2: bonus */
        if (mItem != null && mShow != null) {
            // Item case: uses the item's bonus URI and id, labelled with the show title and the
            // item title prefixed by "Bonus: ".
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_BONUS,
                    mItem.getBonusPlaybackUri(),
                    mItem.getItemId(),
                    false,
                    mShow.getTitle(),
                    "Bonus: " + mItem.getTitle(),
                    null,
                    null);
        } else if (mShow != null) {
            // Show case: the show's bonus URL is parsed into a Uri, and 0 is passed as the item
            // id.
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_BONUS,
                    Uri.parse(mShow.getBonusUrl()),
                    0,
                    false,
                    mShow.getTitle(),
                    "Show Bonus",
                    null,
                    null
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The black background covers the surface until playback begins; playbackInitiated removes
        // it.
        mSurfaceView.setBackgroundColor(getResources().getColor(android.R.color.black));

        // With no item there is no id to give the fullscreen activity, so the control is hidden
        // and its references dropped; this also skips the listener set below.
        if (mItem == null) {
            mFullscreen.setVisibility(View.GONE);
            mFullscreen.setOnClickListener(null);
            mFullscreenAnimator = null;
            mFullscreen = null;
        }

        if (mFullscreen != null) {
            mFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFullscreenTransition = true;
                    Intent i = new Intent(getActivity(), BonusVideoFullscreenActivity.class);
                    i.putExtra("tv.wizzard.podcastapp.list_element_id", mItem.getItemId());
                    // Shared-element transitions on the surface need Lollipop (API 21); older
                    // versions start the activity without the animation.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), mSurfaceView, mSurfaceView.getTransitionName());
                        getActivity().startActivity(i, options.toBundle());
                    } else {
                        startActivity(i);
                    }
                }
            });
        }

        /* return the derived view up the chain */
        return view;
    }

    @Override
    protected int getCurrentDuration() {
        int duration = 0;
        // When scrubbing or not playing, the value comes from the play button instead of the
        // player service; with no button it stays 0.
        if (!mScrubbing && isPlaying()) {
            duration = mMediaPlayerService.getDuration();
        } else if (mPlayButton != null) {
            duration = mPlayButton.getMaxProgress();
        }

        return duration;
    }

    @Override
    protected int getCurrentProgress() {
        int progress = 0;
        // Uses the same choice of source as getCurrentDuration, giving the position instead of the
        // length.
        if (!mScrubbing && isPlaying()) {
            progress = mMediaPlayerService.getProgress();
        } else if (mPlayButton != null) {
            progress = mPlayButton.getProgress();
        }

        return progress;
    }

    @Override
    protected void playbackInitiated() {
        super.playbackInitiated();

        // setBackground was added in API 16, so earlier versions use setBackgroundDrawable;
        // clearing the black background lets the video show through.
        if (Build.VERSION.SDK_INT < 16) {
            mSurfaceView.setBackgroundDrawable(null);
        } else {
            mSurfaceView.setBackground(null);
        }
    }
}
