/*
 * Settings row that chooses one string from a fixed list. The row shows the chosen option.
 * Selecting it opens an AlertDialog list, and the tapped index becomes mLastSelected. The choice
 * is held only in this object; getLastSelected gives the index to the caller.
 */
package tv.wizzard.podcastapp.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

public class SettingItemPicker extends SettingItem implements MarkPlayedFragment.OnSelectedListener {
    /**
     * Index into mOptions. The default must be between 0 and choices.length - 1, or inflating the
     * row throws.
     */
    private int mLastSelected;
    private String[] mOptions;
    private String mPickerTitle;
    private TextView mSelection;

    public SettingItemPicker(String title, String settingName, int defaultValue, String[] choices, String pickerTitle) {
        super(title, TYPE_PICKER, settingName);
        mLastSelected = defaultValue;
        mOptions = choices;
        mPickerTitle = pickerTitle;
    }

    public int getLastSelected() { return mLastSelected; }

    @Override
    public void onSelected(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(mPickerTitle)
                .setItems(mOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position in mOptions. For example, with choices
                        // {Off, On}, tapping the second entry sets 1 and shows On.
                        mLastSelected = which;
                        if (mSelection != null) {
                            mSelection.setText(mOptions[which]);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.setting_picker,null);
        TextView title = (TextView) v.findViewById(R.id.settingTextView);
        if (title != null) {
            title.setText(getTitle());
        }
        mSelection = (TextView) v.findViewById(R.id.settingTextViewSelection);
        if (mSelection != null) {
            // The option for the current index is shown, so a choice made earlier appears again
            // when the row is rebuilt.
            mSelection.setText(mOptions[mLastSelected]);
        }

        return v;
    }
};
