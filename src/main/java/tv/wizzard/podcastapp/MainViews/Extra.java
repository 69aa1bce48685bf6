/*
 * Base for extra items attached to a show, each one of three TYPE constants. The subclass supplies
 * the icon, the description and the action on selection. This class keeps the title and show and
 * builds the row from the same extras row layout the contact items use.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;

public abstract class Extra {
    public static final int TYPE_WALLPAPER = 0;
    public static final int TYPE_PDF = 1;
    public static final int TYPE_BONUS = 2;

    private final String mTitle;

    protected Show mShow;

    private int mType;

    public Extra(String title, int type, Show show) {
        mTitle = title;
        mType = type;
        mShow = show;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        // Inflated with no parent, so the caller attaches the row; the title and icon are set only
        // when those views exist in the layout.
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

    abstract void extraSelected(Activity act);

    public abstract String getDescription();
}
