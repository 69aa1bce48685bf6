/*
 * Facebook share option. When chosen, it creates a Facebook share manager for the contact element,
 * turns off HTML and sends its intent labeled "Facebook". The manager is kept for
 * activityStopping.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareFacebookManager;
import tv.wizzard.podcastapp.R;

public class ShareFacebook extends ShareItem {

    public ShareFacebook(String title, BaseContactElem contactElem) {
        super(title, TYPE_FACEBOOK, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_facebook_outline;
    }

    @Override
    void shareSelected (Activity act) {
        mShareManager = new LibsynShareFacebookManager();
        mShareManager.setContactElem(mContactElem);
        mShareManager.setUseHtml(false);
        mShareManager.sendIntent(act, "Facebook");
    }

}
