package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.ShowBonusActivity;

/**
 * Extras row for the show's wallpaper, shown full size by the image bonus screen.
 */
public class ExtraWallpaper extends Extra {
    public ExtraWallpaper(String title, Show show) {
        super(title, TYPE_WALLPAPER, show);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_bonus_image;
    }

    @Override
    void extraSelected(Activity act) {
        Intent intent = new Intent(act, ShowBonusActivity.class);
        // TYPE_WALLPAPER is the image bonus type (0).
        intent.putExtra(ShowBonusActivity.EXTRA_BONUS_TYPE, getType());
        intent.putExtra("tv.wizzard.podcastapp.list_show_id", mShow.getDestId());
        act.startActivity(intent);
    }

    @Override
    public String getDescription() {
        return "Wallpaper";
    }
}
