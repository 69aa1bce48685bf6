/*
 * Date picker dialog fragment that reports the chosen day to a callback set with setCallback.
 */
package tv.wizzard.podcastapp.Utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date picker dialog; opens on the date in its arguments (today if none) and hands the chosen
 * day, at midnight, to its callback.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String ARG_INITIAL_DATE = "tv.wizzard.podcastapp.datepicker_initial_date";

    public interface DatePickerCallback {
        void dateChosen(Date date);
    }

    private DatePickerCallback mCallback;

    public void setCallback(DatePickerCallback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Arguments may be missing, or may lack the date, and in both cases the calendar stays on
        // today.
        Date initialDate = getArguments() == null ? null : (Date) getArguments().getSerializable(ARG_INITIAL_DATE);
        if (initialDate != null) {
            calendar.setTime(initialDate);
        }
        // Calendar months start at 0; the dialog takes that month and hands the same zero-based
        // month back to onDateSet, so no shift is needed.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A date chosen while no callback is set is dropped.
        if (mCallback != null) {
            // Only the date fields are set, so the time fields are 0 and the result is midnight in
            // the default time zone.
            mCallback.dateChosen(new GregorianCalendar(year, month, dayOfMonth).getTime());
        }
    }
}
