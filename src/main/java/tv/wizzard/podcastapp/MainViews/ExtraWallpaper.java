package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;

import tv.wizzard.podcastapp.DB.Show;

// SKELETON: real behaviour to be written.
public class ExtraWallpaper extends Extra {
    public ExtraWallpaper(String title, Show show) {
        super(title, TYPE_WALLPAPER, show);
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
