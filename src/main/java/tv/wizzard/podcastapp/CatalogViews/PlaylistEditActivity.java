/*
 * Hosts the playlist editor by reading the playlist id extra from the launching intent and handing
 * it to the editing fragment.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.app.Fragment;

import tv.wizzard.podcastapp.Views.SingleFragmentActivity;

public class PlaylistEditActivity extends SingleFragmentActivity {
    public static final String EXTRA_PLAYLIST_ID = "tv.wizzard.android.playlist_id";

    @Override
    protected Fragment createFragment() {
        // A missing extra gives -1, so no fragment is built and null is returned.
        long playlistId = getIntent().getLongExtra(EXTRA_PLAYLIST_ID, -1);
        if (playlistId >= 0) {
            return PlaylistEditFragment.newInstance(playlistId);
        } else {
            return null;
        }
    }
}
