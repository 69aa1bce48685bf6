/*
 * Settings row whose on/off switch is bound directly to a boolean preference. The switch starts
 * from the stored value, or from the default when none is saved. Each toggle saves the new state
 * under the setting name.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class SettingItemSwitch extends SettingItem {
    boolean mDefaultValue;

    public SettingItemSwitch(String title, String settingName, boolean defaultValue) {
        super(title, SettingItem.TYPE_SWITCH, settingName);
        mDefaultValue = defaultValue;
    }

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.setting_switch,null);
        TextView title = (TextView) v.findViewById(R.id.settingTextView);
        if (title != null) {
            title.setText(getTitle());
        }
        // The layout must contain settingSwitch, because it is used without a null check.
        Switch settingSwitch = (Switch) v.findViewById(R.id.settingSwitch);

        // The listener is attached before setChecked. When the initial value is on, setting it
        // fires the listener and writes true back to the preference; an initial off causes no
        // change and no write.
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Utils.saveBooleanPreference(button.isChecked(), getSettingName());
            }
        });

        settingSwitch.setChecked(Utils.readBooleanPreference(getSettingName(), mDefaultValue));

        return v;
    }
};
