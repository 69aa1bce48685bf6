/*
 * Plays a video item on a SurfaceView inside the media detail screen and manages the play and
 * fullscreen buttons over it. Video output is handed to the player service only when the surface
 * exists and the service is bound, whichever comes last, and is taken back on pause, on surface
 * loss or when the container collapses. A tap or scrub stamps mTouchTime and fades the buttons in,
 * and updateDynamicWidgets fades them out two seconds later while playing. The fullscreen button
 * opens VideoFullscreenActivity with a shared-element transition and raises mFullscreenTransition
 * so the following onPause keeps playback running.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FadeAnimator;
import tv.wizzard.podcastapp.Widgets.ObservableScrollView;

public class VideoItemDetailFragment extends MediaItemDetailFragment implements SurfaceHolder.Callback{
    private final static String TAG = "VideoItemDetailFragment";
    protected SurfaceView mSurfaceView;
    protected ImageButton mFullscreen;
    protected FadeAnimator mFullscreenAnimator;

    private ViewGroup mVideoContainer;
    private ViewGroup mContainer;
    private View.OnLayoutChangeListener mContainerLayoutListener;
    /**
     * True between surfaceCreated and surfaceDestroyed; serviceBound and updateDynamicWidgets
     * attach the surface only while it holds.
     */
    private boolean surfaceCreated = false;
    /**
     * Set by the scrub callbacks; while true the buttons stay visible and the fade timer is held
     * off.
     */
    private boolean isScrubbing;

    // Set while switching to or from fullscreen so onPause keeps playback running.
    protected boolean mFullscreenTransition = false;

    /**
     * Time of the last tap, scrub or playback start; updateDynamicWidgets compares it to the clock
     * for the two-second fade.
     */
    private long mTouchTime;

    public VideoItemDetailFragment() {}

    @Override
    protected int getLayoutResId() {
        // Inside CatalogMainActivity the catalog layout is used; any other host gets the
        // single-fragment layout.
        Activity activity = getActivity();
        if (activity instanceof CatalogMainActivity)
            return R.layout.fragment_video_item_detail;
        else
            return R.layout.fragment_video_item_detail_singlefrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mVideoContainer = (ViewGroup) v.findViewById(R.id.video_container);
        mSurfaceView = (SurfaceView) v.findViewById(R.id.video_surfaceView);
        mSurfaceView.getHolder().addCallback(this);

        mFullscreen = (ImageButton) v.findViewById(R.id.fullscreenButton);
        // The button may be absent from a layout, so each use checks for null; it starts hidden
        // and fades in only on taps during playback.
        if (mFullscreen != null) mFullscreen.setVisibility(View.INVISIBLE);
        mFullscreenAnimator = new FadeAnimator(getActivity(), mFullscreen);
        if (mFullscreen != null) {
            mFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raised before leaving so this fragment's onPause takes back the surface but
                    // does not stop the player.
                    mFullscreenTransition = true;
                    Intent i = new Intent(getActivity(), VideoFullscreenActivity.class);
                    i.putExtra("tv.wizzard.podcastapp.list_element_id", mItem.getItemId());

                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation(getActivity(), mSurfaceView, mSurfaceView.getTransitionName());
                        getActivity().startActivity(i, options.toBundle());
                    } else {
                        startActivity(i);
                    }
                }
            });
        }

        // When the container collapses to zero width, stop playback shortly afterwards. The
        // listener goes with this view, so views made later in the same container do not pile up.
        mContainer = container;
        mContainerLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                int newWidth = right - left;
                int oldWidth = oldRight - oldLeft;

                // Fires when the width drops to zero, e.g. from 0..400 to 0..0, and also on a
                // zero-width layout whose old left and right were both 0.
                if (newWidth == 0 && (oldWidth != 0 || ((oldLeft == 0 && oldRight == 0)))) {
                    // The stop runs 100 ms later and checks isPlaying again then, so playback that
                    // ended in between is left alone.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isPlaying()) {
                                mMediaPlayerService.clearSurfaceView(mSurfaceView);
                                mMediaPlayerService.stop();
                            }
                        }
                    }, 100);
                }
            }
        };
        container.addOnLayoutChangeListener(mContainerLayoutListener);

        // Taps show the play button and, only while playing, the fullscreen button, and restart
        // the fade timer; VideoFullscreenFragment replaces this listener.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayButtonAnimator != null)   mPlayButtonAnimator.fadeIn();
                if (isPlaying() && mFullscreenAnimator != null)  mFullscreenAnimator.fadeIn();
                mTouchTime = System.currentTimeMillis();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the container saved in onCreateView, the same one the listener was added to.
        mContainer.removeOnLayoutChangeListener(mContainerLayoutListener);
    }

    @Override
    protected String getFragmentTitleText() {
        return "Video";
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        super.onScrollChanged(scrollView, l, t, oldl, oldt);
        // Margins are recomputed on every scroll event from the container's current size.
        adjustVideoMargins();
    }

    /**
     * Widens the video to 16:9 by giving the container equal negative side margins when it is
     * narrower than that ratio; width adds the current margins back, so a later call starts from
     * the undistorted width. Example: height 360, width 400 gives 3600 < 5760, desired 640, extra
     * 240, margins -120 each; a box at 16:9 or wider, or any zero size, resets the side margins to
     * 0.
     */
    private void adjustVideoMargins() {
        if (mVideoContainer != null) {
            ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) mVideoContainer.getLayoutParams();
            int height = mVideoContainer.getHeight();
            int width = mVideoContainer.getWidth() + lParams.leftMargin + lParams.rightMargin;
            if (width > 0 && height > 0 && (width * 9 < (height * 16))) {
                int desiredWidth = height * 16 / 9;
                int extraWidth = desiredWidth - width;
                lParams.setMargins(-(extraWidth / 2), lParams.topMargin, -(extraWidth / 2), lParams.bottomMargin);
            } else {
                lParams.setMargins(0, lParams.topMargin, 0, lParams.bottomMargin);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPlaying()) {
            mMediaPlayerService.clearSurfaceView(mSurfaceView);
            // If a config change is occurring, or we're switching to or from fullscreen,
            // clear the player surface but keep audio going. Otherwise stop.
            if (!getActivity().isChangingConfigurations() && !mFullscreenTransition) mMediaPlayerService.stop();
        }
        // The flag covers a single pause, so a later ordinary pause stops playback again.
        mFullscreenTransition = false;
    }

    @Override
    public void onMediaPlayerConnected(MediaPlayerService mediaPlayerService) {
        super.onMediaPlayerConnected(mediaPlayerService);
        // While nothing plays, the item image is shown in the video area.
        if (!isPlaying()) if (mImageView != null) mImageView.setVisibility(View.VISIBLE);
    }

    protected void setSurfaceView() {
        // Called on surface creation, on binding and on every dynamic update, so it may run many
        // times for one surface.
        if ((isPlaying() || isPreparing()) && mMediaPlayerService != null) {
            mMediaPlayerService.setSurfaceView(mSurfaceView);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setSurfaceView();
        mTouchTime = System.currentTimeMillis();
        surfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "SurfaceDestroyed");
        // Cleared first so later updates stop reattaching this surface; the player is told to drop
        // it whether or not it is playing.
        surfaceCreated = false;
        if (mMediaPlayerService != null) {
                mMediaPlayerService.clearSurfaceView(mSurfaceView);
        }
    }

    @Override
    protected void serviceBound() {
        super.serviceBound();
        // Binding may arrive after the surface exists; this covers that order, and surfaceCreated
        // covers the other.
        if (surfaceCreated) {
            setSurfaceView();
        }
    }

    @Override
    protected void playbackInitiated() {
        // Margins are set as playback begins so the video shows at 16:9.
        adjustVideoMargins();
    }

    @Override
    protected void playbackStarted() {
        // Hides the image so the video shows, and restarts the fade timer so the buttons stay two
        // more seconds.
        if (mImageView != null) mImageView.setVisibility(View.INVISIBLE);
        mTouchTime = System.currentTimeMillis();
    }

    @Override
    protected void playbackStopped() {
        // If the play button was fading out when playback stopped, the fade is cut short and the
        // button is shown at once.
        if (mPlayButtonAnimator != null && mPlayButtonAnimator.isFadingOut()) {
            if (mPlayButtonAnimator != null) mPlayButtonAnimator.stopCurrentAnimation();
            mPlayButton.setVisibility(View.VISIBLE);
        }
        if (mFullscreenAnimator != null) mFullscreenAnimator.fadeOut();
    }

    @Override
    protected void onStartScrub() {
        // Stops a running fade and keeps the play button visible for the whole scrub; the flag
        // holds off the two-second fade in updateDynamicWidgets.
        if (mPlayButtonAnimator != null) mPlayButtonAnimator.stopCurrentAnimation();
        mPlayButton.setVisibility(View.VISIBLE);
        isScrubbing = true;
        mTouchTime = System.currentTimeMillis();
    }

    @Override
    protected void onEndScrub() {
        isScrubbing = false;
        // Resetting the timer gives two more seconds of visible buttons after the scrub ends.
        mTouchTime = System.currentTimeMillis();
    }

    @Override
    protected void updateStaticWidgets() {
        super.updateStaticWidgets();
    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();
        // Reattaches on each pass while a surface exists, so a player that starts after the
        // surface was created still receives it.
        if (surfaceCreated) setSurfaceView();
        if (isScrubbing) {
            mPlayButton.setVisibility(View.VISIBLE);
            if (mFullscreen != null) mFullscreen.setVisibility(View.VISIBLE);
        }
        if (isPlaying() && !isScrubbing) {
            // Example: last touch at 1000 ms and now 3001 ms gives 2001 > 2000, so both buttons
            // fade out; at 2500 ms the fullscreen button is faded in instead.
            if (System.currentTimeMillis() - mTouchTime > 2000) {
                if (mPlayButtonAnimator != null) mPlayButtonAnimator.fadeOut();
                if (mFullscreenAnimator != null) mFullscreenAnimator.fadeOut();
            } else {
                // Just make sure the fullscreen button shows if playback state changes while
                // we're not touching the popup
                if (mFullscreenAnimator != null) mFullscreenAnimator.fadeIn();
            }
        }
    }
}
