/*
 * A settings row that shows only its title in one TextView, with optional styling. Callers set
 * centering, color, typeface style and text size before the row is inflated.
 * inflateAndConfigureView then applies only the options that differ from their default values.
 */
package tv.wizzard.podcastapp.Views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

/*
Basic item with simple text in the view
 */
public class SettingItemText extends SettingItem {

    private Boolean mCenterText = false;
    private String mTextColor = null;
    /**
     * -1 means the layout's typeface is kept; any other value is passed as the style argument to
     * setTypeface.
     */
    private int mTypeFace = -1;
    /**
     * Text size in dip units; -1 leaves the size from the layout.
     */
    private int mTextSizeDp = -1;


    public SettingItemText(String title, String settingName) {
        /* Save the title text, and tell the base class what type of item this is (1: text) */
        super(title, TYPE_TEXT, settingName);
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.setting_text, null);

        /* we use the title text as the text to display */
        TextView title = (TextView) v.findViewById(R.id.settingTextView);
        if (title != null) {
            title.setText(getTitle());

            if (mCenterText)
                title.setGravity(Gravity.CENTER);

            // Color.parseColor throws IllegalArgumentException for a string it cannot read as a
            // color, such as a name it does not know, so the stored value must be a valid color
            // string.
            if (mTextColor != null)
             title.setTextColor(Color.parseColor(mTextColor));

            if (mTypeFace != -1)
                title.setTypeface(null, mTypeFace);

            if (mTextSizeDp != -1)
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSizeDp);

        }

        return v;
    }

    public void centerText() {
        /*
        Centers text view
         */
        mCenterText = true;
    }

    public void setTextColor(String color) {
        mTextColor = color;
    }

    public void setTypeface(int style) {
        mTypeFace = style;
    }

    /**
     * Sets the text size, not the view height: for example 18 gives 18dp text the next time the
     * view is inflated.
     */
    public void setTextSize(int textSizeDp) {
        mTextSizeDp = textSizeDp;
    }

}
