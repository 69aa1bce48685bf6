/*
 * Shares a link through the Facebook ShareDialog instead of an intent; both intent methods return
 * null, so sendIntent skips its installed-app check.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class LibsynShareFacebookManager extends LibsynShareManager {
    private ShareDialog mShareDialog;

    Intent getShareIntentObject() {
        return null;
    }

    Intent getShareIntent() {
        return null;
    }

    void startActivity(Activity act) {
        mShareDialog = new ShareDialog(act);
        // Nothing is shown when the dialog cannot display link content or no web URL was stored.
        if (ShareDialog.canShow(ShareLinkContent.class) && hasLink()) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(generateLink()));
            mShareDialog.show(builder.build());

        }
    }
}
