/*
 * Settings row for a date. The row shows the held Calendar as a short UTC date, and selecting it
 * opens a DatePickerDialog seeded from that Calendar. The picked date is written into the same
 * Calendar, and the row text is updated when a view exists. getLastSelected exposes that Calendar
 * to the caller.
 */
package tv.wizzard.podcastapp.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tv.wizzard.podcastapp.R;

public class SettingItemDate extends SettingItem implements MarkPlayedFragment.OnSelectedListener {
    /**
     * The Calendar starts in the device zone. The constructor sets the time first and then
     * switches the zone to UTC, so the fields read for display and for the picker are the UTC day
     * of defaultValue.
     */
    private Calendar mLastSelected = Calendar.getInstance();
    private TextView mSelection;

    public SettingItemDate(String title, String settingName, Date defaultValue, String dateTitle) {
        super(title, SettingItem.TYPE_DATE, settingName);
        mLastSelected.setTime(defaultValue);
        mLastSelected.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public Calendar getLastSelected() { return mLastSelected; }

    @Override
    public void onSelected(Context ctx) {
        DatePickerDialog dialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set(year, month, day) changes only the date fields and keeps the earlier time of
                // day; monthOfYear is zero-based like Calendar.MONTH.
                mLastSelected.set(year, monthOfYear, dayOfMonth);
                if (mSelection != null) {
                    // The date is formatted in UTC to match the Calendar's zone; in the device
                    // zone the same instant could show the neighbouring day.
                    DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    mSelection.setText(formatter.format(mLastSelected.getTime()));
                }
            }
        }, mLastSelected.get(Calendar.YEAR), mLastSelected.get(Calendar.MONTH), mLastSelected.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    /**
     * Inflated with no parent. mSelection is replaced on each inflate, so onDateSet updates the
     * row currently on screen.
     */
    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.setting_picker,null);
        TextView title = (TextView) v.findViewById(R.id.settingTextView);
        if (title != null) {
            title.setText(getTitle());
        }
        mSelection = (TextView) v.findViewById(R.id.settingTextViewSelection);
        if (mSelection != null && mLastSelected != null) {
            DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            mSelection.setText(formatter.format(mLastSelected.getTime()));
        }

        return v;
    }
};
