package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;

import tv.wizzard.podcastapp.DB.Show;

// SKELETON: real behaviour to be written.
public class ExtraBonus extends Extra {
    public ExtraBonus(String title, Show show) {
        super(title, TYPE_BONUS, show);
    }

    @Override
    int getImageResourceId() {
        return 0;
    }

    @Override
    void extraSelected(Activity act) {
    }

    @Override
    public String getDescription() {
        return null;
    }
}
