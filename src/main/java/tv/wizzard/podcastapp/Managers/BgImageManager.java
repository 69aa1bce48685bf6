/*
 * Holds the app-wide background image URL, persisted as a preference, and applies it to whichever
 * image view is registered. Setting either the URL or the view triggers a reload, so the two can
 * be set in any order.
 */
package tv.wizzard.podcastapp.Managers;

import android.graphics.Color;
import android.graphics.PorterDuff;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

public class BgImageManager {
    private static BgImageManager sBgImageManager;

    private String mBgUrl;
    private LibsynImageView mImageView;

    public static BgImageManager get() {
        if (sBgImageManager == null) {
            sBgImageManager = new BgImageManager();
        }

        return sBgImageManager;
    }

    private BgImageManager() {
        getBgUrl();
    }

    public String getBgUrl() {
        // Read from preferences once; if the stored value is null, the read repeats on the next
        // call.
        if (mBgUrl == null) {
            mBgUrl = Utils.readStringPreference("LibsynBgUrl");
        }

        return mBgUrl;
    }

    public void setBgUrl(String url) {
        mBgUrl = url;
        Utils.saveStringPreference(mBgUrl, "LibsynBgUrl");
        checkLoadImage();
    }

    public LibsynImageView getImageView() {
        return mImageView;
    }

    public void setImageView(LibsynImageView view) {
        mImageView = view;
        checkLoadImage();
    }

    private void checkLoadImage() {
        // A non-empty URL loads at 854x480, passing the launcher icon for both drawable arguments;
        // otherwise the icon is shown directly. Both paths multiply by grey 123, scaling each
        // colour channel to about 48%.
        if ( (mImageView != null) && (mBgUrl != null) && (!Utils.empty(mBgUrl)) ) {
            mImageView.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
            mImageView.imageLoadUrl(LibsynApp.getContext(), mBgUrl, 854, 480, R.drawable.ic_launcher, R.drawable.ic_launcher);
        } else if (mImageView != null) {
            mImageView.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
            mImageView.setImageDrawable(LibsynApp.getContext().getResources().getDrawable(R.drawable.ic_launcher));
        }
    }
}
