package tv.wizzard.podcastapp.CatalogViews;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;

// SKELETON: real behaviour to be written.
public class CatalogShowDetailFragment extends LibsynFragment {
    public static CatalogShowDetailFragment newInstance(long destId) {
        return new CatalogShowDetailFragment();
    }
}
