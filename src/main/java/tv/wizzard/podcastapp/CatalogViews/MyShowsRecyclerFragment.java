package tv.wizzard.podcastapp.CatalogViews;

import android.os.Bundle;

import tv.wizzard.podcastapp.CatalogData.CatalogCategory;

/**
 * The shows the user follows, from the local database; reloaded when a show is followed or
 * unfollowed (RELOAD_CATALOG_SHOWS).
 */
public class MyShowsRecyclerFragment extends ShowsRecyclerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mCatalogCategory = new CatalogCategory(0, null, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void requestShowsForCategory() {
        mCatalogCategory.loadMyShows(mSearchTerm);
    }

    @Override
    public void categoriesUpdated() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
