/*
 * Hosts the fullscreen bonus video fragment for the item id in the intent extra; a missing extra
 * gives id 0, which yields no fragment.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class BonusVideoFullscreenActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment() {
        long itemId = 0;
        if (getIntent().hasExtra("tv.wizzard.podcastapp.list_element_id"))
            itemId = (long) getIntent().getSerializableExtra("tv.wizzard.podcastapp.list_element_id");
        return BonusVideoFullscreenFragment.newInstance(itemId);
    }
}
