/*
 * Shares by SMS: an ACTION_SENDTO intent on an smsto: URI carrying generateMessage in the sms_body
 * extra. The intent is built once and cached. The body is not passed through Html.fromHtml, so
 * setUseHtml decides whether the link appears as markup.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.Utils.BitlyShorten;

public class LibsynShareMessageManager  extends LibsynShareManager implements BitlyShorten.BitlyCallback {
    private Intent mSmsIntent;
    Intent getShareIntentObject() {
        Uri uri = Uri.parse("smsto:");
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    Intent getShareIntent() {
        if (mSmsIntent == null) {
            mSmsIntent = getShareIntentObject();
            mSmsIntent.putExtra("sms_body", generateMessage());
        }
        return mSmsIntent;
    }

    void startActivity(Activity act) {
        act.startActivity(getShareIntent());
    }


}
