/*
 * Builds the settings screen as one flat list of SettingItem rows and routes each tap to a
 * preference change, an activity, or background work. The rows are sections, switches, radio-style
 * group items, action text and, in catalog builds, one row per show. The premium row logs in or
 * out. Logging out starts a BackendService refresh, shows a working dialog, and lists the shows to
 * wait for. Broadcasts for each show then remove it from that list, and the dialog closes when the
 * list is empty. updateLoginMenu rebuilds the rows whenever premium visibility or login state no
 * longer matches what is shown. Static helpers read the auto-download preferences for other code.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.AboutActivity;
import tv.wizzard.podcastapp.Views.LoginActivity;
import tv.wizzard.podcastapp.Views.LoginFragment;
import tv.wizzard.podcastapp.Views.MarkPlayedActivity;
import tv.wizzard.podcastapp.Views.SettingItem;
import tv.wizzard.podcastapp.Views.SettingItemAdapter;
import tv.wizzard.podcastapp.Views.SettingItemGroupItem;
import tv.wizzard.podcastapp.Views.SettingItemSection;
import tv.wizzard.podcastapp.Views.SettingItemSwitch;
import tv.wizzard.podcastapp.Views.SettingItemText;
import tv.wizzard.podcastapp.Views.ShowSettingsActivity;
import tv.wizzard.podcastapp.Widgets.WorkingDialogFragment;

public class SettingsFragment extends MainFragment {
    private static final String TAG = "SettingsFragment";

    /**
     * Values stored under libsynAutoDownload, given to the group rows in addMenuItems and mapped
     * to episode counts by getAutoDownloadCount. Changing a number changes the meaning of values
     * already saved.
     */
    private static final int AUTO_OFF = 0;
    private static final int AUTO_THREE = 1;
    private static final int AUTO_FIVE = 2;
    private static final int AUTO_SEVEN = 3;
    private static final int AUTO_ALL = 4;
    private static final int AUTO_PLAYED = 5;

    private ListView mSettingsListView;

    /**
     * Decides whether addMenuItems puts the ACCOUNTS section first. updateLoginMenu sets it before
     * each rebuild and compares it with what is on screen.
     */
    protected boolean includePremium = false;
    /**
     * Shows still awaited after a logout refresh. createUpdateList fills it, the broadcast
     * receivers drain it through updateShow, and the working dialog closes when it is empty.
     */
    private ArrayList<Show> mShowsToRefresh = new ArrayList<>();

    /**
     * Backs the list adapter. addMenuItems only appends, so a rebuild must clear it first, as
     * updateLoginMenu does.
     */
    private ArrayList<SettingItem> items =  new ArrayList<>();

    /**
     * Removes the first awaited show whose dest id matches. The break is needed because removing
     * inside a for-each and then iterating again would throw ConcurrentModificationException. For
     * example, with shows 5 and 9 awaited, a broadcast for 9 leaves [5] and the dialog stays open.
     * A later broadcast for 5 empties the list and closes the dialog. An id that matches nothing,
     * such as the default -1, changes nothing.
     */
    private void updateShow(long destId)
    {
        for (Show showToRefresh: mShowsToRefresh)
        {
            if (showToRefresh.getDestId() == destId)
            {
                mShowsToRefresh.remove(showToRefresh);
                break;
            }
        }
        if (mShowsToRefresh.isEmpty())
        {
            // The tag matches the one used when the dialog is shown after logout. The lookup is
            // null if the dialog was never shown or is already gone.
            WorkingDialogFragment workingFragment = (WorkingDialogFragment) getFragmentManager().findFragmentByTag("Dialog");
            if (workingFragment != null)
                workingFragment.getDialog().dismiss();
        }
    }

    /**
     * Both refresh-complete broadcasts lead to updateShow. A missing destId extra becomes -1,
     * which matches no show.
     */
    private BroadcastReceiver mOnDbUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long destId = intent.getLongExtra("destId", -1);
            updateShow(destId);
        }
    };

    private BroadcastReceiver mOnPremiumUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long destId = intent.getLongExtra("destId", -1);
            updateShow(destId);
        }
    };

    /**
     * A show update can change premium availability, so the menu is checked again.
     */
    private BroadcastReceiver mOnDbShowUpdatedNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLoginMenu();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.listview_main;
    }

    @Override
    protected void setSecondaryViews() {
        secondaryFragmentClass = null;
        secondaryActivityClass = null;
    }

    /**
     * The three receivers are registered on the application context with a custom permission, so
     * only broadcasts from senders holding that permission arrive. They live from onCreate to
     * onDestroy, longer than the view, which is why updateLoginMenu checks for a null list view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        LibsynApp.getContext().registerReceiver(mOnDbUpdateCompleteNotification, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);

        IntentFilter filter1 = new IntentFilter("tv.wizzard.podcastapp.DB_PREMIUM_UPDATED");
        LibsynApp.getContext().registerReceiver(mOnPremiumUpdateCompleteNotification, filter1, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);

        IntentFilter filter2 = new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED");
        LibsynApp.getContext().registerReceiver(mOnDbShowUpdatedNotification, filter2, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    /**
     * Each registration from onCreate is undone here. Otherwise the application context would keep
     * this fragment reachable through its receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LibsynApp.getContext().unregisterReceiver(mOnDbUpdateCompleteNotification);
        LibsynApp.getContext().unregisterReceiver(mOnPremiumUpdateCompleteNotification);
        LibsynApp.getContext().unregisterReceiver(mOnDbShowUpdatedNotification);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        mSettingsListView = (ListView) view
                .findViewById(R.id.mainListView);

        // Rows must exist before the adapter is built over the same list.
        addMenuItems();

        SettingItemAdapter adapter = new SettingItemAdapter(getActivity(), this.items);
        mSettingsListView.setAdapter(adapter);

        mSettingsListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {

                        SettingItem item =
                                (SettingItem) parent.getItemAtPosition(position);

                        // Section rows are headers only, and taps on them are ignored.
                        if (!item.isSection())
                        {
                            // Group items behave as a radio group. Every row with the same setting
                            // name gets the tapped row's value, so the whole group updates
                            // together. The skip-increment groups also tell SkipManager to pick up
                            // the new setting.
                            if (item instanceof SettingItemGroupItem) {
                                String settingName = item.getSettingName();
                                for (SettingItem groupItem: items)
                                {
                                    if (groupItem instanceof SettingItemGroupItem)
                                    {
                                        if (groupItem.getSettingName().equals(settingName))
                                        {
                                            ((SettingItemGroupItem)groupItem).groupSelectedWithValue(((SettingItemGroupItem) item).getValue());
                                        }
                                    }
                                }
                                if (settingName.equals(SkipManager.skipBackIncrementSetting)) {
                                    SkipManager.get().skipSettingChanged();
                                } else if (settingName.equals(SkipManager.skipAheadIncrementSetting)) {
                                    SkipManager.get().skipSettingChanged();
                                }
                            }
                            else if (item.getSettingName() == "libsynMyLibsyn") {
                                createUpdateList();
                                if (!LoginFragment.isLoggedIn() && !LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1")) {
                                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                    loginIntent.putExtra(LoginActivity.DEST_ID, getResources().getString(R.string.app_dest_id));
                                    getActivity().startActivity(loginIntent);
                                } else {
                                    // Logout path. It signs out, relabels the row, asks
                                    // BackendService for a refresh and shows the working dialog
                                    // that updateShow later closes.
                                    LoginFragment.logout();
                                    updateLoginMenu();
                                    Intent i = new Intent(getActivity(), BackendService.class);
                                    i.putExtra("tv.wizzard.podcastapp.refresh", true);

                                    getActivity().startService(i);
                                    FragmentManager fragmentManager = getFragmentManager();
                                    WorkingDialogFragment newFragment = new WorkingDialogFragment();
                                    newFragment.show(fragmentManager, "Dialog");
                                    // A private app with no shows to wait for gets no broadcast
                                    // that would close the dialog, so the activity is finished and
                                    // restarted from its own intent.
                                    if (LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1") &&
                                        (mShowsToRefresh.size() == 0)) {
                                        getActivity().finish();
                                        startActivity(getActivity().getIntent());
                                    }

                                }
                            }
                            else if (item.getSettingName() == "libsynDeleteDownloads") {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Delete Downloads")
                                        .setMessage("Are you sure you want to delete all downloads?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                DownloadsManager.get().deleteAllDownloads(0);                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Do nothing.
                                            }
                                        })
                                        .show();

                            }
                            else if (item.getSettingName() == "libsynAbout")
                            {
                                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                                getActivity().startActivity(aboutIntent);
                            }
                            else if (item.getSettingName() == "libsynForceRefresh") {
                                Bundle intentBundle = new Bundle();

                                intentBundle.putString("title", "Refresh");
                                intentBundle.putString("message", "Full Refresh has been enabled");

                                LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
                                broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);

                                ShowDatabase.ShowCursor cursor = ShowManager.get().getShows();
                                // Placing the cursor before the first row lets the moveToNext loop
                                // visit every row, including the first. The cursor is closed after
                                // the loop.
                                cursor.moveToPosition(-1);
                                while (cursor.moveToNext()) {
                                    Show show = cursor.getShow();
                                    show.setCutoffDate(new Date(0));
                                    ShowManager.get().updateShow(show);
                                }

                                cursor.close();
                            }
                            else if (item.getSettingName() == "libsynMarkEpisodes")
                            {
                                Intent markPlayedIntent = new Intent(getActivity(), MarkPlayedActivity.class);
                                getActivity().startActivity(markPlayedIntent);
                            }
                            else
                            {
                                // Per-show rows use the show's dest id as their setting name.
                                // "1234" parses to 1234 and opens ShowSettingsActivity for that
                                // show. A non-numeric name throws, stays at -1 and does nothing.
                                // Only positive ids open the screen.
                                long destId = -1;
                                try {
                                    destId = Long.parseLong(item.getSettingName());
                                } catch (NumberFormatException e) {

                                }
                                if (destId > 0)
                                {
                                    Intent showSettingsIntent = new Intent(getActivity(), ShowSettingsActivity.class);
                                    showSettingsIntent.putExtra(ShowSettingsActivity.DEST_ID, destId);
                                    getActivity().startActivity(showSettingsIntent);
                                }
                            }
                        }
                    }
                });
        return view;
    }

    /**
     * Single-show builds (non-empty app_dest_id) wait for just that show. Catalog builds wait for
     * every show returned by queryMyShows. The list is cleared first so an earlier, unfinished
     * wait does not carry over.
     */
    private void createUpdateList()
    {
        boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
        mShowsToRefresh.clear();
        if (!isCatalog)
        {
            mShowsToRefresh.add(ShowManager.get().getShow(Long.valueOf(getResources().getString(R.string.app_dest_id)).longValue()));
        }
        else
        {
            ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows("");
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Show show = cursor.getShow();
                mShowsToRefresh.add(show);
            }

            cursor.close();
        }

    }

    /**
     * Order matters. When premium is included, ACCOUNTS must be row 0 and the sign-in row must be
     * row 1, because updateLoginMenu reads those two positions. The premium label is "Premium
     * Login" for private apps, and otherwise follows the login state.
     */
    private void addMenuItems() {
        boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));

        if (includePremium) {
            items.add(new SettingItemSection("ACCOUNTS"));
            if (getResources().getString(R.string.is_private).equals("1")) {
                items.add(new SettingItemText("Premium Login", "libsynMyLibsyn"));
            }  else if (LoginFragment.isLoggedIn()) {
                items.add(new SettingItemText("Premium Sign Out", "libsynMyLibsyn"));
            }  else {
                items.add(new SettingItemText("Premium Sign In", "libsynMyLibsyn"));
            }
        }
        items.add(new SettingItemSection("CONTINUOUS PLAYBACK"));
        items.add(new SettingItemSwitch("Continuous Playback", "libsynContinuousPlayback", false));
        items.add(new SettingItemSwitch("Play Top to Bottom", "libsynPlayTopToBottom", true));


        items.add(new SettingItemSection("NEW EPISODE AUTO DOWNLOAD"));
        // Each row's value is the AUTO_ constant stored when it is picked. getAutoDownloadCount
        // turns it into a count.
        items.add(new SettingItemGroupItem("Off", "libsynAutoDownload", AUTO_OFF));
        items.add(new SettingItemGroupItem("Keep 3 Episodes", "libsynAutoDownload", AUTO_THREE));
        items.add(new SettingItemGroupItem("Keep 5 Episodes", "libsynAutoDownload", AUTO_FIVE));
        items.add(new SettingItemGroupItem("Keep 7 Episodes", "libsynAutoDownload", AUTO_SEVEN));
        items.add(new SettingItemGroupItem("Keep All", "libsynAutoDownload", AUTO_ALL));
        items.add(new SettingItemGroupItem("Keep Until Played", "libsynAutoDownload", AUTO_PLAYED));
        items.add(new SettingItemSwitch("Auto Download Wifi Only", "libsynDownloadWifiOnly", true));

        items.add(new SettingItemSection("SKIP BACK TIME INCREMENT"));
        // Values 0 to 2 are indices in row order. Their meaning in seconds is applied by
        // SkipManager.
        items.add(new SettingItemGroupItem("5 Seconds", SkipManager.skipBackIncrementSetting, SkipManager.SKIP_5));
        items.add(new SettingItemGroupItem("10 Seconds", SkipManager.skipBackIncrementSetting, SkipManager.SKIP_10));
        items.add(new SettingItemGroupItem("30 Seconds", SkipManager.skipBackIncrementSetting, SkipManager.SKIP_30));

        items.add(new SettingItemSection("SKIP AHEAD TIME INCREMENT"));
        items.add(new SettingItemGroupItem("5 Seconds", SkipManager.skipAheadIncrementSetting, SkipManager.SKIP_5));
        items.add(new SettingItemGroupItem("10 Seconds", SkipManager.skipAheadIncrementSetting, SkipManager.SKIP_10));
        items.add(new SettingItemGroupItem("30 Seconds", SkipManager.skipAheadIncrementSetting, SkipManager.SKIP_30));

        items.add(new SettingItemSection("OTHER SETTINGS"));
        items.add(new SettingItemSwitch("High Quality Playback", "libsynHighQuality", false));
        items.add(new SettingItemText("Delete All Downloads", "libsynDeleteDownloads"));
        // Full refresh and episode marking are offered only in single-show builds.
        if (!isCatalog) {
            items.add(new SettingItemText("Enable Full Refresh", "libsynForceRefresh"));
            items.add(new SettingItemText("Mark Episodes", "libsynMarkEpisodes"));
        }
        items.add(new SettingItemText("About", "libsynAbout"));

        // Catalog builds list each of the user's shows by title, keyed by dest id, so the tap
        // handler's numeric fallback can open its settings.
        if (isCatalog) {
            boolean sectionAdded = false;
            ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows(null);
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Adds the SHOWS header once, before the first show, and not at all when there are
                // no shows.
                if (!sectionAdded) {
                    items.add(new SettingItemSection("SHOWS"));
                    sectionAdded = true;
                }
                Show show = cursor.getShow();
                items.add(new SettingItemText(
                        show.getTitle(), String.valueOf(show.getDestId())));
            }

            cursor.close();
        }
        
    }

    /**
     * Reads the wifi-only switch that addMenuItems offers under libsynDownloadWifiOnly.
     */
    public static boolean AutoDownloadWifiOnly ()
    {
        return Utils.readBooleanPreference("libsynDownloadWifiOnly", true);
    }

    /**
     * Maps the stored group index to an episode count. For example, stored 2 (AUTO_FIVE) returns
     * 5. AUTO_ALL returns -1 and AUTO_PLAYED returns -2. A missing preference, AUTO_OFF or any
     * unknown value returns 0.
     */
    public static int getAutoDownloadCount() {
        int autoCount = 0;
        int settingValue = Utils.readIntPreference("libsynAutoDownload", AUTO_OFF);
        switch(settingValue)
        {
            case AUTO_OFF:
                autoCount = 0;
                break;
            case AUTO_THREE:
                autoCount = 3;
                break;
            case AUTO_FIVE:
                autoCount = 5;
                break;
            case AUTO_SEVEN:
                autoCount = 7;
                break;
            case AUTO_ALL:
                autoCount = -1;
                break;
            case AUTO_PLAYED:
                autoCount = -2;
                break;
            default:
                autoCount = 0;
                break;
        }
        return(autoCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state may have changed while another screen was in front, such as LoginActivity.
        updateLoginMenu();

    }

    /**
     * Showing or hiding a fragment through a transaction does not resume it, so the menu is
     * checked here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateLoginMenu();
    }

    /**
     * Does nothing before the view exists. Premium is included only when init_token is empty and
     * either premium is installed or the app is private. The displayed state is read from the rows
     * themselves: ACCOUNTS at row 0 means premium is visible, and "Premium Sign In" at row 1 means
     * sign-in is offered.
     */
    private void updateLoginMenu() {
        if (mSettingsListView != null) {
            if (Utils.empty(LibsynApp.getContext().getResources().getString(R.string.init_token)) &&
                    (ShowManager.get().premiumInstalled() || LibsynApp.getContext().getString(R.string.is_private).equals("1"))) {
                includePremium = true;
            } else {
                includePremium = false;
            }
            boolean premiumVisible = false;
            boolean signInShown = false;

            if (items.size() > 0) {
                SettingItem item = items.get(0);
                if (item.getTitle().equals("ACCOUNTS")) {
                    premiumVisible = true;
                    SettingItem item2 = items.get(1);
                    if (item2.getTitle().equals("Premium Sign In")) {
                        signInShown = true;
                    }
                }
            }
            // The menu is rebuilt when premium visibility differs, or when the sign-in label
            // contradicts the login state. For example, after a login the row still reads "Premium
            // Sign In". signInShown is true and isLoggedIn is true, so they are equal and the
            // rebuild relabels the row "Premium Sign Out".
            if ((premiumVisible != includePremium) || (signInShown == LoginFragment.isLoggedIn()))
            {
                items.clear();
                addMenuItems();

                // A new adapter over the rebuilt list replaces the old one, so the list view
                // redraws every row.
                SettingItemAdapter adapter = new SettingItemAdapter(getActivity(), this.items);

                mSettingsListView.setAdapter(adapter);
            }
        }
    }
}
