/*
 * Shows a seek bar row for the alarm volume and keeps its position in mValue. The bar starts at
 * mValue. Every progress change, including ones not made by the user, updates mValue and reports
 * the new progress to the callback. A set alarm disables the bar over a transparent background.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

class VolumeAlarmItem extends AlarmItem {
    private int mValue;

    VolumeAlarmItem(int defaultValue) {
        super(TYPE_VOLUME);
        mValue = defaultValue;
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater, final boolean alarmSet) {
        View v = inflater.inflate(R.layout.alarm_volume, null);

        SeekBar alarmVolume = (SeekBar)v.findViewById(R.id.alarmVolumeSelection);
        // setProgress runs before the listener is attached, so the starting value does not trigger
        // a callback; SeekBar clamps values outside its range.
        alarmVolume.setProgress(mValue);
        if(mCallback != null) {
            alarmVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mValue = progress;
                    mCallback.onAlarmItemSelected(VolumeAlarmItem.this, progress, false);
                }

                // Only progress changes matter here, so touch start and stop are ignored.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        if(alarmSet) {
            v.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
            alarmVolume.setEnabled(false);
        }

        return v;
    }

    public int getValue() {return mValue;}
}
