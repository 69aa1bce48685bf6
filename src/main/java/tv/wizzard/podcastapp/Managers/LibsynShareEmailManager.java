/*
 * Shares by email: an ACTION_SENDTO intent with a mailto: URI, so only email apps match, carrying
 * the subject and the message converted by Html.fromHtml.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import tv.wizzard.podcastapp.Utils.BitlyShorten;

public class LibsynShareEmailManager extends LibsynShareManager implements BitlyShorten.BitlyCallback {
    private Intent mEmailIntent;

    Intent getShareIntentObject() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        return emailIntent;
    }

    Intent getShareIntent() {
        // Built once and cached, so the subject and body are fixed at the first call and later
        // changes to the item or contact are not picked up.
        if (mEmailIntent == null) {
            mEmailIntent = getShareIntentObject();
            mEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, generateSubject());
            mEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(generateMessage()));
        }
        return mEmailIntent;
    }

    void startActivity(Activity act) {
        act.startActivity(getShareIntent());
    }
}
