/*
 * Draws a section separator row in the alarm list from the alarm_section layout, with a
 * transparent background once an alarm is set; it holds no state and has no listener.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class SectionAlarmItem extends AlarmItem {
    public SectionAlarmItem() {
        super(TYPE_SECTION);
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater, final boolean alarmSet) {
        View v = inflater.inflate(R.layout.alarm_section, null);

        if(alarmSet) {
            v.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
        }

        return v;
    }
}
