/*
 * Hosts a ShowContactFragment for the show whose dest id arrives in the EXTRA_DESTID extra, or 0
 * if it is missing. The id is wrapped in a ShowDescriptor and added to any arguments newInstance
 * already set, so those arguments are kept.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.os.Bundle;

import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Views.SingleFragmentActivity;

public class ShowContactActivity extends SingleFragmentActivity {
    public static final String EXTRA_DESTID = "tv.wizzard.android.dest_id";

    @Override
    protected Fragment createFragment() {
        Fragment fragment = ShowContactFragment.newInstance(ShowContactFragment.class, 0);
        long destId = getIntent().getLongExtra(EXTRA_DESTID, 0);
        Bundle bundle = fragment.getArguments();
        // newInstance may leave the fragment without arguments, so an empty bundle is made in that
        // case.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("tv.wizzard.podcastapp.fragment_user_object", new ShowDescriptor(destId));
        fragment.setArguments(bundle);
        return fragment;
    }
}
