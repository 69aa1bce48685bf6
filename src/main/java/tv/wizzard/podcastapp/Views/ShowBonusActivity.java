/*
 * Picks which bonus fragment the single-fragment host shows, based on the launching intent's
 * extras. The bonus type chooses the image fragment or, for video bonuses, a further subtype check
 * for audio or video. The show id from the intent is passed to whichever fragment is built.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

/*
Activity to host the fragment that may be used to play the bonus content for a show
 */
public class ShowBonusActivity extends SingleFragmentActivity {
    /* This is used to pass the bonus type: Image (0) or Video (2) */
    public static final String EXTRA_BONUS_TYPE = "tv.wizzard.podcastapp.bonus_type";
    /* This is used to pass the bonus subtype for a Video Bonus: Audio (0) or Video (1) */
    public static final String EXTRA_BONUS_SUBTYPE = "tv.wizzard.podcastapp.bonus_subtype";

    @Override
    protected Fragment createFragment() {
        /*
        create the appropriate fragment for the appropriate bonus

        Get the bonus type and use that to decide the type of fragment to create
        also get the Show ID and pass that to the fragment for identification

         */
        int bonusType = getIntent().getIntExtra(EXTRA_BONUS_TYPE, -1);
        // A missing show id defaults to 0 and is passed on unchanged.
        long showId = getIntent().getLongExtra("tv.wizzard.podcastapp.list_show_id", 0);
        switch (bonusType) {

            case 0:
                return ImageBonusFragment.newInstance(showId);
            case 2:
                // The subtype is read only for video bonuses; a missing one defaults to -1 and
                // matches no case.
                int bonusSubType = getIntent().getIntExtra(EXTRA_BONUS_SUBTYPE, -1);
                switch (bonusSubType) {

                    case 0:
                        return AudioBonusFragment.newInstance(showId);
                    case 1:
                        return VideoBonusFragment.newInstance(showId);
                }
                // An unknown or missing subtype gives null, so the host gets no fragment.
                return null;
        }
        // Any bonus type other than 0 or 2, including the default of -1, also returns null.
        return null;
    }
}
