/*
 * Runs the main screen: a navigation drawer whose positions map to fragments added to one
 * container and tagged with the position number as text, shown and hidden rather than replaced so
 * each keeps its state. Before the parent setup it initialises the show, the application record
 * and the menu manager, then wires the drawer, broadcast receivers, deep-link intent extras,
 * background jobs and the background image. When no application is cached, a loader fetches it and
 * retries on failure; its first arrival rebuilds the drawer and reselects position 0. Menu
 * rebuilds swap out any tagged fragment whose class no longer matches the menu, and a screenshot
 * mode drives delayed captures through the fragment at position 0.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import tv.wizzard.podcastapp.Alarm.LibsynAlarmManager;
import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Loaders.ApplicationLoader;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.BgImageManager;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.RestoreViewManager;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.AlertNotificationHelper;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class MainActivity extends CatalogMainActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private static final String TAG = "MainActivity";
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Application mApplication;
    /**
     * Set while the network is unavailable during a drawer selection, so the first selection after
     * it returns rebuilds the drawer once.
     */
    private boolean wasOffline = false;
    private FrameLayout mDrawerContainer;

    /**
     * A broadcast intent indicating that we have completed a DB update.
     * Takes screenshots when a destination id is configured.
     */
    private BroadcastReceiver mOnDbUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screenshots after a database update run only when a destination id is configured,
            // and takeScreenshots further requires screenshot mode.
            if (!Utils.empty(context.getString(R.string.app_dest_id))) {
                takeScreenshots();
            }

        }
    };

    /**
     * A broadcast indicating that a show has been updated.
     *
     */
    private BroadcastReceiver mOnDbShowUpdatedNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkItemCategories();
        }
    };

    // Check to see if we need to update the item categories.
    private void checkItemCategories() {
        doUpdateDrawer();
    }

    // Take screenshots, depending on if we are in screenshot mode or not.
    private void takeScreenshots() {
        // Three chained 4000 ms delays give about 12 seconds in total; the chain continues only if
        // the drawer is open after the first delay, and the capture goes to the fragment tagged
        // "0".
        if (LibsynApp.isScreenshotting()) {
            Log.i("SCREENSHOT", "TAKE_SCREENSHOT1");

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mNavigationDrawerFragment.isDrawerOpen()) {
                        mNavigationDrawerFragment.closeDrawer();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Log.i("SCREENSHOT", "TAKE_SCREENSHOT2");
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Fragment frag = getFragmentManager().findFragmentByTag(Integer.toString(0));
                                        if (frag instanceof CatalogMainActivity.screenShot) {
                                            ((CatalogMainActivity.screenShot) frag).doScreenshot();
                                        }
                                    }
                                }, 4000);
                            }
                        }, 4000);
                    }
                }
            }, 4000);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    private void initApplication() {
        // Without a catalog id nothing is loaded and mApplication stays null, so the drawer relies
        // on the show alone.
        if (!Utils.empty(getResources().getString(R.string.app_catalog_id))) {
            mApplication = ApplicationManager.get().getApplication();
            if (mApplication == null) {
                // The background load reports through ApplicationLoaderCallbacks, which updates
                // the drawer once the record arrives.
                bgLoadApplication();
            } else {
                // Ensure if we are in screenshot mode that we take a screen shot.
                takeScreenshots();

                // Check to see if we need to register with SNS
                if (mApplication.hasAlerts()) {
                    SNSManager.get().registerWithSNS();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Init SNS
        SNSManager.get().doInit(this);

        // Init our show and application, if available
        initShow();
        initApplication();
        // Show and application are handed to the menu manager before the menus are built, so the
        // first menu already includes them.
        MainMenuManager mm = MainMenuManager.get();
        if (mShow != null) {
            mm.setShow(mShow);
        }
        if (mApplication != null) {
            mm.setApplication(mApplication);
        }
        mm.initializeMenus();

        super.onCreate(savedInstanceState);

        // This lookup has to come before updateIntentExtras, which calls setUp on the drawer
        // fragment.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        if (mApplication != null) {
            doUpdateDrawer();
        }

        IntentFilter filterGeneral =
                new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        // Each receiver is registered on the application context with a permission string and
        // unregistered in onDestroy; the two calls must stay paired, or every recreation leaves an
        // extra receiver behind.
        LibsynApp.getContext().registerReceiver(mOnDbUpdateCompleteNotification, filterGeneral, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);

        IntentFilter filterShow =
                new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED");
        LibsynApp.getContext().registerReceiver(mOnDbShowUpdatedNotification, filterShow, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
        updateIntentExtras();

        // Schedule our backend service
        BackendService.scheduleBackend(this);

        // Activate the alarm manager
        LibsynAlarmManager aManager = new LibsynAlarmManager();
        aManager.scheduleAlarm(this);

        String bgUrl = null;

        // The show's title and background take precedence; the application's are used only when no
        // show is present, and with neither bgUrl stays null.
        if (mShow != null) {
            ContactRate.checkRate(this, mShow.getTitle());
            bgUrl = mShow.getBgUrl();
        } else if (mApplication != null) {
            ContactRate.checkRate(this, mApplication.getTitle());
            bgUrl = mApplication.getBgUrl();
        }

        // Load the background image
        BgImageManager.get().setImageView(mBackgroundImage);
        BgImageManager.get().setBgUrl(bgUrl);

        // Anything we have to restore? We don't need to listen to return.
        RestoreViewManager.get().mainStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        updateIntentExtras();
    }

    @SuppressWarnings("ConstantConditions")
    protected void updateIntentExtras() {
        // Also called from onNewIntent after setIntent, so it always reads the latest intent.
        Intent i = getIntent();
        String url = i.getStringExtra("url");
        String itemId = i.getStringExtra("item_id");

        // A url wins over an item id; the item id must be numeric, since Long.parseLong throws
        // otherwise.
        if (!Utils.empty(url)) {
            Log.d(TAG, "Launching to URL " + url);
            AlertNotificationHelper notificationHelper = new AlertNotificationHelper();
            notificationHelper.launchToUrl(url);
        } else if (!Utils.empty(itemId)) {
            Log.d(TAG, "Launching to itemID" + itemId);
            AlertNotificationHelper notificationHelper = new AlertNotificationHelper();
            notificationHelper.launchToItemId(Long.parseLong(itemId));
        }

        // Restore original state
        Parcelable desc = i.getParcelableExtra("pageDescriptor");

        // Empty put it back.
        i.putExtra("pageDescriptor", (Parcelable) null);

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), desc);

        if (i.getType() != null) {
            if (i.getType().equals("text/plain")) {
                String quickResponse = i.getStringExtra(Intent.EXTRA_TEXT);
                if (quickResponse != null) {
                    // Screenshot mode is switched on only by a plain-text intent whose text is
                    // exactly "screenshotting".
                    if (quickResponse.equals("screenshotting")) {
                        LibsynApp.setScreenshotting(true);
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnDbUpdateCompleteNotification);
        LibsynApp.getContext().unregisterReceiver(mOnDbShowUpdatedNotification);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, int oldPosition) {
        // Drawer-driven selections never force a rebuild; only the loader's first application load
        // calls the three-argument form with force set.
        onNavigationDrawerItemSelected(position, oldPosition, false);
    }

    public void onNavigationDrawerItemSelected(int position, int oldPosition, boolean force) {

        // Check to see if we need to do a menu update.
        if (Utils.isNetworkAvailable(this)) {
            if (wasOffline) {
                wasOffline = false;
                doUpdateDrawer();
            }
        } else {
            wasOffline = true;
        }

        FragmentManager fm = getFragmentManager();
        boolean added = false;

        // Lookup fragments
        Fragment fragNew = fm.findFragmentByTag(Integer.toString(position));
        Fragment fragOld = fm.findFragmentByTag(Integer.toString(oldPosition));
        FragmentTransaction transaction = fm.beginTransaction();

        // If we are forcing an update, remove the fragment and it will be re-allocated.
        if (force && fragNew != null) {
            transaction.remove(fragNew);
            fragNew = null;
        }

        if (force || fragOld == null || !fragOld.getTag().equals(Integer.toString(position))) {

            // Need to add our fragment?
            if (fragNew == null) {
                fragNew = MainMenuManager.get().getFragmentForPosition(position);
                added = true;
            }

            if (fragOld != null) {
                Log.i(TAG, "Hiding fragment " + fragOld.getTag());
                // The old fragment is hidden, not removed, so switching back to it later reuses it
                // with its state intact.
                transaction = transaction.hide(fragOld);
            }

            if (added) {
                transaction = transaction.add(R.id.leftContainer, fragNew, Integer.toString(position));
            }

            Log.i(TAG, "showing fragment " + fragNew.getTag());
            transaction.show(fragNew).commit();
            // Running the transaction right away attaches the fragment before the shown and
            // show-updated callbacks reach it.
            fm.executePendingTransactions();
            if (fragNew instanceof CatalogMainActivity.ShownCallback) {
                ((CatalogMainActivity.ShownCallback) fragNew).onFragmentShown();
            }

            if (mShow != null && fragNew instanceof CatalogMainActivity.showUpdatedCallback) {
                ((CatalogMainActivity.showUpdatedCallback) fragNew).onShowUpdated(mShow);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void loaderLoadedShow(boolean initializedLoader) {
        super.loaderLoadedShow(initializedLoader);
        // The menu manager and drawer are refreshed only when the parent reports that the loader
        // was initialized.
        if (initializedLoader) {
            MainMenuManager mm = MainMenuManager.get();
            mm.setShow(mShow);
            doUpdateDrawer();
        }

        // If this is a single show app, configure it and write it back to the db.
        String showId = getResources().getString(R.string.app_show_id);
        // For a single-show app the configured id is written into the loaded show, saved and
        // subscribed; a non-numeric id makes Long.parseLong throw.
        if (!Utils.empty(showId)) {
            mShow.setShowId(Long.parseLong(showId));
            ShowManager.get().updateShow(mShow);
            SNSManager.get().subscribeToShow(mShow);
        }

    }

    private class ApplicationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Application> {

        /**
         * Each load attempt creates new callbacks, so this flag starts false every time and is set
         * only when the first application arrives.
         */
        boolean updateDrawer = false;

        @Override
        public Loader<Application> onCreateLoader(int id, Bundle args) {
            return new ApplicationLoader(LibsynApp.getContext());
        }

        @Override
        public void onLoadFinished(Loader<Application> loader, Application application) {


            if (application == null) {
                // Example: starting at 0, ten empty results each schedule a retry 5 seconds later;
                // the eleventh resets the counter to 0 and schedules nothing more.
                mRetryCount++;
                if (mRetryCount > 10) {
                    mRetryCount = 0;
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            bgLoadApplication();
                        }
                    }, 5000);
                }
                return;

            } else {

                // Did we initially load the application? Update drawer.
                if (mApplication == null && application != null) {
                    updateDrawer = true;
                }

                // Update the application
                mApplication = application;
                if (mApplication!=null && mBackgroundImage!=null && !Utils.empty(mApplication.getBgUrl())) {
                    // The width and height passed here are fixed values used only for this image
                    // load.
                    mBackgroundImage.imageLoadUrl(MainActivity.this, mApplication.getBgUrl(), 854, 480, 0, 0);
                }

                /// Notify if we have a valid application
                if (mApplication != null) {

                    // Check to see if we need to register with SNS
                    if (mApplication.hasAlerts()) {
                        SNSManager.get().registerWithSNS();
                    }

                    if (updateDrawer) {
                        Handler handler = new Handler();
                        // After a 100 ms delay the drawer is rebuilt, position 0 is forced to a
                        // fresh fragment and screenshots are attempted, all after the current
                        // callback has returned.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                doUpdateDrawer();
                                onNavigationDrawerItemSelected(0, 0, true);
                                takeScreenshots();
                            }
                        }, 100);
                    }

                }

            }
        }

        @Override
        public void onLoaderReset(Loader<Application> loader) {

        }
    }

    private void bgLoadApplication() {
        LoaderManager lm = getLoaderManager();
        // Restarting loader id 0 drops any earlier load with the same id and starts a new one with
        // new callbacks.
        lm.restartLoader(0, null, new ApplicationLoaderCallbacks());
    }


    private void doUpdateDrawer() {

        MainMenuManager mm = MainMenuManager.get();

        mm.setApplication(mApplication);
        // The drawer is set up again and fragments checked only when the menu manager reports that
        // its menus changed; passing null means no saved page descriptor is restored.
        boolean updated = mm.initializeMenus();

        if (updated) {
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout), null);
            checkFragmentUpdate();
        }
    }

    // If the fragment does not match what is anticipated (and standard) then re-allocate.
    // We also check to make sure that `hidden` is set for the new fragments, to match the old.
    private void checkFragmentUpdate() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction  = fragmentManager.beginTransaction();

        // Only tags "0" to "24" are checked, so fragments at higher positions are never replaced
        // here.
        for (int i = 0; i < 25; i++) {

            // Get the fragment
            Fragment frag = getFragmentManager().findFragmentByTag(Integer.toString(i));
            Fragment newFrag = MainMenuManager.get().getFragmentForPosition(i);
            if (frag != null && newFrag != null) {
                // A fragment is replaced only when its class differs from what the menu now
                // supplies for that position; the new one takes the same tag and copies the old
                // one's hidden state.
                if (!frag.getClass().equals(newFrag.getClass())) {
                    transaction.remove(frag);
                    transaction = transaction.add(R.id.leftContainer, newFrag, Integer.toString(i));

                    if (frag.isHidden()) {
                        transaction = transaction.hide(newFrag);
                    }
                }
            }
        }

        if (!transaction.isEmpty()) {
            // Committing while allowing state loss avoids the exception a plain commit throws
            // after the state has been saved, since this path can run from broadcasts or loader
            // callbacks.
            transaction.commitAllowingStateLoss();
        }

    }
}
