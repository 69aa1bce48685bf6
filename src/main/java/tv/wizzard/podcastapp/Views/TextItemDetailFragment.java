/*
 * Shows a text item's detail using the shared item detail screen, choosing the layout by host
 * activity. Opening it counts as consuming the item: the item is marked played and saved as soon
 * as the view is created. The play button is hidden.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.LibsynPlayButton;

/*
 * A fragment representing the detail for a single text item.
 * It uses a different layout when contained in a {@link CatalogMainActivity}.
 */
public class TextItemDetailFragment extends ItemDetailFragment {
    private static final String TAG = "TextItemDetailFragment";

    @Override
    protected int getLayoutResId() {
        Activity activity = getActivity();

        // Inside CatalogMainActivity the audio detail layout is used; any other host gets the
        // single-fragment variant.
        if (activity instanceof CatalogMainActivity) {
            return R.layout.fragment_audio_item_detail;

        } else {
            return R.layout.fragment_audio_item_detail_singlefrag;
        }
    }

    @Override
    protected String getFragmentTitleText() {
        return "Text";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Hosts that implement setMaximizeImage receive mImageView after super.onCreateView has
        // run.
        if (getActivity() instanceof LibsynFragment.setMaximizeImage) {
            ((LibsynFragment.setMaximizeImage) getActivity()).onSetMaximizeImage(mImageView);
        }

        /*
        mark the text item as played
         */
        mItem.setPlayed(true);
        // mItem is used without a null check, so it must be set by this point. This runs on every
        // view creation, so each recreation saves the item again.
        ItemManager.get().updateItem(mItem);

        LibsynPlayButton playButton = (LibsynPlayButton) rootView.findViewById(R.id.playImageButton);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    protected void updateStaticWidgets() {
        super.updateStaticWidgets();

    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();

    }
}
