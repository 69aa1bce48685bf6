package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URLConnection;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.ShowBonusActivity;

/**
 * Extras row for the show's bonus media, played by the audio or video bonus screen.
 */
public class ExtraBonus extends Extra {
    public ExtraBonus(String title, Show show) {
        super(title, TYPE_BONUS, show);
    }

    /**
     * The show gives only the bonus URL, so its file name tells video from audio; anything not
     * named as video is played as audio.
     */
    private boolean isVideo() {
        String mimeType = URLConnection.guessContentTypeFromName(Uri.parse(mShow.getBonusUrl()).getPath());
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    int getImageResourceId() {
        return isVideo() ? R.drawable.ic_icon_video : R.drawable.ic_icon_audio;
    }

    @Override
    void extraSelected(Activity act) {
        Intent intent = new Intent(act, ShowBonusActivity.class);
        // TYPE_BONUS is the media bonus type (2), whose subtype is audio (0) or video (1).
        intent.putExtra(ShowBonusActivity.EXTRA_BONUS_TYPE, getType());
        intent.putExtra(ShowBonusActivity.EXTRA_BONUS_SUBTYPE, isVideo() ? 1 : 0);
        intent.putExtra("tv.wizzard.podcastapp.list_show_id", mShow.getDestId());
        act.startActivity(intent);
    }

    @Override
    public String getDescription() {
        return "Bonus";
    }
}
