/*
 * Shows a titled on/off switch row for an alarm option and keeps its current value. The switch
 * starts from mValue. Each toggle stores the new value and reports it to the callback with false
 * as the last argument. Once an alarm is set, the switch is disabled over a transparent
 * background.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

class SwitchAlarmItem extends AlarmItem {
    private String mTitle;
    /**
     * Boxed, but only ever assigned primitive booleans, so setChecked and getValue never unbox
     * null.
     */
    private Boolean mValue;

    SwitchAlarmItem(String title, boolean defaultValue) {
        super(TYPE_SWITCH);
        mTitle = title;
        mValue = defaultValue;
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater, final boolean alarmSet) {
        View v = inflater.inflate(R.layout.alarm_switch, null);
        TextView text = (TextView)v.findViewById(R.id.alarmSwitchText);
        text.setText(mTitle);

        Switch alarmSwitch = (Switch)v.findViewById(R.id.alarmSwitchSelection);
        alarmSwitch.setChecked(mValue);

        // Without a callback the switch can still be toggled, but the change is not stored in
        // mValue.
        if(mCallback != null) {
            alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mValue = isChecked;
                    mCallback.onAlarmItemSelected(SwitchAlarmItem.this, isChecked, false);
                }
            });
        }

        if(alarmSet) {
            v.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
            alarmSwitch.setEnabled(false);
        }

        return v;
    }

    public boolean getValue() {return mValue;}
}
