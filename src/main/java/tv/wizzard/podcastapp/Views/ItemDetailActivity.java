/*
 * Opens the detail screen of one list element. The Long element id extra, or 0 when it is absent,
 * builds an ItemDetailFragment. A list descriptor extra, when present, is copied into that
 * fragment's arguments so the fragment receives it.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.os.Bundle;

public class ItemDetailActivity extends SingleFragmentActivity {
  @Override
  protected Fragment createFragment() {
    long fragmentElemId = 0;
    if (getIntent().hasExtra("tv.wizzard.podcastapp.list_element_id")) {
      fragmentElemId = (Long) getIntent().getSerializableExtra("tv.wizzard.podcastapp.list_element_id");
    }

    ItemDetailFragment newFragment = ItemDetailFragment.newInstance(fragmentElemId);
    // The arguments are fetched, extended and set back before the fragment is added, which is the
    // point where setArguments is still allowed.
    if (newFragment != null && getIntent().hasExtra("tv.wizzard.podcastapp.list_descriptor")) {
      Bundle existingBundle = newFragment.getArguments();
      existingBundle.putParcelable("tv.wizzard.podcastapp.list_descriptor", getIntent().getParcelableExtra("tv.wizzard.podcastapp.list_descriptor"));
      newFragment.setArguments(existingBundle);
    }
    return newFragment;
  }
}
