package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

// SKELETON: real behaviour to be written.
public class VideoFullscreenActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return null;
    }
}
