/*
 * Contact option that opens the contact's Facebook address inside the in-app WebViewActivity,
 * passing the address as the intent's data URI.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class ContactFacebook extends ContactItem {
    public ContactFacebook(String title, BaseContactElem contactElem) {
        super(title, TYPE_FACEBOOK, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_facebook_outline;
    }

    @Override
    void contactSelected(Activity act) {
        Intent browserIntent = new Intent(act, WebViewActivity.class);
        // The stored value is used unchanged as the page URI, with no prefix added.
        browserIntent.setData(Uri.parse(mContactElem.getFacebook()));
        act.startActivity(browserIntent);
    }

    @Override
    public String getDescription() {
        return "Facebook";
    }
}
