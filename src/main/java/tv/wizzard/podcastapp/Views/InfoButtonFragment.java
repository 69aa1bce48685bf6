package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;

// SKELETON: real behaviour to be written.
public abstract class InfoButtonFragment extends LibsynFragment {
    protected Item mItem;

    protected abstract int getLayoutResId();

    public static Fragment newInstance(Class<?> fragmentClass, long itemId) {
        return null;
    }
}
