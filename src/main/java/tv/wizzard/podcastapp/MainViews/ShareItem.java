/*
 * Base for share menu rows. It holds a title, a TYPE_ constant and the contact element to share,
 * and inflates a row showing the title and the icon the subclass supplies. Subclasses create a
 * share manager in shareSelected and store it in mShareManager. activityStopping passes the stop
 * on to that manager and drops it, so the next selection builds a new one.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareManager;
import tv.wizzard.podcastapp.R;

public abstract class ShareItem {

    /**
     * Passed by each subclass constructor and returned by getType to tell the share kinds apart.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_TWITTER = 2;
    public static final int TYPE_FACEBOOK = 3;

    protected BaseContactElem mContactElem;
    protected LibsynShareManager mShareManager;

    private final String mTitle;

    private int mType;

    public ShareItem(String title, int type, BaseContactElem contactElem) {

        mTitle = title;
        mType = type;
        mContactElem = contactElem;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }


    /**
     * Inflates with no parent and skips either view if the layout lacks it, so the row still
     * appears without a title or icon.
     */
    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.extras_row_layout, null);

        TextView title = (TextView) v.findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(getTitle());
        }
        ImageView image = (ImageView) v
                .findViewById(R.id.extrasIcon);
        if (image != null) {
            image.setImageResource(getImageResourceId());
        }

        return v;
    }

    abstract int getImageResourceId();
    abstract void shareSelected(Activity act);

    /**
     * Does nothing if nothing was selected, or if the manager was already released.
     */
    void activityStopping() {
        if (mShareManager != null) {
            mShareManager.activityStopping();
            mShareManager = null;
        }
    }
}
