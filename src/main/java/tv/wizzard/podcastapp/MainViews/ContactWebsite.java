/*
 * Contact option that loads the contact's website in the in-app WebViewActivity.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class ContactWebsite extends ContactItem {
    public ContactWebsite(String title, BaseContactElem contactElem) {
        super(title, TYPE_WEBSITE, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_website;
    }

    @Override
    void contactSelected(Activity act) {
        Intent browserIntent = new Intent(act, WebViewActivity.class);
        // Used unchanged as the page URI; unlike the Twitter option, no base address is added.
        browserIntent.setData(Uri.parse(mContactElem.getWebsite()));
        act.startActivity(browserIntent);
    }

    @Override
    public String getDescription() {
        return "Website";
    }
}
