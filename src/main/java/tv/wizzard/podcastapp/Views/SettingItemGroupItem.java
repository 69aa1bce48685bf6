/*
 * One choice in a radio-style group of settings that share one int preference. Each item holds its
 * own value. It shows a check mark when the stored preference, or a value passed to
 * groupSelectedWithValue, equals that value.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class SettingItemGroupItem extends SettingItem{
public SettingItemGroupItem(String title, String settingName, int groupValue) {
        super(title, TYPE_GROUP, settingName);
        mValue = groupValue;
    }

    public int getValue() { return mValue; }

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.setting_group,null);
        TextView title = (TextView) v.findViewById(R.id.settingTextView);
        if (title != null) {
            title.setText(getTitle());
        }
        mCheckMark = (ImageView) v.findViewById(R.id.settingCheck);
        // The stored value is read on every inflate, so the check mark follows whichever group
        // value was saved last.
        int settingValue = Utils.readIntPreference(getSettingName());

        groupSelectedWithValue(settingValue);

        return v;
    }

    /**
     * The matching item shows its check and saves the value under the setting name; the others
     * hide their check. For example, items with values 0, 1 and 2 given 1 leave only the second
     * checked. Before inflation mCheckMark is null, so nothing changes and nothing is saved.
     * INVISIBLE keeps the check's space in the layout.
     */
    public void groupSelectedWithValue(int selectedValue) {
        if (mCheckMark != null) {
            if (mValue == selectedValue) {
                mCheckMark.setVisibility(View.VISIBLE);
                Utils.saveIntPreference(selectedValue, getSettingName());
            } else {
                mCheckMark.setVisibility(View.INVISIBLE);
            }
        }
    }

    private int mValue;
    private ImageView mCheckMark;
};
