package tv.wizzard.podcastapp.Views;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Player.MediaPlayerConnection;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.Widgets.ObservableScrollView;
import tv.wizzard.podcastapp.Widgets.ScrollViewListener;

// SKELETON: real behaviour to be written.
public abstract class ItemDetailFragment extends LibsynFragment implements MediaPlayerConnection, ScrollViewListener {
    protected Item mItem;
    protected Show mShow;
    protected ImageView mImageView;
    protected TextView mTitle;
    protected ViewGroup mRootContainer;
    protected MediaPlayerService mMediaPlayerService;

    public static ItemDetailFragment newInstance(long itemId) {
        return null;
    }

    protected abstract int getLayoutResId();

    protected String getFragmentTitleText() {
        return null;
    }

    protected void updateStaticWidgets() {
    }

    protected void updateDynamicWidgets() {
    }

    protected void updateDisplay() {
    }

    protected void serviceBound() {
    }

    protected long getItemId() {
        return 0;
    }

    @Override
    public void onMediaPlayerConnected(MediaPlayerService mediaPlayerService) {
    }

    @Override
    public void onMediaPlayerDisconnected() {
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }
}
