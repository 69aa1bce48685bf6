package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.Player.NowPlayingFragment;
import tv.wizzard.podcastapp.R;

/**
 * Hosts one fragment in R.id.fragmentContainer, with the now-playing panel below it when the
 * layout has one.
 */
public abstract class SingleFragmentActivity extends LibsynActionBarActivity {

    /**
     * @return the fragment to show, or null to show none
     */
    protected abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        FragmentManager manager = getFragmentManager();
        // After recreation the fragment manager has already restored the fragments.
        if (manager.findFragmentById(R.id.fragmentContainer) == null) {
            Fragment fragment = createFragment();
            if (fragment != null) {
                manager.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            }
        }
        if (findViewById(R.id.nowPlayingContainerMain) != null
                && manager.findFragmentById(R.id.nowPlayingContainerMain) == null) {
            manager.beginTransaction().add(R.id.nowPlayingContainerMain, new NowPlayingFragment()).commit();
        }
    }
}
