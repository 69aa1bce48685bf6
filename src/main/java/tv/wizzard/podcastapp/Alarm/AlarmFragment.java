/*
 * Shows the alarm settings screen as a list of item rows, each with this fragment as its callback.
 * On submit it gathers the rows into an AlarmDetails and schedules the alarm through
 * LibsynAlarmManager; on unsubmit it cancels the alarm and rebuilds the rows from preferences.
 * While resumed, a receiver for the alarm action rebuilds the list when the alarm fires. The rows
 * and the adapter share one items list, so every rebuild clears and refills it and then notifies
 * the adapter.
 */
package tv.wizzard.podcastapp.Alarm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class AlarmFragment extends MainFragment implements OnAlarmItemSelectedListener {
    private ListView          mAlarmListView;
    private AlarmItemAdapter  mAdapter;
    private LibsynAlarmManager mLibsynAlarmManager;
    private AlarmDetails      mAlarmDetails;
    /**
     * Shared with the adapter, so it must be changed in place, never replaced.
     */
    private ArrayList<AlarmItem> items = new ArrayList<AlarmItem>();

    private BroadcastReceiver mReceiver;
    private OptionAlarmItem mOptionItem;

    @Override
    public boolean onAlarmItemSelected(AlarmItem item, Object info, boolean rebuildList) {
        boolean continuable = true;
        // Only the submit row triggers scheduling; other rows just update their own state and may
        // ask for a redraw.
        if(item.getType() == AlarmItem.TYPE_SUBMIT) {
            // Returning false leaves the submit row unapplied and shows a system message instead.
            if(!collectAlarmDetails()) {
                Bundle intentBundle = new Bundle();
                intentBundle.putString("title", "No Episode");
                intentBundle.putString("message", "Please select an Alarm Episode");
                new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                return false;
            }
            // The submit row acts as a toggle: true schedules from the collected details, false
            // cancels and reloads the stored state.
            if(((SubmitAlarmItem)item).isSubmitted()) {
                mLibsynAlarmManager.setAlarm(getActivity(), mAlarmDetails);

                // The count goes up on each scheduled alarm, and -1 means the user asked not to be
                // reminded, so the dialog is skipped for good.
                int remindCount = Utils.readIntPreference("LibsynAlarmRemindCount");
                if(remindCount != -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("Alarm Clock (BETA)")
                            .setMessage("Alarm Clock is considered to be BETA software and may not work correctly in all cases.\n\n" +
                                    "For Best Results:\n\n" +
                                    "\u2022 Plug in device\n\n" +
                                    "\u2022 Do not kill the app\n\n" +
                                    "\u2022 Do not leave this app\n\n" +
                                    "\u2022 Return to app to re-enable alarm")
                            .setPositiveButton("Got it", null);
                    remindCount++;
                    Utils.saveIntPreference(remindCount, "LibsynAlarmRemindCount");
                    // For example, a stored count of 3 becomes 4 here, so from the fourth reminder
                    // onward the dialog also offers the opt-out button, which stores -1.
                    if(remindCount > 3) {
                        builder.setNegativeButton("Don't remind me", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Utils.saveIntPreference(-1, "LibsynAlarmRemindCount");
                            }
                        });
                    }
                    builder.show();
                }
            } else {
                reloadFromPrefs(true);
            }
        }
        if (rebuildList)
            mAdapter.notifyDataSetChanged();
        return continuable;
    }

    /**
     * Cancelling first also clears the stored active flag, so the rows rebuilt from preferences
     * show an inactive alarm.
     */
    private  void reloadFromPrefs(boolean cancelAlarm) {
        if(cancelAlarm) {
            mLibsynAlarmManager.cancelAlarm(getActivity());
        }
        mAlarmDetails.readFromPrefs();
        items.clear();
        addAlarmItems();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Walks the rows in list order and copies each one's value into mAlarmDetails. A row with
     * destination 0 returns false at once, leaving the fields already copied but not the active
     * flag.
     */
    private boolean collectAlarmDetails() {
        boolean foundAll = true;
        for(AlarmItem alarmItem : items) {
            switch(alarmItem.getType()) {
                case AlarmItem.TYPE_TIME:
                    int dayMinutes = ((TimeAlarmItem)alarmItem).getAlarmTime();
                    long alarmTimeMinutes = AlarmDetails.convertToMinuteStamp(dayMinutes);
                    Calendar today = Calendar.getInstance();
                    long currentTimeMinutes = today.getTimeInMillis() / 60000;
                    // A time already past today moves to tomorrow: at 09:00, picking 07:00 gives
                    // stamp midnight+420, below now, so 1440 is added for midnight+1860.
                    if(alarmTimeMinutes < currentTimeMinutes )
                        alarmTimeMinutes += 24*60;

                    mAlarmDetails.setTimeOfDay(alarmTimeMinutes);
                    break;
                case AlarmItem.TYPE_OPTION:
                    long destId = ((OptionAlarmItem) alarmItem).getDestId();
                    // A destination of 0 means no episode source was picked, which blocks
                    // submission.
                    if(destId == 0) {
                        foundAll = false;
                        break;
                    }
                    mAlarmDetails.setEpisodeId(((OptionAlarmItem) alarmItem).getItemId());
                    mAlarmDetails.setDestId(destId);
                    break;
                case AlarmItem.TYPE_SWITCH:
                    mAlarmDetails.setSnooze(((SwitchAlarmItem)alarmItem).getValue());
                    break;
                case AlarmItem.TYPE_VOLUME:
                    mAlarmDetails.setVolume(((VolumeAlarmItem)alarmItem).getValue());
                    break;
            }
            if(!foundAll)
                return foundAll;
        }
        // The flag is set only after every row was copied, so the getters return the new values
        // from here on.
        mAlarmDetails.setAlarmActive(foundAll);
        return foundAll;
    }

    @Override
    protected void setSecondaryViews() {
        secondaryFragmentClass = null;
        secondaryActivityClass = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.listview_main;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLibsynAlarmManager = new LibsynAlarmManager();
        mAlarmDetails = new AlarmDetails();
        mAlarmDetails.readFromPrefs();
    }

    /**
     * The receiver exists only between onResume and onPause, so broadcasts arriving while the
     * screen is hidden are not handled here.
     */
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(LibsynAlarmManager.ACTION_ALARM);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean cancelAlarm = false;
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The episode extra marks the scheduled alarm broadcast itself, which must
                    // also cancel the alarm so the fired state is shown; other broadcasts only
                    // reload.
                    if(extras.containsKey("libsyn_alarm_episode")) {
                        cancelAlarm = true;
                    }
                }
                reloadFromPrefs(cancelAlarm);
            }
        };
        getActivity().registerReceiver(mReceiver, filter);
    }

    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
        mReceiver = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        mAlarmListView = (ListView)view.findViewById(R.id.mainListView);
        // The items are built before the adapter exists, so the first build notifies nothing.
        addAlarmItems();

        mAdapter = new AlarmItemAdapter(getActivity(), items);
        mAlarmListView.setAdapter(mAdapter);
        return view;
    }

    private void addAlarmItems() {
        items.add(new SectionAlarmItem());
        TimeAlarmItem timeItem = new TimeAlarmItem();
        // Whether the alarm is active is judged by the pending intent in the system, not by the
        // stored flag.
        if(mLibsynAlarmManager.isAlarmActive(getActivity())) {
            long setAlarmTime = AlarmDetails.convertToDayMinutes(mAlarmDetails.getTimeOfDay());
            // A stored stamp from an earlier day converts to a negative value; that alarm is
            // cancelled and the stored state read again, so the rows below show no pending alarm.
            if (setAlarmTime < 0) {
                mLibsynAlarmManager.cancelAlarm(getActivity());
                mAlarmDetails.readFromPrefs();
            } else{
                timeItem.setAlarmTime((int)setAlarmTime);
            }
        }
        timeItem.mCallback = this;
        items.add(timeItem);
        items.add(new SectionAlarmItem());
        String episodeSelectName = null;
        // Without a catalog id the episode row defaults to the newest episode; otherwise it starts
        // with no name until an episode is stored.
        if(Utils.empty(getActivity().getResources().getString(R.string.app_catalog_id)))  {
            episodeSelectName = "Most Recent Episode";
        }
        // getEpisodeId returns 0 while inactive, so a stored episode's title is shown only for an
        // active alarm, and only while the show still holds that episode.
        if(mAlarmDetails.getEpisodeId() > 0) {
            Item epItem = ItemManager.get().getItem(mAlarmDetails.getEpisodeId());
            if (epItem != null)
                episodeSelectName = epItem.getTitle();
        }
        mOptionItem = new OptionAlarmItem("Episode", episodeSelectName, getActivity());
        mOptionItem.mCallback = this;
        items.add(mOptionItem);
        SwitchAlarmItem switchItem = new SwitchAlarmItem("Snooze", mAlarmDetails.isSnooze());
        switchItem.mCallback = this;
        items.add(switchItem);
        VolumeAlarmItem volumeItem = new VolumeAlarmItem(mAlarmDetails.getVolume());
        volumeItem.mCallback = this;
        items.add(volumeItem);
        items.add(new SectionAlarmItem());
        // The submit row starts in the submitted state when an alarm is already pending.
        SubmitAlarmItem submitItem = new SubmitAlarmItem(mLibsynAlarmManager.isAlarmActive(getActivity()));
        submitItem.mCallback = this;
        items.add(submitItem);
    }

    private class AlarmItemAdapter extends ArrayAdapter<AlarmItem> {

        private Context mContext;
        private ArrayList<AlarmItem> mItems;
        private LayoutInflater mLayoutInflater;

        public AlarmItemAdapter(Context context, ArrayList<AlarmItem> items) {
            super(context, 0, items);
            mContext = context;
            mItems = items;
            mLayoutInflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * convertView is not reused; each row inflates its own view and is told whether an alarm
         * is active.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            AlarmItem i = mItems.get(position);
            if(i != null) {
                v = i.inflateAndConfigureView(mLayoutInflater, mLibsynAlarmManager.isAlarmActive(getActivity()));
            }
            return(v);
        }
    }
}
