/*
 * Contact option that opens the dialer prefilled with the contact's phone number.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;

public class ContactPhone extends ContactItem {
    public ContactPhone(String title, BaseContactElem contactElem) {
        super(title, TYPE_PHONE, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_phone_icon;
    }

    @Override
    void contactSelected(Activity act) {
        // ACTION_DIAL only fills in the number and waits for the user, so no call permission is
        // needed; "tel:" is prefixed to the raw stored number.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mContactElem.getPhone()));
        act.startActivity(intent);
    }

    @Override
    public String getDescription() {
        return "Dialing";
    }
}
