/*
 * Message share option. When chosen, it creates a message share manager for the contact element
 * with HTML off and Bitly on, then sends its intent labeled "Message". The manager is kept so
 * activityStopping can release it later.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareMessageManager;
import tv.wizzard.podcastapp.R;

public class ShareMessage extends ShareItem {

    public ShareMessage(String title, BaseContactElem contactElem) {
        super(title, TYPE_MESSAGE, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_sms_outline;
    }

    @Override
    void shareSelected(Activity act) {
        mShareManager = new LibsynShareMessageManager();
        mShareManager.setContactElem(mContactElem);
        mShareManager.setUseHtml(false);
        mShareManager.setUseBitly(true);
        mShareManager.sendIntent(act, "Message");
    }

}
