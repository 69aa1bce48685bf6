/*
 * Shows a video item fullscreen with a tap-revealed overlay holding elapsed time, remaining time
 * and a seek bar, and reuses the surface and playback handling it inherits. Tapping the surface
 * fades the overlay in and stamps mTouchTime. Each updateDynamicWidgets pass fades the overlay out
 * once playback has run five seconds past that tap, then refreshes the labels and the bar.
 * Dragging the bar sets the shared scrubbing flag and seeks on release. The activity closes
 * through the restore button or when a playthrough broadcast names another item, and the receiver
 * is registered from onCreate to onDestroy.
 */
package tv.wizzard.podcastapp.Views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FadeAnimator;

public class VideoFullscreenFragment extends VideoItemDetailFragment {
    private ImageButton mRestoreButton;
    private LinearLayout mVideoOverlay;

    private TextView mElapsed;
    private TextView mRemaining;
    private SeekBar mSeekBar;

    /**
     * Fades the whole overlay; it is built in onCreateView and used without a null check by
     * updateDynamicWidgets.
     */
    private FadeAnimator mOverlayAnimator;

    /**
     * Time of the last surface tap in this class, kept apart from the base class's private field
     * of the same name; it drives the five-second overlay timeout.
     */
    private long mTouchTime;

    public VideoFullscreenFragment() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_fullscreen_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks a fullscreen switch so the inherited onPause keeps playback running on this
        // fragment's first pause; onPause clears the flag afterwards.
        mFullscreenTransition = true;
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.PLAYTHROUGH");
        // Registered on the application context with a permission, so only senders holding that
        // permission reach it; onDestroy unregisters it from the same context.
        LibsynApp.getContext().registerReceiver(mOnActionPlaythroughNotification, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnActionPlaythroughNotification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mVideoOverlay = (LinearLayout) v.findViewById(R.id.video_overlay);
        mOverlayAnimator = new FadeAnimator(getActivity(), mVideoOverlay);
        // Null here turns off the play-button fading, since each use in VideoItemDetailFragment
        // checks for null; the button stays visible and is drawn without progress.
        mPlayButtonAnimator = null;
        mPlayButton.disableProgressDrawing();
        mPlayButton.setVisibility(View.VISIBLE);
        // The overlay starts hidden and appears on the first tap.
        mOverlayAnimator.fadeOut();

        // Replaces the listener the base class set on the same view, so taps show the overlay
        // instead of the play and fullscreen buttons.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOverlayAnimator.fadeIn();
                mTouchTime = System.currentTimeMillis();
            }
        });

        mRestoreButton = (ImageButton) v.findViewById(R.id.restoreButton);
        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 21 the finish plays the shared-element transition in reverse; older
                // versions simply finish.
                if (Build.VERSION.SDK_INT >= 21) {
                    getActivity().finishAfterTransition();
                } else {
                    getActivity().finish();
                }
            }
        });

        mElapsed = (TextView) v.findViewById(R.id.fullscreenElapsed);
        mRemaining = (TextView) v.findViewById(R.id.fullscreenRemaining);

        mSeekBar = (SeekBar) v.findViewById(R.id.fullscreenSeekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic updates alike, since fromUser is not
                // checked, keeping the play button's progress in step with the bar.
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
                // A seek happens only when the service is bound and playing this item; otherwise
                // the dragged position is not applied and the next update resets the bar.
                if (mMediaPlayerService != null) {
                    if (mMediaPlayerService.isPlaying(mPlaybackItem)) mMediaPlayerService.seekTo(mSeekBar.getProgress());
                }
            }
        });

        mTouchTime = System.currentTimeMillis();
        return v;
    }

    /**
     * Returns null for id 0, so callers must handle a missing fragment; any other id is stored
     * under the list element key.
     */
    public static VideoFullscreenFragment newInstance(long elemId) {
        Bundle args = new Bundle();
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", elemId);

        VideoFullscreenFragment fragment;
        if (elemId == 0) {
            fragment = null;
        } else {
            fragment = new VideoFullscreenFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();
        // Example: playing, last tap at 10000 ms and now 15001 ms gives 5001 > 5000, so the
        // overlay fades; while not playing it stays up.
        if (isPlaying() && ((System.currentTimeMillis() - mTouchTime) > 5000)) {
            mOverlayAnimator.fadeOut();
        }

        int progress = getCurrentProgress();
        int duration = getCurrentDuration();
        // Progress past the duration is clamped: progress 125 and duration 120 show 0 remaining;
        // both values go to formatElapsedTime as seconds.
        int rem = duration - progress;
        if (rem < 0) rem = 0;

        if (mElapsed != null) mElapsed.setText(DateUtils.formatElapsedTime(progress));
        if (mRemaining != null) mRemaining.setText(DateUtils.formatElapsedTime(rem));
        if (mSeekBar != null) {
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(progress);
        }
    }

    private BroadcastReceiver mOnActionPlaythroughNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("playthroughItemId", 0);
            // A missing extra reads as 0; any id other than the shown item's closes the fullscreen
            // activity, while a matching id leaves it open.
            if (mItem.getItemId() != id) {
                if (Build.VERSION.SDK_INT >= 21) {
                    getActivity().finishAfterTransition();
                } else {
                    getActivity().finish();
                }
            }
        }
    };

}
