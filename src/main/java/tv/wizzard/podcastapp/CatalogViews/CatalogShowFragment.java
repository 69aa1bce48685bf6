package tv.wizzard.podcastapp.CatalogViews;

import tv.wizzard.podcastapp.MainViews.MainFragment;

// SKELETON: real behaviour to be written.
public class CatalogShowFragment extends MainFragment {
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void setSecondaryViews() {
    }
}
