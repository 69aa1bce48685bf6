package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

/**
 * Hosts MarkIndividualFragment for the show whose destination id is passed in DEST_ID (a long; 0
 * or none lists every show's episodes).
 */
public class MarkIndividualActivity extends SingleFragmentActivity {
    public static final String DEST_ID = "tv.wizzard.podcastapp.mark_individual_destId";

    @Override
    protected Fragment createFragment() {
        return MarkIndividualFragment.newInstance(getIntent().getLongExtra(DEST_ID, 0));
    }
}
