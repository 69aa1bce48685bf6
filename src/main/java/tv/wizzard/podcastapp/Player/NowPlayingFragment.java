package tv.wizzard.podcastapp.Player;

import android.app.Fragment;

// SKELETON: real behaviour to be written.
public class NowPlayingFragment extends Fragment {
    public void expanded() {
    }
}
