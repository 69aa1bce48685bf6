/*
 * Builds and holds the ordered list of main menu entries, each pairing a fragment class with
 * string and drawable resource ids, an optional top-bar image URL and an optional Parcelable
 * argument. A caller first supplies the current Show or Application through the setters and then
 * calls initializeMenus. That method picks entries by whether app_dest_id is empty (catalog mode)
 * and whether the device is a tablet, and it replaces the stored list only when the new one
 * differs. The position-based getters then read that one shared list to build fragments by
 * reflection and to supply titles, superscripts and icons.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import tv.wizzard.podcastapp.Alarm.AlarmFragment;
import tv.wizzard.podcastapp.CatalogViews.CatalogShowFragment;
import tv.wizzard.podcastapp.CatalogViews.CatalogShowRecyclerFragment;
import tv.wizzard.podcastapp.CatalogViews.MyShowsRecyclerFragment;
import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.AlertListMainFragment;
import tv.wizzard.podcastapp.MainViews.ItemCategoryMainFragment;
import tv.wizzard.podcastapp.MainViews.ItemListMainFragment;
import tv.wizzard.podcastapp.MainViews.ListMainPagerFragment;
import tv.wizzard.podcastapp.MainViews.PlaylistListMainFragment;
import tv.wizzard.podcastapp.MainViews.PremiumSettingsFragment;
import tv.wizzard.podcastapp.MainViews.PushShowListFragment;
import tv.wizzard.podcastapp.MainViews.SettingsFragment;
import tv.wizzard.podcastapp.MainViews.ShowContactFragment;
import tv.wizzard.podcastapp.MainViews.ShowExtrasFragment;
import tv.wizzard.podcastapp.MainViews.ShowShareFragment;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class MainMenuManager {
    /**
     * Key under which getFragmentForPosition stores an entry's user object in the fragment's
     * argument Bundle.
     */
    public static final String FRAGMENT_USER_OBJECT = "tv.wizzard.podcastapp.fragment_user_object";

    private static final String TAG = "MainMenuManager";
    /**
     * Created lazily by get() on first use and shared by every caller afterwards.
     */
    private static MainMenuManager sMainMenuManager;

    /**
     * Read only by initializeMenus, which uses the show when app_dest_id is set and the
     * application otherwise; calling a setter alone does not rebuild the menus.
     */
    private Show mShow = null;
    private Application mApplication = null;

    /**
     * Null until the first initializeMenus call; the position getters treat null as an empty list,
     * but getNumberMenus and getPageForDescriptor read it without that check.
     */
    private ArrayList<MainMenu> mMainMenus;

    public void setShow(Show s) {
        mShow = s;
    }
    public void setApplication(Application a) {
        mApplication = a;
    }

    /**
     * Returns the index of the first entry whose user object implements pageDescriptorCallback and
     * accepts the descriptor, or -1 when none does; expects initializeMenus to have run.
     */
    public int getPageForDescriptor(Object pageDescriptor) {
        int index = 0;
        for (MainMenu menuItem : mMainMenus) {
            Parcelable o = menuItem.getUserObject();
            if (o != null && o instanceof pageDescriptorCallback) {
                if (((pageDescriptorCallback) o).isPageForDescriptor(pageDescriptor))
                    return index;
            }
            // Advances for every entry, including those without a matching user object, so the
            // result lines up with the positions the other getters take.
            index++;
        }
        return -1;
    }

    /**
     * One menu entry; all fields are set once in the constructor and only read afterwards.
     */
    private class MainMenu {
        private Class<?> mMenuFragment;
        private int mMenuName;
        private int mMenuSuperscript;
        private int mPageName;
        private int mIconResource;
        private String mImageUrl;
        private Parcelable mUserObject;

        /**
         * A userObject that is not Parcelable, null included, leaves mUserObject null, so that
         * entry gets no fragment argument and is never matched by getPageForDescriptor.
         */
        private MainMenu(Class<?> c, int menuName, int menuSuperscript, int pageName, int icon, String url, Object userObject) {
            mMenuFragment = c;
            mMenuName = menuName;
            mMenuSuperscript = menuSuperscript;
            mPageName = pageName;
            mIconResource = icon;
            mImageUrl = url;
            if (userObject instanceof Parcelable)
                mUserObject = (Parcelable) userObject;
        }

        public Parcelable getUserObject() {
            return mUserObject;
        }

        public Class<?> getMenuFragment() {
            return mMenuFragment;
        }

        public int getMenuName() {
            return mMenuName;
        }

        public int getMenuSuperscript() {
            return mMenuSuperscript;
        }

        public int getTitleName() {
            // A page name of 0 means none, so the menu name is used instead; for example, the
            // episodes entry shows app_name as its page title while its menu label is
            // title_episodes_view.
            return mPageName > 0 ? mPageName : mMenuName;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public int getImageResource() {
            return mIconResource;
        }
    }

    public static MainMenuManager get() {
        if (sMainMenuManager == null) {
            sMainMenuManager = new MainMenuManager();
        }
        return sMainMenuManager;
    }

    /**
     * Builds a fresh list on every call in a fixed order, and that order becomes the positions
     * used by the getters, so inserting an entry shifts every position after it.
     */
    public boolean initializeMenus() {
        boolean menusChanged;

        // On tablets, episodes, favorites and downloads become three separate entries; otherwise
        // one pager entry covers them.
        boolean showMenuDescriptors = LibsynApp.getContext().getResources().getBoolean(R.bool.isTablet);
        // An empty app_dest_id selects catalog mode, driven by mApplication; otherwise the menu is
        // built for the single show in mShow.
        boolean catalogApp = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));

        String topbarImageUrl;
        Object descriptor = null;

        ArrayList<MainMenu> menu = new ArrayList<MainMenu>();

        if (!catalogApp) {

            // Only the first entry carries the top-bar image URL, and URLs take part in the
            // comparison, so a changed URL alone marks the menus as changed.
            topbarImageUrl = mShow != null ? mShow.getTopbarMainImageUrl() : null;

            if (showMenuDescriptors) {
                // The descriptor variable is reused, but each entry receives its own new instance.
                descriptor = new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES);
                menu.add(new MainMenu(ItemListMainFragment.class, R.string.title_episodes_view, 0, R.string.app_name, R.drawable.ic_icon_episodes_list, topbarImageUrl, descriptor));

                descriptor = new ListDescriptor(LibsynListDescriptor.TYPE_FAVORITES);
                menu.add(new MainMenu(ItemListMainFragment.class, R.string.title_favorites_view, 0, 0, R.drawable.ic_icon_favorites_list, null, descriptor));

                descriptor = new ListDescriptor(LibsynListDescriptor.TYPE_DOWNLOADS);
                menu.add(new MainMenu(ItemListMainFragment.class, R.string.title_downloads_view, 0, 0, R.drawable.ic_icon_downloads_list, null, descriptor));
            } else {
                descriptor = new ListPagerDescriptor();
                menu.add(new MainMenu(ListMainPagerFragment.class, R.string.title_episodes_view, 0, R.string.app_name, R.drawable.ic_icon_episodes_list, topbarImageUrl, descriptor));
            }

            // Without a show, only the episode entries and the settings entry are added.
            if (mShow != null) {
                // The categories entry appears only when the state is exactly "enabled".
                if (!Utils.empty(mShow.getCategoriesState()) && mShow.getCategoriesState().equals("enabled")) {
                    descriptor = new ItemCategoriesDescriptor();
                    menu.add(new MainMenu(ItemCategoryMainFragment.class, R.string.title_category_view, 0, 0, R.drawable.ic_icon_episodes_list, null, descriptor));
                }

                if (SNSManager.pushesEnabled()) {
                    descriptor = new AlertsDescriptor();
                    menu.add(new MainMenu(AlertListMainFragment.class, R.string.title_alerts_view, 0, 0, R.drawable.ic_icon_inbox, null, descriptor));
                }

                if (mShow.hasExtras()) {
                    // The extras, share and contact entries each carry a ShowDescriptor holding
                    // the show's dest id.
                    long showId = mShow.getDestId();
                    descriptor = new ShowDescriptor(showId);
                    menu.add(new MainMenu(ShowExtrasFragment.class, R.string.title_extras_view, 0, 0, R.drawable.ic_icon_extras, null, descriptor));
                }

                // When the is_private resource is "1", the share entry is left out even if the
                // show has share items.
                if (!LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1")) {
                    if (mShow.hasShare()) {
                        long showId = mShow.getDestId();
                        descriptor = new ShowDescriptor(showId);
                        menu.add(new MainMenu(ShowShareFragment.class, R.string.title_share_view, 0, 0, R.drawable.ic_icon_share, null, descriptor));
                    }
                }

                if (mShow.hasContact()) {
                    long showId = mShow.getDestId();
                    descriptor = new ShowDescriptor(showId);
                    menu.add(new MainMenu(ShowContactFragment.class, R.string.title_contact_view, 0, 0, R.drawable.ic_info_contact, null, descriptor));
                }

                if (mShow.hasAudio()) {
                    descriptor = new AlarmDescriptor();
                    menu.add(new MainMenu(AlarmFragment.class, R.string.title_alarm_view, R.string.title_alarm_superscript, 0, R.drawable.ic_alarm_clock, null, descriptor));
                }
            }

            // The settings entry is always last; the premium variant is chosen when the show's
            // archive state is "premium".
            if (mShow != null && mShow.getArchivesState().equals("premium"))
                menu.add(new MainMenu(PremiumSettingsFragment.class, R.string.title_settings_view, 0, 0, R.drawable.ic_icon_settings, null, null));
            else
                menu.add(new MainMenu(SettingsFragment.class, R.string.title_settings_view, 0, 0, R.drawable.ic_icon_settings, null, null));
        } else {
            topbarImageUrl = mApplication != null ? mApplication.getTopbarMainImageUrl() : null;
            // With no application loaded yet, the categorized catalog fragment is the default.
            if (mApplication == null || mApplication.getEnableCategories())
                menu.add(new MainMenu(CatalogShowFragment.class, R.string.title_catalog_shows_view, 0, R.string.app_name, R.drawable.ic_icon_shows, topbarImageUrl, null));
            else
                menu.add(new MainMenu(CatalogShowRecyclerFragment.class, R.string.title_catalog_shows_view, 0, R.string.app_name, R.drawable.ic_icon_shows, topbarImageUrl, null));

            menu.add(new MainMenu(MyShowsRecyclerFragment.class, R.string.title_catalog_my_shows_view, 0, 0, R.drawable.ic_icon_my, null, null));

            // The categories entry also requires at least one item category to exist.
            if (mApplication != null && !Utils.empty(mApplication.getCategoriesState()) && mApplication.getCategoriesState().equals("enabled") && ItemCategoryManager.get().countItemCategories() > 0)
                menu.add(new MainMenu(ItemCategoryMainFragment.class, R.string.title_category_view, 0, 0, R.drawable.ic_icon_episodes_list, null, new ItemCategoriesDescriptor()));

            // In catalog mode, the alerts entry uses PushShowListFragment and has no user object.
            if (SNSManager.pushesEnabled())
                menu.add(new MainMenu(PushShowListFragment.class, R.string.title_alerts_view, 0, 0, R.drawable.ic_icon_inbox, null, null));

            menu.add(new MainMenu(PlaylistListMainFragment.class, R.string.title_playlist_view, 0, 0, R.drawable.ic_icon_playlist, null, new PlaylistsDescriptor()));

            if (!LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1")) {
                if (mApplication != null && mApplication.getShareItems().size() > 0) {
                    menu.add(new MainMenu(ShowShareFragment.class, R.string.title_share_view, 0, 0, R.drawable.ic_icon_share, null, null));
                }
            }
            if (mApplication != null && mApplication.getContactItems().size() > 0)
                menu.add(new MainMenu(ShowContactFragment.class, R.string.title_contact_view, 0, 0, R.drawable.ic_icon_contact, null, null));

            // The alarm entry appears when any show returned by queryMyShows has audio.
            if (hasAudioPosts()) {
                menu.add(new MainMenu(AlarmFragment.class, R.string.title_alarm_view, R.string.title_alarm_superscript, 0, R.drawable.ic_alarm_clock, null, new AlarmDescriptor()));
            }

            // In catalog mode, the premium settings variant depends on ShowManager rather than on
            // an archive state.
            if (ShowManager.get().premiumInstalled())
                menu.add(new MainMenu(PremiumSettingsFragment.class, R.string.title_settings_view, 0, 0, R.drawable.ic_icon_settings, null, null));
            else
                menu.add(new MainMenu(SettingsFragment.class, R.string.title_settings_view, 0, 0, R.drawable.ic_icon_settings, null, null));
        }

        // Menu name, superscript, fragment class and image URL are compared, so a rebuilt list
        // that differs only in icon or user object keeps the old entries and returns false; the
        // backend service is started only when the entries change.
        menusChanged = !menusIdentical(mMainMenus, menu);
        // Only on a change is BackendService started and the list replaced; otherwise the old
        // entry objects are kept.
        if (menusChanged) {
            Context context = LibsynApp.getContext();
            Intent intent = new Intent(context, BackendService.class);
            LibsynApp.getContext().startService(intent);
            mMainMenus = menu;
        }
        return menusChanged;
    }

    /**
     * Scans the shows from queryMyShows and stops at the first one with audio; moving to position
     * -1 makes the first moveToNext land on the first row.
     */
    private boolean hasAudioPosts() {
        boolean yes = false;
        ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows(null);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Show show = cursor.getShow();
            if (show.hasAudio()) {
                yes = true;
                break;
            }
        }
        cursor.close();
        return yes;
    }

    /**
     * Only a size difference, a differing entry, or an old list that is null while the new one is
     * not gives false; for example, the first call has m1 null and so always counts as a change,
     * while two null lists compare as identical.
     */
    private boolean menusIdentical(ArrayList<MainMenu> m1, ArrayList<MainMenu> m2) {
        boolean menusIdentical = true;
        if (m1 != null && m2 != null) {
            if (m1.size() != m2.size())
                menusIdentical = false;
            else {
                for (int i = 0; i < m1.size(); i++) {
                    MainMenu me1 = m1.get(i);
                    MainMenu me2 = m2.get(i);
                    if (me1.getMenuName() != me2.getMenuName() || me1.getMenuSuperscript() != me2.getMenuSuperscript()
                            || me1.getMenuFragment() != me2.getMenuFragment() || !TextUtils.equals(me1.getImageUrl(), me2.getImageUrl())) {
                        menusIdentical = false;
                        break;
                    }
                }
            }
        }
        if (m1 == null && m2 != null)
            menusIdentical = false;

        return menusIdentical;
    }

    /**
     * Counts the entries in the current list; initializeMenus must have run first.
     */
    public int getNumberMenus() {
        return mMainMenus.size();
    }

    /**
     * A position past the end, or a null list, falls back to 0. Each fragment class must declare a
     * public static newInstance(Class, int). Any failure, such as a missing method or an empty or
     * null list, is logged and yields null.
     */
    public Fragment getFragmentForPosition(int position) {
        Fragment f = null;
        try {
            if (mMainMenus == null)
                position = 0;
            else if (position >= mMainMenus.size())
                position = 0;

            MainMenu mi = mMainMenus.get(position);

            Method m = mi.getMenuFragment().getMethod("newInstance", Class.class, int.class);
            // The null target calls the static factory, passing the entry's fragment class and the
            // position it was resolved to.
            f = (Fragment) m.invoke(null, mi.getMenuFragment(), position);

            Parcelable p = mi.getUserObject();
            if (p != null) {
                // The user object is added to whatever arguments newInstance already set, so those
                // keys are kept.
                Bundle args = f.getArguments();
                if (args == null)
                    args = new Bundle();

                args.putParcelable(FRAGMENT_USER_OBJECT, mi.getUserObject());
                f.setArguments(args);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            f = null;
        }
        return f;
    }

    /**
     * Returns the page title, falling back to the menu name, or an empty string for a null list or
     * an index past the end.
     */
    public CharSequence getTitleForPosition(int number) {
        String title;
        if (mMainMenus == null)
            title = "";
        else if (number >= mMainMenus.size())
            title = "";
        else {
            MainMenu mi = mMainMenus.get(number);
            title = LibsynApp.getContext().getResources().getString(mi.getTitleName());
        }
        return title;
    }

    public CharSequence getSuperscriptForPosition(int number) {
        String superscript;
        if (mMainMenus == null)
            superscript = "";
        else if (number >= mMainMenus.size())
            superscript = "";
        else {
            MainMenu mi = mMainMenus.get(number);
            // A superscript id of 0 means none and gives an empty string; only the alarm entries
            // set one.
            superscript = mi.getMenuSuperscript() == 0 ? "" : LibsynApp.getContext().getResources().getString(mi.getMenuSuperscript());
        }
        return superscript;
    }

    /**
     * Unlike getTitleForPosition, this always uses the menu name, which is the label shown in the
     * menu itself.
     */
    public CharSequence getMenuTitleForPosition(int number) {
        String title;
        if (mMainMenus == null)
            title = "";
        else if (number >= mMainMenus.size())
            title = "";
        else {
            MainMenu item = mMainMenus.get(number);
            title = LibsynApp.getContext().getResources().getString(item.getMenuName());
        }
        return title;
    }

    /**
     * Returns 0 when the list is null or the index is past the end.
     */
    public int getImageResourceForPosition(int number) {
        int icon = 0;
        if (mMainMenus != null && number < mMainMenus.size()) {
            MainMenu item = mMainMenus.get(number);
            icon = item.getImageResource();
        }
        return icon;
    }

    /**
     * Gives an empty string when out of range, but null for entries built without an image URL, so
     * callers must handle both.
     */
    public String getMenuImageForPosition(int number) {
        String image;

        if (mMainMenus == null)
            image = "";
        else if (number >= mMainMenus.size())
            image = "";
        else {
            MainMenu item = mMainMenus.get(number);
            image = item.getImageUrl();
        }
        return image;
    }

    /**
     * Implemented by menu user objects so that getPageForDescriptor can find the position of their
     * page.
     */
    public interface pageDescriptorCallback {
        boolean isPageForDescriptor(Object pageDescriptor);
    }
}
