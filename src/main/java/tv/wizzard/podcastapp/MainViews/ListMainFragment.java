package tv.wizzard.podcastapp.MainViews;

import android.content.Loader;
import android.database.Cursor;
import android.widget.ListView;

import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.R;

// SKELETON: real behaviour to be written.
public abstract class ListMainFragment extends MainFragment {
    protected LibsynListDescriptor mListDescriptor;
    protected ListView mElemList;

    abstract Loader<Cursor> getCursorLoader();

    abstract LibsynCursorAdapter getCursorAdapter(Cursor cursor);

    public void reloadList() {
    }

    public void onShowUpdated(Show show) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void setSecondaryViews() {
    }

    public interface OnActionToggledListener {
        void onActionRefresh();

        void onActionEditMode(boolean editMode);
    }
}
