/*
 * Shared base for catalog screens that show a category's shows in a RecyclerView, with a search
 * bar, a cancel button and an optional add-RSS button. Subclasses supply requestShowsForCategory
 * and the mCatalogCategory the adapter reads from. The base calls requestShowsForCategory when the
 * view is created, on each search submit and on a reload broadcast. Two receivers registered in
 * onCreate and removed in onDestroy listen for catalog reload and database-update broadcasts; a
 * reload that arrives while the fragment is hidden is held in mShowRefreshNeeded until
 * onHiddenChanged shows it again. An options-menu toggle switches between a multi-column grid with
 * spacing and a one-column list of verbose rows.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import tv.wizzard.podcastapp.CatalogData.CatalogCategory;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.Managers.ExternalShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.CatalogShowWidget;

/**
 * Concrete subclasses must implement requestShowsForCategory and set mCatalogCategory before rows
 * are bound, since the adapter reads the count and each show from it.
 */
public abstract class ShowsRecyclerFragment extends MainFragment implements CatalogCategory.CatalogCategoryCallback, SearchView.OnQueryTextListener {
    private static final String TAG = "CatalogShowRecycler";
    private SearchView mCategoriesSearchView;
    private TextView mCategoriesSearchText;
    private Button mCancelButton;
    private ImageButton mAddRssButton;
    /**
     * Null before any search and an empty string after a cleared one; the cancel button shows only
     * when it is non-empty.
     */
    protected String mSearchTerm;
    /**
     * Set by a reload broadcast received while hidden, and cleared once onHiddenChanged has
     * refreshed.
     */
    private boolean mShowRefreshNeeded;
    /**
     * True gives the multi-column grid with spacing and compact cells; false gives one column of
     * verbose rows.
     */
    private boolean mIsGrid = true;
    protected boolean mLoading = false;

    protected RecyclerView mRecyclerView;
    protected GridLayoutManager mLayoutManager;
    protected LinearLayout mLoadingView;
    protected CatalogCategory mCatalogCategory;
    /**
     * Grid columns: 3 on phones and 5 when the isTablet resource is true.
     */
    private static final int PHONE_COLUMNS = 3;
    private static final int TABLET_COLUMNS = 5;
    private ItemOffsetDecoration mItemDecoration;

    private static final int ADDITIONAL_LOAD_ITEMS = 60;

