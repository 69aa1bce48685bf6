/*
 * Hosts a single share fragment, copying the show id from the launching intent into its arguments.
 * An intent without the id yields 0, which ShowShareFragment treats as application-wide sharing.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.os.Bundle;

import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Views.SingleFragmentActivity;

public class ShowShareActivity extends SingleFragmentActivity {
    public static final String EXTRA_DESTID = "tv.wizzard.android.dest_id";

    @Override
    protected Fragment createFragment() {
        Fragment fragment = ShowShareFragment.newInstance(ShowShareFragment.class, 0);

        long destId = getIntent().getLongExtra(EXTRA_DESTID, 0);
        Bundle args = fragment.getArguments();
        // Keeps any arguments newInstance already set and adds the descriptor to them.
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("tv.wizzard.podcastapp.fragment_user_object", new ShowDescriptor(destId));
        fragment.setArguments(args);
        return fragment;
    }
}
