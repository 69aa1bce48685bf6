/*
 * Shows an item's notes: the parent class builds the view, then the HTML body of mItem is loaded
 * into the WebTextView found inside it.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.WebTextView;

public class NotesFragment extends InfoButtonFragment {
    private WebTextView mDescription;

    protected int getLayoutResId() {
        return R.layout.fragment_notes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The lookup gives null when the inflated layout has no itemDescription view, so the text
        // is set only when that view is found.
        mDescription = (WebTextView) rootView.findViewById(R.id.itemDescription);
        if (mDescription != null) {
            mDescription.setHTMLText(mItem.getBodyDirty());
        }

        return rootView;
    }
}
