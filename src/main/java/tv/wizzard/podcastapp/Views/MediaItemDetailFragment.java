/*
 * Abstract base for episode detail screens that can play media, linking the play, skip and
 * previous/next buttons to a MediaPlayerService. onCreate builds a PlaybackItem from the item and
 * show the superclass holds, and onMediaPlayerConnected may swap it for the service's own
 * instance. The button handlers call the service, and updateDynamicWidgets then redraws progress,
 * icon and enabled state from getCurrentProgress, getCurrentDuration and the service state. While
 * mScrubbing is set, progress comes from the item's stored position instead of the player. Two
 * receivers registered in onCreate and removed in onDestroy refresh the playback URI and the skip
 * icons. Subclasses react through the abstract playback and scrub hooks.
 */
package tv.wizzard.podcastapp.Views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.Player.PlaybackItem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FadeAnimator;
import tv.wizzard.podcastapp.Utils.FragmentUtils;
import tv.wizzard.podcastapp.Widgets.LibsynPlayButton;

abstract public class MediaItemDetailFragment extends ItemDetailFragment {
    private static final String TAG = MediaItemDetailFragment.class.getSimpleName();
    /**
     * Starts, and restarts with each new view, at a value the state switch never handles, so the
     * first refresh of a view always runs the switch and sets the icon.
     */
    int mPreviousState = -1;
    protected PlaybackItem mPlaybackItem;
    protected ImageButton mForward30;
    protected ImageButton mBack30;
    protected ImageButton mMediaPrev;
    protected ImageButton mMediaNext;
    protected LibsynPlayButton mPlayButton;
    /**
     * True while the play button is being dragged or a skip is being applied; getCurrentProgress
     * then reads the item's stored position rather than the player's.
     */
    protected boolean mScrubbing;
    protected FadeAnimator mPlayButtonAnimator;
    private final Handler mFadeInHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extrasBundle = getArguments();
        if (extrasBundle != null) {
            // The arguments must carry the element id, since unboxing a missing Long throws.
            long itemId = (Long) getArguments().getSerializable("tv.wizzard.podcastapp.list_element_id");
            ListDescriptor descriptor = getArguments().getParcelable("tv.wizzard.podcastapp.list_descriptor");

            // mItem and mShow must already be set at this point; if not, mPlaybackItem stays null
            // and the play handler and updateDynamicWidgets skip their work.
            if (mItem != null && mShow != null) {
                mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_PRIMARY, mItem.getPlaybackUri(), itemId,
                        mItem.getFileClass().equals("audio"), mShow.getTitle(), mItem.getTitle(), mItem.getThumb(),
                        descriptor);
            }
        } else {
            mPlaybackItem = null;
        }

        // Receiver for the Database Data Updates
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        getActivity().registerReceiver(mOnDbUpdateCompleteNotification, filter,
                tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);

        // Receiver for skip setting changes
        IntentFilter skipFilter = new IntentFilter("tv.wizzard.podcastapp.SKIP_CHANGED");
        getActivity().registerReceiver(mOnSkipChanged, skipFilter,
                 tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onMediaPlayerConnected(MediaPlayerService mediaPlayerService) {
        super.onMediaPlayerConnected(mediaPlayerService);
        if (mMediaPlayerService != null) {
            PlaybackItem playerItem = mMediaPlayerService.getPlaybackItem();
            if (playerItem != null && mPlaybackItem != null) {
                // Adopts the service's PlaybackItem only when it refers to the same item id and
                // type, so this fragment holds the same object the service is using.
                if (mPlaybackItem.getAssociatedItemId() == playerItem.getAssociatedItemId()
                        && mPlaybackItem.getType() == playerItem.getType()) {
                    mPlaybackItem = mMediaPlayerService.getPlaybackItem();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the two registerReceiver calls in onCreate.
        getActivity().unregisterReceiver(mOnDbUpdateCompleteNotification);
        getActivity().unregisterReceiver(mOnSkipChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fades the play button in half a second after resume; onPause drops a fade-in still
        // pending and fades it out, and onCreateView starts it invisible.
        mFadeInHandler.postDelayed(new Runnable() {
            public void run() {
                if (mPlayButtonAnimator != null) {
                    mPlayButtonAnimator.fadeIn();
                }
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mPlayButton = (LibsynPlayButton) rootView.findViewById(R.id.playImageButton);
        mPreviousState = -1;
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.INVISIBLE);
            mPlayButtonAnimator = new FadeAnimator(LibsynApp.getContext(), mPlayButton);
        }
        mBack30 = (ImageButton) rootView.findViewById(R.id.mediaBack30);
        mForward30 = (ImageButton) rootView.findViewById(R.id.mediaForward30);

        mMediaPrev = (ImageButton) rootView.findViewById(R.id.mediaPrev);
        mMediaNext = (ImageButton) rootView.findViewById(R.id.mediaNext);

        if (mPlayButton != null) {
            mPlayButton.setOnPlayButtonChangeListener(new LibsynPlayButton.OnPlayButtonChangeListener() {
                @Override
                public void onTouchDown(LibsynPlayButton playButton) {
                    // Swiping in the pager is turned off while a finger is on the play button, so
                    // dragging it scrubs instead of changing page; onTouchUp turns swiping back
                    // on.
                    Object parent = FragmentUtils.getParent(MediaItemDetailFragment.this, null);
                    if (parent instanceof ItemPagerActivity) {
                        ((ItemPagerActivity) parent).setSwipeEnabled(false);
                    }
                }

                @Override
                public void onTouchUp(LibsynPlayButton playButton) {
                    Object parent = FragmentUtils.getParent(MediaItemDetailFragment.this, null);
                    if (parent instanceof ItemPagerActivity) {
                        ((ItemPagerActivity) parent).setSwipeEnabled(true);
                    }
                }

                @Override
                public void onProgressChanged(LibsynPlayButton playButton, int progress, boolean fromUser) {
                    if (mItem != null) {
                        // Stores the dragged position in the item, because getCurrentProgress
                        // reads the item's stored position while scrubbing, so the refresh below
                        // shows the new value.
                        mItem.setLastPlayed(progress);
                    }

                    updateDynamicWidgets();
                }

                @Override
                public void onStartTrackingTouch(LibsynPlayButton playButton) {
                    mScrubbing = true;
                    onStartScrub();
                }

                @Override
                public void onStopTrackingTouch(LibsynPlayButton playButton) {
                    mScrubbing = false;
                    onEndScrub();

                    if (isPlaying()) {
                        // The player seeks only if it is playing; otherwise the position waits in
                        // the button and item until the next play, which starts from the button's
                        // progress.
                        mMediaPlayerService.seekTo(mPlayButton.getProgress());
                    }
                }
            });

            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShow != null && mMediaPlayerService != null && mPlaybackItem != null) {
                        if (isPlaying()) {
                            mMediaPlayerService.pause();
                        } else {
                            // When starting, the URI is taken again from the item so a changed
                            // file location is used, with type 2 using the bonus URI; playback
                            // starts at the button's current progress.
                            playbackInitiated();

                            if (mItem != null) {
                                if (mPlaybackItem.getType() == PlaybackItem.TYPE_BONUS) {
                                    mPlaybackItem.setUri(mItem.getBonusPlaybackUri());
                                } else {
                                    mPlaybackItem.setUri(mItem.getPlaybackUri());
                                }
                            }

                            mMediaPlayerService.play(mPlaybackItem, mPlayButton.getProgress());
                        }

                        updateDynamicWidgets();
                    }
                }
            });
        }

        if (mBack30 != null) {
            mBack30.setImageResource(SkipManager.get().getBackImageResource());
            mBack30.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShow != null && mMediaPlayerService != null) {
                        // Example: progress 12 with a back interval of 30 gives -18, which is
                        // clamped to 0.
                        int position = getCurrentProgress();

                        position -= SkipManager.get().getBackInterval();

                        if (position < 0) {
                            position = 0;
                        }

                        // mScrubbing is raised around the refresh so getCurrentProgress doesn't
                        // return the live player position and undo the new value before the seek.
                        mScrubbing = true;
                        mPlayButton.setProgress(position);
                        updateDynamicWidgets();
                        mScrubbing = false;

                        // The seek only happens during playback; when paused, the new position
                        // stays on the button for the next play.
                        if (mMediaPlayerService != null && mMediaPlayerService.isPlaying(mPlaybackItem)) {
                            mMediaPlayerService.seekTo(mPlayButton.getProgress());
                        }
                    }
                }
            });
        }

        if (mForward30 != null) {
            mForward30.setImageResource(SkipManager.get().getAheadImageResource());
            mForward30.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShow != null && mMediaPlayerService != null) {
                        int position = getCurrentProgress();
                        int duration = getCurrentDuration();

                        // Example: progress 1790, duration 1800 and an ahead interval of 30 give
                        // 1820, which is clamped to 1800.
                        position += SkipManager.get().getAheadInterval();
                        if (position > duration) {
                            position = duration;
                        }

                        mScrubbing = true;
                        mPlayButton.setProgress(position);
                        updateDynamicWidgets();
                        mScrubbing = false;

                        if (mMediaPlayerService != null && mMediaPlayerService.isPlaying(mPlaybackItem)) {
                            mMediaPlayerService.seekTo(mPlayButton.getProgress());
                        }
                    }
                }
            });
        }

        if (mMediaPrev != null) {
            mMediaPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Previous and next only work during playback; the first flag is true for next
                    // and false for previous.
                    if (mMediaPlayerService != null && isPlaying()) {
                        mMediaPlayerService.doPlaythrough(false, false);
                    }
                }
            });
        }

        if (mMediaNext != null) {
            mMediaNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMediaPlayerService != null && isPlaying()) {
                        mMediaPlayerService.doPlaythrough(true, false);
                    }
                }
            });
        }

        updateDisplay();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        mFadeInHandler.removeCallbacksAndMessages(null);
        if (mPlayButtonAnimator != null) {
            mPlayButtonAnimator.fadeOut();
        }
    }

    protected boolean isPlaying() {
        return mMediaPlayerService != null ? mMediaPlayerService.isPlaying(mPlaybackItem) : false;
    }

    protected boolean isPreparing() {
        return mMediaPlayerService != null ? mMediaPlayerService.isPreparing(mPlaybackItem) : false;
    }

    @Override
    protected void updateStaticWidgets() {
        super.updateStaticWidgets();
    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();

        if (mShow != null && mPlaybackItem != null) {
            int progress = getCurrentProgress();
            int duration = getCurrentDuration();

            // The duration becomes the button's max before the progress is set, so the progress is
            // measured against the current length.
            if (mPlayButton != null) {
                mPlayButton.setMax(duration);
                mPlayButton.setProgress(progress);
            }

            if (mPlayButton != null && mMediaPlayerService != null) {
                // A locked item shows the lock icon and disables the button, whatever the player
                // state is.
                if (mItem != null && mItem.locked()) {
                    mPlayButton.setImageResource(R.drawable.ic_premium_lock);
                    mPlayButton.setEnabled(false);
                } else {
                    mPlayButton.setEnabled(true);

                    int state = mMediaPlayerService.getStateForPlaybackItem(mPlaybackItem);
                    // The icon only changes on a state transition, so the spinner isn't restarted
                    // and the playbackStarted and playbackStopped hooks run once per change
                    // instead of on every refresh.
                    if (state != mPreviousState) {
                        switch (state) {
                            case MediaPlayerService.STATE_PREPARING:
                                Drawable d = mPlayButton.getDrawable();
                                // The spinner is only set up if the button isn't already showing
                                // an animation, so a running animation isn't replaced.
                                if (!(d instanceof AnimationDrawable)) {
                                    AnimationDrawable frameAnimation = (AnimationDrawable) LibsynApp.getContext()
                                            .getResources().getDrawable(R.drawable.spinner);
                                    mPlayButton.setImageDrawable(frameAnimation);
                                    mPlayButton.setScrubEnabled(false);
                                    frameAnimation.start();
                                }
                                break;
                            case MediaPlayerService.STATE_PLAYING:
                                mPlayButton.setImageResource(R.drawable.ic_pause_hires);
                                mPlayButton.setScrubEnabled(true);
                                playbackStarted();
                                break;
                            case MediaPlayerService.STATE_STOPPED:
                            case MediaPlayerService.STATE_PAUSED:
                                mPlayButton.setImageResource(R.drawable.ic_play);
                                mPlayButton.setScrubEnabled(false);
                                playbackStopped();
                                break;
                            default:
                                break;
                        }
                        mPreviousState = state;
                    }
                }
            }

            // Previous and next are tinted black during playback and gray otherwise, matching
            // their click handlers, which only act while playing.
            if (mMediaPrev != null) {
                if (isPlaying()) {
                    mMediaPrev.setColorFilter(LibsynApp.getContext().getResources().getColor(android.R.color.black));
                } else {
                    mMediaPrev.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
                }
            }

            if (mMediaNext != null) {
                if (isPlaying()) {
                    mMediaNext.setColorFilter(LibsynApp.getContext().getResources().getColor(android.R.color.black));
                } else {
                    mMediaNext.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
                }
            }
        }
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        // Dynamic widgets need the show, so a refresh with no show only updates what the
        // superclass draws.
        if (mShow != null) {
            updateDynamicWidgets();
        }
    }

    @Override
    protected void serviceBound() {
        super.serviceBound();
        updateDynamicWidgets();
    }

    protected int getCurrentDuration() {
        return mItem == null ? 0 : mItem.getDuration();
    }

    /**
     * Returns 0 with no item; while scrubbing or not playing, it returns the item's stored
     * position; only during playback does it ask the service for live progress.
     */
    protected int getCurrentProgress() {
        return mItem == null ? 0 : (!mScrubbing && mMediaPlayerService != null && isPlaying()
                ? mMediaPlayerService.getProgress()
                : mItem.getLastPlayed());
    }

    /**
     * After a database update the item's playback URI may have changed, so the PlaybackItem picks
     * it up before the next play.
     */
    private BroadcastReceiver mOnDbUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mItem != null && mPlaybackItem != null) {
                mPlaybackItem.setUri(mItem.getPlaybackUri());
            }
        }
    };

    /**
     * Redraws both skip icons when the skip setting changes, so they match SkipManager's current
     * images.
     */
    private BroadcastReceiver mOnSkipChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBack30 != null) {
                mBack30.setImageResource(SkipManager.get().getBackImageResource());
            }
            if (mForward30 != null) {
                mForward30.setImageResource(SkipManager.get().getAheadImageResource());
            }
        }
    };

    /**
     * playbackInitiated runs from the play click before playback starts; playbackStarted and
     * playbackStopped run on state transitions; the scrub hooks bracket a drag on the play button.
     */
    abstract protected void playbackInitiated();
    abstract protected void playbackStarted();
    abstract protected void playbackStopped();
    abstract protected void onStartScrub();
    abstract protected void onEndScrub();
}
