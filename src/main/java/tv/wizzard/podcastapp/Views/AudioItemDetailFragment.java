/*
 * Audio variant of MediaItemDetailFragment: it chooses its layout by host activity, detaches the
 * video surface when playback begins, titles itself "Audio", and leaves the start, stop and scrub
 * hooks empty.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.R;

/**
 * Audio File Playback fragment
 * Mostly implemented in Media Item Detail Fragment
 */
public class AudioItemDetailFragment extends MediaItemDetailFragment {
    private static final String TAG = "AudioItemDetailFragment";

    protected int getLayoutResId() {
        int resId = R.layout.fragment_audio_item_detail;
        // Inside CatalogMainActivity the standard layout is used; any other host, or no host yet,
        // gets the single-fragment layout.
        if (!(getActivity() instanceof CatalogMainActivity)) resId = R.layout.fragment_audio_item_detail_singlefrag;
        return resId;
    }

    @Override
    protected void playbackInitiated() {
        // Clear SurfaceView to prepare for Audio Playback
        if (mMediaPlayerService != null) {
            mMediaPlayerService.setSurfaceView(null);
        }
    }

    @Override
    protected String getFragmentTitleText() {
        // Fixed title text returned for every audio item.
        return "Audio";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Audio Playback NOPs
    @Override
    protected void playbackStarted() {
    }

    @Override
    protected void playbackStopped() {
    }

    @Override
    protected void onStartScrub() {
    }

    @Override
    protected void onEndScrub() {
    }

    @Override
    protected void updateStaticWidgets() {
        super.updateStaticWidgets();
    }

    // Use default implementation so all widgets are updated
    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();
    }

}
