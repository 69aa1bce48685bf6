/*
 * Supplies the info-button activity with a NotesFragment for the associated item.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class NotesActivity extends InfoButtonActivity {
    @Override
    Fragment createInfoFragment(long associatedItem) {
        return InfoButtonFragment.newInstance(NotesFragment.class, associatedItem);
    }
}
