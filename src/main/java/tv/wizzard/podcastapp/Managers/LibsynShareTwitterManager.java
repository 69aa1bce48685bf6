package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.Utils.BitlyShorten;

/**
 * Shares on Twitter through a tweet web intent with the message as its text, opened by the
 * Twitter app or a browser.
 */
public class LibsynShareTwitterManager extends LibsynShareManager implements BitlyShorten.BitlyCallback {
    private static final String TWEET_URL = "https://twitter.com/intent/tweet";
    private Intent mTweetIntent;

    Intent getShareIntentObject() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL));
    }

    /**
     * Built once and cached, as the other share managers do.
     */
    Intent getShareIntent() {
        if (mTweetIntent == null) {
            mTweetIntent = getShareIntentObject();
            mTweetIntent.setData(Uri.parse(TWEET_URL).buildUpon().appendQueryParameter("text", generateMessage()).build());
        }
        return mTweetIntent;
    }

    void startActivity(Activity act) {
        act.startActivity(getShareIntent());
    }
}
