/*
 * Hosts three swipeable lists (episodes, favorites, downloads) in a ViewPager with sliding tabs,
 * and forwards show updates, hidden-state changes, page changes and screenshot requests to
 * whichever child list fragments the adapter currently has registered. On creation it keeps a
 * restore descriptor from its arguments; the adapter copies that descriptor's sort, search, scope
 * and selected item into the page whose index matches the descriptor's last selected list type.
 * The page index is also saved to a preference in onPause and read back when the view is built
 * fresh. mListTitles is filled only when the adapter is built in onCreateView, so the forwarding
 * methods that can run earlier check it for null first.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ListPagerDescriptor;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.SlidingTab.SlidingTabLayout;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Views.ItemListFragment;
import tv.wizzard.podcastapp.Widgets.SmartFragmentStatePagerAdapter;

/**
 * Fragment for the Episode List or Downloads lists on the phone (swipe left and right)
 */
public class ListMainPagerFragment extends MainFragment implements CatalogMainActivity.showUpdatedCallback, CatalogMainActivity.screenShot {

    private static final String TAG = "ListMainPagerFragment";
    private ViewPager mPager;
    private ArrayList<String> mListTitles = null;
    private ListPagerAdapter mAdapter = null;
    private Show mShow = null;
    // Temporary storage for reset of list.
    private ListPagerDescriptor mRestoreListPagerDescriptor;

    /**
     * Interface that all fragments in the pager, must implement to receive updates on page changes.
     */
    public static interface pageTurned {
        void onPagerPageChanged();
    }

