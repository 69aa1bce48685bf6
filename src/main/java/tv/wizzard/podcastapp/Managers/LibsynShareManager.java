/*
 * Base for sharing an item or contact elem through one channel. sendIntent checks that an app can
 * handle the subclass's intent; if none can, it broadcasts a SYSTEM_MESSAGE and stops. Otherwise
 * it picks a URL, optionally shortens it, stores it via shortenedUrl and calls bitlyDone.
 * bitlyDone has the subclass start its share and shows a progress dialog for five seconds.
 * Subclasses build their text with generateSubject, generateMessage and generateLink, which read
 * the stored URL.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Utils.BitlyShorten;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public abstract class LibsynShareManager implements BitlyShorten.BitlyCallback {
    private static final String TAG = "LibsynShareManager";
    private BaseContactElem mContactElem;
    private Item mItem;
    private boolean mUseHtml = true;
    private boolean mUseBitly = false;
    private BitlyShorten mBitly;
    private String mWebUrl;
    private ProgressDialog mProgress;
    private Activity mAct;

    abstract Intent getShareIntentObject();
    abstract Intent getShareIntent();
    abstract void startActivity(Activity act);

    public LibsynShareManager() {
    }

    public void setItem(Item item) {
        mItem = item;
    }
    public void setContactElem(BaseContactElem contactElem) {
        mContactElem = contactElem;
    }
    public void setUseHtml(boolean useHtml) {
        mUseHtml = useHtml;
    }
    public void setUseBitly(boolean useBitly) {
        mUseBitly = useBitly;
    }

    /**
     * which is used only in the error message. After the app check, the share proceeds only when a
     * contact elem was set.
     */
    public void sendIntent(Activity act, String which) {
        Intent shareIntent = getShareIntentObject();
        if (shareIntent != null) {
            PackageManager pm = act.getPackageManager();
            ComponentName chooser = shareIntent.resolveActivity(pm);
            if (chooser == null) {
                Bundle results = new Bundle();
                results.putString("title", "Unable to open");
                results.putString("message", "No app found to handle " + which);
                new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", results);
                return;
            }
        }
        mAct = act;
        if (mContactElem != null) {
            bitlyFetch();
        }
    }

    protected String generateSubject() {
        if (mContactElem != null && !Utils.empty(mContactElem.getTitle())) {
            return mContactElem.getTitle();
        }
        return "Share";
    }

    private String makeLink(String ref) {
        return "<a href=\"" + ref + "\">" + ref +"</a>";
    }

    /**
     * Prefers the item permalink and falls back to the contact website; when neither is set, the
     * share ends here. Without Bitly, the chosen URL is stored and bitlyDone is called at once;
     * with Bitly, this object is passed as the BitlyCallback for the result.
     */
    private void bitlyFetch() {
        ArrayList<String> urlList = new ArrayList<String>();
        if (mItem != null && !Utils.empty(mItem.getPermalink())) {
            urlList.add(mItem.getPermalink());
        } else {
            if (Utils.empty(mContactElem.getWebsite())) {
                return;
            }
            urlList.add(mContactElem.getWebsite());
        }
        if (mUseBitly) {
            mBitly = new BitlyShorten();
            mBitly.fetchShortenedUrl(urlList, this);
        } else {
            shortenedUrl(urlList.get(0));
            bitlyDone();
        }
    }


    /**
     * Stores the URL, shortened or not, that generateMessage and generateLink later read.
     */
    public void shortenedUrl(String shortenedUrl) {
        Log.i(TAG, "Shortened URL is " + shortenedUrl );
        mWebUrl = shortenedUrl;
    }

    public void bitlyDone() {
        // runOnUiThread lets this be called from any thread, and the Handler created inside run is
        // bound to the UI thread's looper.
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                startActivity(mAct);
                mProgress = new ProgressDialog(mAct);
                mProgress.setTitle("Working");
                mProgress.setMessage("Please Wait...");
                mProgress.setCancelable(false);
                mProgress.show();
                final Handler handler = new Handler();

                // Dismisses the dialog after 5000 ms even if the share screen is still open;
                // activityStopping may also be called earlier, and its null check makes a second
                // call do nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activityStopping();
                    }
                }, 5000);
            }
        });
    }
    public void activityStopping() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Needs mContactElem to be set. Example: a title of Show gives the 14-character Check out
     * Show; adding a 13-character plain link gives 14 + 10 + 13 = 37. Since 37 + 7 < 100, the
     * 7-character tag is added, making 44. The tag is added only after a twitter handle or link,
     * and with mUseHtml the anchor markup counts toward the limit.
     */
    protected String generateMessage() {
        String message = generateSimpleMessage();
        boolean needSpace = false;
        if (!Utils.empty(mContactElem.getTwitter())) {
            message += " " + mContactElem.getTwitter();
            needSpace = true;
        }
        if (hasLink()) {
            String linkAddon;
            if (mUseHtml) {
                linkAddon = makeLink(mWebUrl);
            } else {
                linkAddon = mWebUrl;
            }
            message += " via web: " + linkAddon;
            needSpace = true;
        }
        if (needSpace && (message.length() + 7 < 100)) {
            message += " #pdcst";
        }
        return message;
    }

    /**
     * True only when shortenedUrl stored a non-empty URL; otherwise messages carry no link.
     */
    protected boolean hasLink() {
        return !Utils.empty(mWebUrl);
    }

    protected String generateSimpleMessage() {
        String message = "Check out ";
        if (mItem != null) {
            message += mItem.getTitle();
        } else if (mContactElem != null) {
            message += mContactElem.getTitle();
        }
        return message;
    }

    protected String generateLink() {
        return mWebUrl;
    }

    /**
     * The item thumb counts first, then the contact URL; this reads mContactElem, so it must be
     * set.
     */
    protected boolean hasImage() {
        return (mItem != null && !Utils.empty(mItem.getThumb()))
                    || (!Utils.empty(mContactElem.getUrl()));
    }

    /**
     * Returns an empty string rather than null when neither source has a value.
     */
    protected String generateImage() {
        if (mItem != null && !Utils.empty(mItem.getThumb())) {
            return mItem.getThumb();
        } else if (!Utils.empty(mContactElem.getUrl())) {
            return mContactElem.getUrl();
        }
        return "";
    }

}
