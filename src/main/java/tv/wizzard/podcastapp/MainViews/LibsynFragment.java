package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;

import tv.wizzard.podcastapp.Player.MediaPlayerConnection;

/**
 * Base of the app's fragments. It keeps whether the fragment is shown across recreation, and hands
 * fragments that want the player service to their LibsynActionBarActivity.
 */
public abstract class LibsynFragment extends Fragment {
    private static final String STATE_VISIBLE = "tv.wizzard.podcastapp.fragment_visible";

    /**
     * False while the fragment is hidden; restored with the instance state, so a fragment hidden
     * before recreation hides itself again (MainFragment.onCreate).
     */
    protected boolean mVisible = true;

    /**
     * Implemented by hosts that can show an image full screen when it is tapped.
     */
    public interface setMaximizeImage {
        void onSetMaximizeImage(ImageView imageView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this instanceof MediaPlayerConnection && activity instanceof LibsynActionBarActivity) {
            ((LibsynActionBarActivity) activity).addMediaPlayerConnection((MediaPlayerConnection) this);
        }
    }

    @Override
    public void onDetach() {
        if (this instanceof MediaPlayerConnection && getActivity() instanceof LibsynActionBarActivity) {
            ((LibsynActionBarActivity) getActivity()).removeMediaPlayerConnection((MediaPlayerConnection) this);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mVisible = savedInstanceState.getBoolean(STATE_VISIBLE, true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mVisible = !hidden;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_VISIBLE, mVisible);
    }
}
