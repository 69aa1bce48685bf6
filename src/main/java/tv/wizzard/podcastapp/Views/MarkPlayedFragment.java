/*
 * Builds a settings-style list that marks episodes as played or unplayed in bulk over a date
 * range, or opens a screen for marking episodes one at a time. The rows are SettingItem objects
 * kept in a field list, and the click handler picks its action from the clicked row's setting
 * name. The Apply row reads the picker and the two date rows, asks for confirmation, and then runs
 * WorkingTask. That task queries the items in the range for the destination id and saves each with
 * its new played flag and position. A working dialog covers the screen while it runs.
 */
package tv.wizzard.podcastapp.Views;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.WorkingDialogFragment;

public class MarkPlayedFragment extends LibsynFragment {
    /**
     * Argument key that newInstance writes and onCreateView reads back, so both sides must use
     * this constant.
     */
    public static final String MARK_PLAYED_FRAGMENT_DESTID = "tv.wizzard.podcastapp.mark_played_fragment_destid";

    /**
     * Optional callback for list rows; the click handler casts each clicked row to it and quietly
     * skips rows that don't implement it.
     */
    public interface OnSelectedListener {
        void onSelected(Context context);
    }

    private ListView mMarkListView;
    /**
     * Filled once by addMenuItems, so a recreated view reuses the same row objects and keeps their
     * current selections.
     */
    private ArrayList<SettingItem> items = new ArrayList <>();
    /**
     * Its selected index points into mPickerOptions: 0 means played and 1 means unplayed, both for
     * the dialog text and in WorkingTask.
     */
    private SettingItemPicker mMarkType;
    private String[] mPickerOptions;
    private SettingItemDate mStartDate;
    private SettingItemDate mEndDate;
    /**
     * Destination id passed to the show lookup, to the date-range query and to
     * MarkIndividualActivity.
     */
    private long mDestId;

    public static Fragment newInstance(long destId) {
        Bundle args = new Bundle();
        args.putLong(MARK_PLAYED_FRAGMENT_DESTID, destId);
        MarkPlayedFragment fragment = new MarkPlayedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.listview_main, container, false);

        mDestId = getArguments().getLong(MARK_PLAYED_FRAGMENT_DESTID);
        // Only a positive id looks up a show and sets the title; a zero or negative id still
        // reaches the query and the individual-marking screen unchanged.
        if (mDestId > 0) {
            Show show = ShowManager.get().getShow(mDestId);
            getActivity().setTitle("Mark Episodes: " + show.getTitle());
        }

        mMarkListView = (ListView) v.findViewById(R.id.mainListView);

        addMenuItems();

        SettingItemAdapter adapter = new SettingItemAdapter(getActivity(), items);
        mMarkListView.setAdapter(adapter);

        mMarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = (SettingItem) parent.getItemAtPosition(position);
                // Section headers do nothing when tapped.
                if (!item.isSection()) {
                    try {
                        ((OnSelectedListener) item).onSelected(getActivity());
                    } catch (ClassCastException e) {
                        //  Do Nothing by default
                    }

                    // The Apply row asks for confirmation before doing any work; the
                    // individual-selection row opens MarkIndividualActivity for the same
                    // destination id.
                    if (item.getSettingName() == "libsynApply") {
                        // Example: picker index 1 gives "unplayed" in the confirmation message.
                        final String actionText = mPickerOptions[mMarkType.getLastSelected()].toLowerCase();

                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                        // Formatting in UTC prints the calendar date the chosen instants hold; the
                        // default end date is midnight UTC, which in a zone behind UTC would
                        // otherwise print as the previous day.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        final String startDateString = dateFormat.format(mStartDate.getLastSelected().getTime());
                        final String endDateString = dateFormat.format(mEndDate.getLastSelected().getTime());

                        new AlertDialog.Builder(getActivity()).setTitle("Mark Episodes")
                                .setMessage("Are you sure you want to mark episodes from " + startDateString + " to " + endDateString + " as " + actionText + "?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // No data changes until Yes is pressed; the No button only
                                        // closes the dialog.
                                        new WorkingTask().execute();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .show();
                    } else if (item.getSettingName() == "libsynIndividual") {
                        Intent markIndividualIntent = new Intent(getActivity(), MarkIndividualActivity.class);
                        markIndividualIntent.putExtra(MarkIndividualActivity.DEST_ID, mDestId);
                        getActivity().startActivity(markIndividualIntent);
                    }
                }
            }
        });

        return v;
    }

    private void addMenuItems() {
        // Rows are added only while the list is empty, so a second onCreateView on the same
        // instance doesn't duplicate them.
        if (items.size() <= 0) {
            items.add(new SettingItemSection("MARK MULTIPLE"));

            mPickerOptions = new String[] { "Played", "Unplayed" };
            mMarkType = new SettingItemPicker("Mark Episodes", "libsynMarkEpisodes", 0,
                    mPickerOptions, "Select One");
            items.add(mMarkType);

            SettingItemText between = new SettingItemText("Between Dates", null);
            between.centerText();
            items.add(between);

            // The start date defaults to the moment the rows are built.
            Date startDate = new Date();
            mStartDate = new SettingItemDate("Start Date", "libsynStartDate", startDate,"Select Start Date");
            items.add(mStartDate);

            // Every field is set explicitly, so the default end date is exactly midnight UTC on
            // January 1, 2000, with no time of day or millisecond carried over from now.
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.YEAR, 2000);
            cal.set(Calendar.MONTH, Calendar.JANUARY);
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date endDate = cal.getTime();
            mEndDate = new SettingItemDate("End Date", "libsynEndDate", endDate,"Select End Date");
            items.add(mEndDate);

            SettingItemText apply = new SettingItemText("Apply", "libsynApply");
            apply.centerText();
            apply.setTextColor("#00CC00");
            apply.setTypeface(Typeface.BOLD);
            apply.setTextSize(20);
            items.add(apply);


            items.add(new SettingItemSection("MARK INDIVIDUAL"));

            items.add(new SettingItemText("Select Individual Episodes", "libsynIndividual"));
        }
    }

    /**
     * Applies the chosen mark to every item in the range off the main thread, with a working
     * dialog shown from onPreExecute until onPostExecute.
     */
    private class WorkingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentManager fm = getFragmentManager();
            WorkingDialogFragment working = new WorkingDialogFragment();
            working.show(fm, "Dialog");

            // Keeps this fragment instance, whose fields doInBackground reads, across
            // configuration changes while the task runs; onPostExecute turns this off again.
            setRetainInstance(true);
        }

        @Override
        protected Void doInBackground(Void... args) {
            ItemDatabase.ItemCursor itemCursor = null;
            try {
                // Both bounds go in as millisecond values from Date.getTime, together with the
                // destination id.
                itemCursor = ItemManager.get().queryMarkDateRange(mStartDate.getLastSelected().getTime(),
                        mEndDate.getLastSelected().getTime(), mDestId);

                // Rewinding to before the first row lets the moveToNext loop visit every row,
                // starting from the first.
                itemCursor.moveToPosition(-1);
                while (itemCursor.moveToNext()) {
                    Item searchItem = itemCursor.getItem();
                    // Example: index 0 marks an episode played and sets its last-played position
                    // to its full duration; index 1 marks it unplayed and resets the position to
                    // 0.
                    searchItem.setPlayed(mMarkType.getLastSelected() == 0);
                    if (searchItem.isPlayed()) {
                        searchItem.setLastPlayed(searchItem.getDuration());
                    } else {
                        searchItem.setLastPlayed(0);
                    }

                    // Each item is saved on its own as the loop reaches it.
                    ItemManager.get().updateItem(searchItem);
                }

                itemCursor.close();
            } finally {
                if (itemCursor != null) {
                    itemCursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The tag must match the one used in onPreExecute; if no fragment has that tag,
            // nothing is dismissed.
            WorkingDialogFragment f = (WorkingDialogFragment) getFragmentManager().findFragmentByTag("Dialog");
            if (f != null) {
                f.getDialog().dismiss();
            }
            setRetainInstance(false);
        }
    }
}