    private BroadcastReceiver mOnReloadCatalogShows = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defer the refresh until the fragment becomes visible again
            if (mVisible) {
                checkRefreshShows();
            } else {
                mShowRefreshNeeded = true;
            }
        }
    };

    /**
     * On a database-update broadcast, passes the destId extra, or -1 when it is absent, to
     * ExternalShowManager.checkLaunchCustomRssShow along with this fragment.
     */
    private BroadcastReceiver mOnDbUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            long destId = intent.getLongExtra("destId", -1);

            ExternalShowManager.checkLaunchCustomRssShow(ShowsRecyclerFragment.this, destId);

        }
    };


    /**
     * Drops search focus, asks the subclass to reload the shows, and syncs the cancel button with
     * the current term.
     */
    private void checkRefreshShows() {
        mCategoriesSearchView.clearFocus();
        requestShowsForCategory();
        updateSearchCancelVisibility();
    }

    @Override
    protected void setSecondaryViews() {
        // This screen opens no secondary fragment or activity.
        secondaryFragmentClass = null;
        secondaryActivityClass = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.catalog_show_recycler_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.shows_recycler);
        if (getResources().getBoolean(R.bool.isTablet)) {
            mLayoutManager = new GridLayoutManager(getActivity(), TABLET_COLUMNS);
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), PHONE_COLUMNS);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLoadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);
        mCategoriesSearchView = (SearchView) rootView.findViewById(R.id.categories_search_bar);
        mCategoriesSearchView.setOnQueryTextListener(this);
        mCategoriesSearchText = (TextView) rootView.findViewById(R.id.categories_search_text);
        mCancelButton = (Button) rootView.findViewById(R.id.categories_search_cancel);
        mAddRssButton = (ImageButton) rootView.findViewById(R.id.rss_add);
        // Acts only when a term is set: it clears the query box without submitting, then calls
        // onQueryTextSubmit with an empty string so the usual reset path runs.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mSearchTerm != null) && (mSearchTerm.length() > 0)) {
                    mCategoriesSearchView.setQuery("", false);
                    onQueryTextSubmit("");
                }
            }
        });
        // The add-RSS button works only when the app_catalog_id string resource equals "1";
        // otherwise it is removed from the layout.
        if (LibsynApp.getContext().getResources().getString(R.string.app_catalog_id).equals("1")) {
            mAddRssButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExternalShowManager.promptAddCustomRssShow(ShowsRecyclerFragment.this);
                }
            });

        } else {
            mAddRssButton.setVisibility(View.GONE);
        }
        // Built once and kept in a field so the grid toggle can remove and re-add the same
        // instance.
        mItemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setAdapter(new CatalogShowsAdapter());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Initial load. setHasOptionsMenu makes the system call onCreateOptionsMenu, and the
        // cancel button starts hidden because mSearchTerm is still null.
        requestShowsForCategory();
        setHasOptionsMenu(true);
        updateSearchCancelVisibility();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the refresh a hidden-time broadcast put off, then clears the flag so it runs once.
        if (!hidden && mShowRefreshNeeded) {
            checkRefreshShows();
            mShowRefreshNeeded = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recycler_grid_list, menu);
        MenuItem menuItem = menu.findItem(R.id.recycler_grid_list);
        final ToggleButton button = (ToggleButton) menuItem.getActionView().findViewById(R.id.recycler_toggle_grid);
        // A checked toggle means list mode, so it is set to the inverse of mIsGrid and keeps the
        // current mode when the menu is rebuilt.
        button.setChecked(!mIsGrid);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Grid mode restores the device column count and the spacing; list mode uses one
                // column and drops the spacing.
                mIsGrid = !isChecked;
                if (mIsGrid) {
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        mLayoutManager = new GridLayoutManager(getActivity(), TABLET_COLUMNS);
                    } else {
                        mLayoutManager = new GridLayoutManager(getActivity(), PHONE_COLUMNS);
                    }
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.addItemDecoration(mItemDecoration);
                } else {
                    mLayoutManager = new GridLayoutManager(getActivity(), 1);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.removeItemDecoration(mItemDecoration);
                }
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mCategoriesSearchView.clearFocus();
        // Example: submitting news shows the heading Results for news:, while an empty submit
        // hides the heading and stores "" rather than null.
        if (query.length() > 0) {
            mCategoriesSearchText.setText("Results for " + query + ":");
            mCategoriesSearchText.setVisibility(View.VISIBLE);
            mSearchTerm = query;
        } else {
            mCategoriesSearchText.setText("");
            mCategoriesSearchText.setVisibility(View.GONE);
            mSearchTerm = "";
        }
        requestShowsForCategory();
        updateSearchCancelVisibility();
        // Returning true tells the SearchView the submit was handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered on the application context with the app's PRIVATE
        // permission, so only senders holding that permission reach them.
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.RELOAD_CATALOG_SHOWS");
        LibsynApp.getContext().registerReceiver(mOnReloadCatalogShows, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
        filter = new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        LibsynApp.getContext().registerReceiver(mOnDbUpdateCompleteNotification, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers live on the application context, so they keep receiving after the
        // fragment is destroyed unless they are unregistered here.
        LibsynApp.getContext().unregisterReceiver(mOnReloadCatalogShows);
        LibsynApp.getContext().unregisterReceiver(mOnDbUpdateCompleteNotification);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit calls requestShowsForCategory.
        return true;
    }

    private void updateSearchCancelVisibility() {
        // The null check covers calls made before onCreateView has found the button.
        if (mCancelButton != null) {
            if ((mSearchTerm != null) && (mSearchTerm.length() > 0)) {
                mCancelButton.setVisibility(View.VISIBLE);
            } else {
                mCancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds no data of its own; each count and each bind reads mCatalogCategory directly.
     */
    private class CatalogShowsAdapter extends RecyclerView.Adapter<CatalogShowsAdapter.ViewHolder> {


        public CatalogShowsAdapter() {

        }

        // Create new views (invoked by the layout manager)
        @Override
        public CatalogShowsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
            // create a new view
            CatalogShowWidget itemLayoutView = new CatalogShowWidget(parent.getContext());
            itemLayoutView.doInflate();


            // create ViewHolder

            return new ViewHolder(itemLayoutView);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // The verbose flag is reapplied on every bind because holders are reused after the
            // grid toggle changes mode.
            Show show = mCatalogCategory.getShowAtPosition(position);

            viewHolder.mItemLayoutView.setShow(show);
            if (mIsGrid) {
                viewHolder.mItemLayoutView.setVerbose(false);
            } else {
                viewHolder.mItemLayoutView.setVerbose(true);
            }

        }

        // Return the number of shows in the category (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mCatalogCategory.getShowCount();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CatalogShowWidget mItemLayoutView;

            public ViewHolder(CatalogShowWidget itemLayoutView) {
                super(itemLayoutView);
                mItemLayoutView = itemLayoutView;
            }


        }
    }

    /**
     * Loads the shows for this screen's category into mCatalogCategory; the search term and
     * refresh calls rely on it.
     */
    protected abstract void requestShowsForCategory();

    /**
     * Pads every item equally on all four sides. Example: an offset of 8px leaves 16px between
     * neighbouring cells and 8px at the outer edges.
     */
    private static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(
                @NonNull Context context,
                @DimenRes int itemOffsetId) {
            // Turns the dimension resource into whole pixels before it is stored.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(
                Rect outRect,
                View view,
                RecyclerView parent,
                RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces whatever the superclass call wrote into outRect.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

}
