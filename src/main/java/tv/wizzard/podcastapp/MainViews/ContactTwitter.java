/*
 * Contact option that opens the contact's Twitter profile in the in-app WebViewActivity.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class ContactTwitter extends ContactItem {
    public ContactTwitter(String title, BaseContactElem contactElem) {
        super(title, TYPE_TWITTER, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_twitter_outline;
    }

    @Override
    void contactSelected(Activity act) {
        Intent browserIntent = new Intent(act, WebViewActivity.class);
        // The stored value is appended as a path to the base address, so a bare handle forms the
        // profile address.
        browserIntent.setData(Uri.parse("http://www.twitter.com/" + mContactElem.getTwitter()));
        act.startActivity(browserIntent);

    }

    @Override
    public String getDescription() {
        return "Twitter";
    }
}
