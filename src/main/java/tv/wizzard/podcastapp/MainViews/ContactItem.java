/*
 * Base for entries in a contact list. Each subclass fixes one TYPE constant, an icon, a
 * description and the action run on selection. This class holds the title and the shared contact
 * element and builds the row view.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;

public abstract class ContactItem {
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_TWITTER = 3;
    public static final int TYPE_WEBSITE = 4;
    public static final int TYPE_RATE = 5;
    public static final int TYPE_TROUBLE = 6;

    private final String mTitle;

    protected BaseContactElem mContactElem;

    /**
     * One of the TYPE constants 0 to 6, passed in by the subclass constructor.
     */
    private int mType;

    public ContactItem(String title, int type, BaseContactElem contactElem) {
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

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        // Inflated without a parent, so the caller attaches the row; the title and icon are filled
        // only when the layout has those views.
        View v = inflater.inflate(R.layout.extras_row_layout, null);
        TextView title = (TextView) v.findViewById(android.R.id.text1);
        if (title != null)
            title.setText(getTitle());

        ImageView image = (ImageView) v.findViewById(R.id.extrasIcon);
        if (image != null)
            image.setImageResource(getImageResourceId());

        return v;
    }

    abstract int getImageResourceId();

    abstract void contactSelected(Activity act);

    public abstract String getDescription();
}
