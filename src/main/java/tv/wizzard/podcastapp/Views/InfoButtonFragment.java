package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;

/**
 * Base of the popups an episode's info buttons open (notes, bonus): loads the item named by the
 * info_item_id argument and inflates the subclass's layout.
 */
public abstract class InfoButtonFragment extends LibsynFragment {
    private static final String ARG_ITEM_ID = "tv.wizzard.podcastapp.info_item_id";

    protected Item mItem;

    protected abstract int getLayoutResId();

    /**
     * Builds the given InfoButtonFragment subclass for the item; null if it cannot be made.
     */
    public static Fragment newInstance(Class<?> fragmentClass, long itemId) {
        Bundle args = new Bundle();
        args.putLong(ARG_ITEM_ID, itemId);

        Fragment fragment;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            return null;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItem = ItemManager.get().getItem(getArguments().getLong(ARG_ITEM_ID, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }
}
