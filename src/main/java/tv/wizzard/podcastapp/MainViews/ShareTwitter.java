/*
 * Twitter share option. When chosen, it creates a Twitter share manager for the contact element,
 * turns off HTML and sends its intent labeled "Twitter". The manager is kept for activityStopping.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareTwitterManager;
import tv.wizzard.podcastapp.R;

public class ShareTwitter extends ShareItem {

    public ShareTwitter(String title, BaseContactElem contactElem) {
        super(title, TYPE_TWITTER, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_twitter_outline;
    }

    @Override
    void shareSelected (Activity act) {
        mShareManager = new LibsynShareTwitterManager();
        mShareManager.setContactElem(mContactElem);
        mShareManager.setUseHtml(false);
        mShareManager.sendIntent(act, "Twitter");
    }

}
