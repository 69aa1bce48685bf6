package tv.wizzard.podcastapp.MainViews;

import android.content.Loader;
import android.database.Cursor;

import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;

// SKELETON: real behaviour to be written.
public class ItemListMainFragment extends ListMainFragment {
    @Override
    Loader<Cursor> getCursorLoader() {
        return null;
    }

    @Override
    LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        return null;
    }
}
