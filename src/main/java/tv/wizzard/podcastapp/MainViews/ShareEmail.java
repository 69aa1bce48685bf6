/*
 * Email share option. It shows the email icon and, when chosen, creates an email share manager for
 * the item's contact element and sends its intent labeled "Email". The manager is kept so
 * activityStopping can release it.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareEmailManager;
import tv.wizzard.podcastapp.R;

public class ShareEmail extends ShareItem {

    public ShareEmail(String title, BaseContactElem contactElem) {
        super(title, TYPE_EMAIL, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_email_outline;
    }

    @Override
    void shareSelected(Activity act) {
        mShareManager = new LibsynShareEmailManager();
        mShareManager.setContactElem(mContactElem);
        mShareManager.sendIntent(act, "Email");
    }

}
