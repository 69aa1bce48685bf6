package tv.wizzard.podcastapp.CatalogViews;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.CatalogData.CatalogCategory;

/**
 * The catalog's shows from the backend, all of them or those of one category (argument
 * ARG_CATEGORY_ID, 0 for all), a page at a time; the next page is asked for when the last show
 * scrolls into view.
 */
public class CatalogShowRecyclerFragment extends ShowsRecyclerFragment {
    public static final String ARG_CATEGORY_ID = "tv.wizzard.podcastapp.catalog_category_id";

    private static final int SHOWS_PAGE_SIZE = 15;

    /**
     * Where the page asked for last starts; a page shorter than SHOWS_PAGE_SIZE means no more.
     */
    private int mPageStart;
    private boolean mAllLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long categoryId = getArguments().getLong(ARG_CATEGORY_ID, 0);
        mCatalogCategory = new CatalogCategory(categoryId, null, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // mLayoutManager is read here, as the grid/list toggle replaces it
                int count = mCatalogCategory.getShowCount();
                if (!mLoading && !mAllLoaded && mLayoutManager.findLastVisibleItemPosition() >= count - 1) {
                    fetchPage(count);
                }
            }
        });
        return rootView;
    }

    /**
     * Shows another category from the first page on, keeping the search term and the layout.
     */
    public void setCategoryId(long categoryId) {
        if (categoryId != mCatalogCategory.getCategoryId()) {
            mCatalogCategory = new CatalogCategory(categoryId, null, this);
            requestShowsForCategory();
        }
    }

    @Override
    protected void requestShowsForCategory() {
        mAllLoaded = false;
        fetchPage(0);
    }

    private void fetchPage(int start) {
        mLoading = true;
        mPageStart = start;
        mLoadingView.setVisibility(View.VISIBLE);
        mCatalogCategory.fetchShows(mSearchTerm, start, SHOWS_PAGE_SIZE);
        // A first page empties the list at once
        if (start == 0) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void categoriesUpdated() {
        mLoading = false;
        mAllLoaded = mCatalogCategory.getShowCount() < mPageStart + SHOWS_PAGE_SIZE;
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
