package tv.wizzard.podcastapp.CatalogViews;

// SKELETON: real behaviour to be written.
public class CatalogShowRecyclerFragment extends ShowsRecyclerFragment {
    @Override
    protected void requestShowsForCategory() {
    }

    @Override
    public void categoriesUpdated() {
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void setSecondaryViews() {
    }
}
