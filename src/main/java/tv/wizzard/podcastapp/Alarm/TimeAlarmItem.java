package tv.wizzard.podcastapp.Alarm;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

/**
 * Alarm time stored as hour and minute; -1 means no time set, so the picker keeps its own default.
 */
class TimeAlarmItem extends AlarmItem {

    private int mHourOfDay = -1;
    private int mMinute    = -1;

    public TimeAlarmItem() {
        super(TYPE_TIME);
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater, final boolean alarmSet) {
        View v = inflater.inflate(R.layout.alarm_time, null);

        TimePicker timePicker = (TimePicker)v.findViewById(R.id.alarmTimePicker);
        if(mHourOfDay != -1) {
            // setHour/setMinute exist only from API 23; older devices need the deprecated setters.
            if (Build.VERSION.SDK_INT >= 23) {
                timePicker.setHour(mHourOfDay);
                timePicker.setMinute(mMinute);
            } else {
                timePicker.setCurrentHour(mHourOfDay);
                timePicker.setCurrentMinute(mMinute);
            }
        } else {
            // Until it is turned, the picker shows its own default, which is the time kept.
            mHourOfDay = timePicker.getCurrentHour();
            mMinute    = timePicker.getCurrentMinute();
        }

        if(mCallback != null) {
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // Minutes from midnight, e.g. 7:30 gives 7*60+30 = 450.
                    Integer dayTimestamp = hourOfDay * 60 + minute;
                    mHourOfDay = hourOfDay;
                    mMinute    = minute;

                    mCallback.onAlarmItemSelected(TimeAlarmItem.this, dayTimestamp, false);
                }
            });
        }

        if(alarmSet) {
            v.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
            timePicker.setEnabled(false);
        }

        return v;
    }

    /**
     * The value is minutes from midnight: 450 gives hour 7, minute 30.
     */
    public void setAlarmTime(int dayMinutes) {
        // Value is minutes from midnight
        mHourOfDay = dayMinutes/60;
        mMinute    = dayMinutes%60;
    }

    /**
     * Returns -61 when the row was never shown and no time set, since both fields are -1.
     */
    public int getAlarmTime() {return mHourOfDay*60 + mMinute;}
}