    @Override
    public void doScreenshot() {
        // Find current fragment and take screenshot
        for (int i = 0; i < mListTitles.size(); i++) {
            // Getting an unregistered page yields null here, and instanceof rejects null, so only
            // a live, visible page that supports screenshots is used; the loop stops at the first
            // one.
            Fragment frag = mAdapter.getRegisteredFragment(i);
            if (frag instanceof CatalogMainActivity.screenShot && frag.isVisible()) {
                ((CatalogMainActivity.screenShot) frag).doScreenshot();
                break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pager_list;
    }

    @Override
    protected void setSecondaryViews() {

        secondaryFragmentClass = ItemDetailFragment.class;
        secondaryActivityClass = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If reading the arguments throws (for example when no arguments bundle was set), an
            // empty descriptor is used; if the key is simply absent, the descriptor stays null and
            // nothing is restored.
            mRestoreListPagerDescriptor = getArguments().getParcelable("tv.wizzard.podcastapp.fragment_user_object");
        } catch (Exception ex) {
            mRestoreListPagerDescriptor = new ListPagerDescriptor();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        // Building the adapter also fills mListTitles, so getCount and the listeners below depend
        // on it being created here.
        mAdapter = new ListPagerAdapter(getChildFragmentManager());

        mPager.setAdapter(mAdapter);

        // On recreation the saved instance state restores the pager, so the stored preference is
        // applied only on a fresh start.
        if (savedInstanceState == null) {
            mPager.setCurrentItem(Utils.readIntPreference("libsynLastItem"));
        }

        SlidingTabLayout tabs = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        tabs.setViewPager(mPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Need to notify all visible fragments, this could probably use some performance tuning,
                // but it gets the job done (you can test this out by swiping around between lists).
                for (int i = 0; i < mListTitles.size(); i++) {
                    // Every live page is notified, not just the selected one, because neighbouring
                    // pages stay alive in the pager.
                    Fragment frag = mAdapter.getRegisteredFragment(i);
                    if (frag != null) {
                        if (frag instanceof pageTurned) {
                            // Both branches notify the page; the match only decides when to drop
                            // the restore descriptor, so it is used for at most one page-change
                            // pass.
                            if (mRestoreListPagerDescriptor != null &&
                                    mRestoreListPagerDescriptor.getLastSelectedListType() == i) {
                                ((pageTurned) frag).onPagerPageChanged();
                                mRestoreListPagerDescriptor = null;
                            } else {
                                ((pageTurned) frag).onPagerPageChanged();
                            }
                        }
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The inherited extras bundle is rebuilt on every view creation with list element id 0.
        extrasBundle = new Bundle();
        extrasBundle.putSerializable("tv.wizzard.podcastapp.list_element_id", 0L);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.saveIntPreference(mPager.getCurrentItem(), "libsynLastItem");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Jump to the list that should be restored; the restore descriptor
        // is cleared once that page has been selected.
        if (mRestoreListPagerDescriptor != null) {

            // A list type of -1 leaves the pager on whatever page it already shows.
            int listType = mRestoreListPagerDescriptor.getLastSelectedListType();
            if (listType != -1) {
                mPager.setCurrentItem(listType);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Let all of our children know
        if (mListTitles != null) {
            for (int i = 0; i < mListTitles.size(); i++) {
                // The pager's children are not told about this fragment's hide or show, so it is
                // passed on to each page that exists.
                Fragment frag = mAdapter.getRegisteredFragment(i);
                if (frag != null) {
                    frag.onHiddenChanged(hidden);
                }
            }
        }
    }

    @Override
    public void onShowUpdated(Show show) {
        // Stored so pages the adapter creates later also receive the show, since the loop below
        // only reaches pages that already exist.
        mShow = show;
        if (mListTitles != null) {
            // Let all of our children know
            for (int i = 0; i < mListTitles.size(); i++) {
                Fragment frag = mAdapter.getRegisteredFragment(i);
                if (frag instanceof CatalogMainActivity.showUpdatedCallback) {
                    ((CatalogMainActivity.showUpdatedCallback) frag).onShowUpdated(show);
                }
            }
        }
    }

    public class ListPagerAdapter extends SmartFragmentStatePagerAdapter {


        public ListPagerAdapter(FragmentManager fm) {
            super(fm);

            // Title order fixes the page indexes: 0 episodes, 1 favorites, 2 downloads, which
            // getItem and the restore list types rely on.
            mListTitles = new ArrayList<String>();
            mListTitles.add(getResources().getString(R.string.title_episodes_view));
            mListTitles.add(getResources().getString(R.string.title_favorites_view));
            mListTitles.add(getResources().getString(R.string.title_downloads_view));
        }

        @Override
        public int getCount() {
            return mListTitles.size();
        }

        /**
         * Create `ListDescriptor` object, a small container to keep track of the
         * states for the different lists this pager fragment supports.
         *
         * @param listType type of list to init `ListDescriptor`
         */
        private ListDescriptor createRestoreListDescriptor(int listType) {

            /*
             * Make sure to set the correctly selected id here (e.g. the
             * last selected item)
             */
            ListDescriptor ret = new ListDescriptor(listType);
            // Example: if the descriptor's last selected list type is 2, only the downloads page
            // gets its sort order, search text, scope text and last selected item; pages 0 and 1
            // start from a plain descriptor for their type.
            if (mRestoreListPagerDescriptor != null &&
                    listType == mRestoreListPagerDescriptor.getLastSelectedListType()) {
                ListDescriptor listDescriptor = mRestoreListPagerDescriptor.getListDescriptor();
                ret.setAscending(listDescriptor.isAscending());
                ret.setSearchText(listDescriptor.getSearchText());
                ret.setScopeText(listDescriptor.getScopeText());
                ret.setLastSelectedLibsynId(listDescriptor.getLastSelectedLibsynId());
            }
            return ret;
        }

        @Override
        public Fragment getItem(int position) {

            ItemListFragment frag = null;
            // Any position other than 0 to 2 returns null, which getCount prevents by reporting
            // three pages; the boolean passed to newInstance is false only for episodes.
            switch (position) {
                case 0:
                    // EPISODES
                    frag = ItemListFragment.newInstance(createRestoreListDescriptor(LibsynListDescriptor.TYPE_EPISODES), false);
                    if (mShow != null) {
                        frag.onShowUpdated(mShow);
                    }
                    break;
                case 1:
                    // FAVORITES
                    frag = ItemListFragment.newInstance(createRestoreListDescriptor(LibsynListDescriptor.TYPE_FAVORITES), true);
                    if (mShow != null) {
                        frag.onShowUpdated(mShow);
                    }
                    break;
                case 2:
                    // DOWNLOADS
                    frag = ItemListFragment.newInstance(createRestoreListDescriptor(LibsynListDescriptor.TYPE_DOWNLOADS), true);
                    if (mShow != null) {
                        frag.onShowUpdated(mShow);
                    }
                    break;
            }

            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mListTitles.get(position);
        }
    }
}
