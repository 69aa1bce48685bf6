/*
 * Shows the button row that sets or cancels the alarm, labelled "Cancel Alarm" or "Set Alarm" from
 * mSubmitted, and reports taps to the callback.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

class SubmitAlarmItem extends AlarmItem {
    private boolean mSubmitted;

    public boolean isSubmitted() { return mSubmitted; }

    SubmitAlarmItem(boolean submitted) {
        super(TYPE_SUBMIT);
        mSubmitted = submitted;
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater, final boolean alarmSet) {
        View v = inflater.inflate(R.layout.alarm_submit, null);

        TextView text = (TextView)v.findViewById(R.id.alarmSubmitText);
        if(mSubmitted) {
            text.setText("Cancel Alarm");
        } else {
            text.setText("Set Alarm");
        }

        if(mCallback != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before the callback so the callback sees the requested
                    // state through isSubmitted; if it returns false the flip is undone and the
                    // stored state stays as it was.
                    mSubmitted = !mSubmitted;
                    if(!mCallback.onAlarmItemSelected(SubmitAlarmItem.this, 0, true)) {
                        mSubmitted = !mSubmitted;
                    }
                }
            });
        }

        return v;
    }
}
