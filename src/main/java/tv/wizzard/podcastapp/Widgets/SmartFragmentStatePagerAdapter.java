package tv.wizzard.podcastapp.Widgets;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

// SKELETON: real behaviour to be written.
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public Fragment getRegisteredFragment(int position) {
        return null;
    }
}
