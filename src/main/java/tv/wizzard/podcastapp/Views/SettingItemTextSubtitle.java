/*
 * A settings row with two lines: the title held by the base class and a subtitle held here. Each
 * call to inflateAndConfigureView inflates a new view and fills both TextViews from the current
 * values.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

/*
Item with text and a subtitle
 */
public class SettingItemTextSubtitle extends SettingItem {

    private String mSubTitle;

    public SettingItemTextSubtitle(String title, String subTitle, String settingName) {
        /*
        Save the title and subtitle (item type 4: text with subtitle)
         */
        super(title, TYPE_SUBTITLE_TEXT, settingName);
        mSubTitle = subTitle;

    }
    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.setting_text_subtitle, null);

        /*
        Fill in the views with the right information
         */

        TextView title = (TextView) v.findViewById(R.id.settingTextView);
        if (title != null) {
            title.setText(getTitle());
        }
        // Each lookup is null-checked, so a layout that lacks either TextView still returns the
        // inflated view.
        TextView subTitle = (TextView) v.findViewById(R.id.settingTextSubTitleView);
        if (subTitle != null) {
            subTitle.setText(mSubTitle);
        }
        return v;
    }

    /**
     * Only the field changes; the text appears the next time inflateAndConfigureView runs, and a
     * view that is already built is not touched.
     */
    public void setSubTitle(String subtitle) {
        /*
        Reset the subtitle
         */
        mSubTitle = subtitle;

    }

}
