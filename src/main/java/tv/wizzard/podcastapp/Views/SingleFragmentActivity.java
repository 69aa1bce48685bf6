package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.R;

// SKELETON: real behaviour to be written.
public abstract class SingleFragmentActivity extends LibsynActionBarActivity {
    protected abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.activity_no_now_playing_fragment;
    }
}
