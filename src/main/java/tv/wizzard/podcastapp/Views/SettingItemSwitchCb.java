/*
 * Settings row whose switch reports changes to a caller-supplied callback instead of preferences.
 * Each time the row is inflated the switch is set to the constructor's default without notifying
 * the callback, and later user toggles reach SwitchCallback.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

public class SettingItemSwitchCb extends SettingItem {
    boolean mDefaultValue;
    /**
     * The listener reads this flag; it is true only around the setChecked call in
     * inflateAndConfigureView.
     */
    boolean mSkipCallback = false;
    Switch mSwitch;

    private final SwitchCallback mSwitchCallback;

    public interface SwitchCallback {
        void switchChanged(boolean isChecked);
    }

    public SettingItemSwitchCb(String title, String settingName, boolean defaultValue, SwitchCallback switchCallback) {
        super(title, SettingItem.TYPE_SWITCH_CALLBACK, settingName);
        mDefaultValue = defaultValue;
        // The callback must not be null, because the listener calls it without a check.
        mSwitchCallback = switchCallback;
    }

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.setting_switch,null);
        TextView title = (TextView) v.findViewById(R.id.settingTextView);
        if (title != null) {
            title.setText(getTitle());
        }
        mSwitch = (Switch) v.findViewById(R.id.settingSwitch);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!mSkipCallback) {
                    mSwitchCallback.switchChanged(button.isChecked());
                }
            }
        });

        // Apply the initial state without notifying the callback
        mSkipCallback = true;
        // The starting state is always mDefaultValue and never an earlier toggle, so a rebuilt row
        // shows the default again unless mDefaultValue is changed.
        mSwitch.setChecked(mDefaultValue);
        mSkipCallback = false;

        return v;
    }
};
