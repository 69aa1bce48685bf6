/*
 * Base for floating info screens. createFragment reads an optional Long item id extra, defaulting
 * to 0, and passes it to the subclass's createInfoFragment. When the activity is finishing,
 * onPause replaces the exit transition with a fast fade-out.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

import tv.wizzard.podcastapp.R;

public abstract class InfoButtonActivity extends FloatingSingleFragmentActivity {
  @Override
  protected Fragment createFragment() {
    long fragmentItemId = 0;
    if (getIntent().hasExtra("tv.wizzard.podcastapp.info_item_id")) {
      fragmentItemId = (Long) getIntent().getSerializableExtra("tv.wizzard.podcastapp.info_item_id");
    }

    return createInfoFragment(fragmentItemId);
  }

  abstract Fragment createInfoFragment(long itemId);

  @Override
  protected void onPause() {
    super.onPause();
    if (isFinishing()) {
      overridePendingTransition(0, R.anim.fastfadeout);
    }
  }
}
