/*
 * Shows a fixed two-row settings list for one show, identified by a destId in the fragment
 * arguments. When the view is created, it loads the show, uses its title for the activity and
 * builds the rows. A click handler matches rows by setting name: one resets the show's cutoff date
 * and announces a full refresh by broadcast, and the other opens MarkPlayedActivity for the show.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

/*
Show Settings displays individual settings for a show, this is similar to the SettingsFragment, but
for a single show
 */
public class ShowSettingsFragment extends LibsynFragment {
    /*
    Argument to pass the destId
     */
    public static final String SHOW_SETTINGS_FRAGMENT_DESTID="tv.wizzard.podcastapp.show_settings_fragment_destid";

    /*
    Views
     */
    private ListView mSettingsListView;

    /*
    Objects
     */
    private Show      mShow;
    /**
     * Backing list for the adapter; addMenuItems appends to it, and the order here is the display
     * order.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();

    /**
     * Storing destId in the arguments means it comes back with the fragment when the system
     * recreates it.
     */
    public static Fragment newInstance(long destId) {
        Bundle args = new Bundle();
        args.putLong(SHOW_SETTINGS_FRAGMENT_DESTID, destId);

        ShowSettingsFragment fragment = new ShowSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.listview_main, container, false);
        long destId = getArguments().getLong(SHOW_SETTINGS_FRAGMENT_DESTID);

        // getShow may return null for an unknown id; the title and the rows allow for that.
        mShow = ShowManager.get().getShow(destId);
        if (mShow != null)
            getActivity().setTitle(mShow.getTitle());

        mSettingsListView = (ListView) v.findViewById(R.id.mainListView);

        /* populate all the menu items with hard coded data */
        addMenuItems();

        SettingItemAdapter adapter = new SettingItemAdapter(getActivity(), items);
        mSettingsListView.setAdapter(adapter);

        mSettingsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                /* either enable a full refresh for the show or open the mark played screen,
                depending on what was selected
                 */
                SettingItem item;
                item = (SettingItem)parent.getItemAtPosition(position);

                // Rows for which isSection() is true ignore clicks.
                if (!item.isSection()) {

                    // The == test matches because the names come from the same string literals
                    // used in addMenuItems, and Java interns literals; a name built at runtime
                    // would not match.
                    if (item.getSettingName() == "libsynForceRefresh" && mShow != null) {
                        // Refresh things up
                        Bundle intentBundle = new Bundle();
                        intentBundle.putString("title", "Refresh");
                        intentBundle.putString("message", "Full Refresh has been enabled for " + mShow.getTitle());
                        // The title and message bundle is broadcast through the application
                        // context before the cutoff date changes.
                        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);

                        // Resets the cutoff to time zero (the epoch) and saves it with updateShow;
                        // this is the stored effect of the setting.
                        mShow.setCutoffDate(new Date(0));
                        ShowManager.get().updateShow(mShow);

                    } else if (item.getSettingName() == "libsynMarkEpisodes") {
                        /* go to the Mark Played Activity */
                        Intent markPlayedIntent = new Intent(getActivity(), MarkPlayedActivity.class);
                        // With no show loaded, the activity is still started, but without the
                        // destId extra.
                        if (mShow != null)
                            markPlayedIntent.putExtra(MarkPlayedActivity.DEST_ID, mShow.getDestId());

                        getActivity().startActivity(markPlayedIntent);
                    }
                }
            }
        });
        return v;
    }

    /**
     * The setting names given here must match the strings the click handler compares against.
     */
    private void addMenuItems() {
        /* populate all the menu items, these are all straight text items */
        items.add(new SettingItemText("Enable Full Refresh","libsynForceRefresh"));
        items.add(new SettingItemText("Mark Episodes", "libsynMarkEpisodes"));

    }
}
