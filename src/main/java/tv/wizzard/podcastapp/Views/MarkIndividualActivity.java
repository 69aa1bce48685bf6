package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

// SKELETON: real behaviour to be written.
public class MarkIndividualActivity extends SingleFragmentActivity {
    public static final String DEST_ID = "tv.wizzard.podcastapp.mark_individual_dest_id";

    @Override
    protected Fragment createFragment() {
        return null;
    }
}
