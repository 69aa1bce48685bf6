/*
 * A loader queries the episodes of one show, or calls queryItems with null when the id is not
 * positive, and a CursorAdapter binds each row's title and checkbox. Row clicks record in
 * mToggledList whether each checkbox now differs from the item's stored played flag. Because that
 * map outlives cursor reloads and view recycling, rebinding shows the pending choices. Saving
 * walks the cursor, flips and writes only the items marked true, then finishes the activity.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;

/* This fragment lists episodes with checkboxes so each one can be marked as played or unplayed;
 * the changes are written when the save action is chosen.
 */

public class MarkIndividualFragment extends LibsynFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView mMarkListView;
    /**
     * Maps item id to whether its checkbox currently differs from the stored played flag. Entries
     * that were toggled back stay in the map as false and are ignored both when binding and when
     * saving.
     */
    private HashMap<Long, Boolean> mToggledList = new HashMap<>();
    /**
     * A show id; a positive value limits the list to that show's episodes and sets the title from
     * the show.
     */
    private long mDestId;
    private ItemCursorAdapter mAdapter;

    public static Fragment newInstance(long destId) {
        Bundle args = new Bundle();
        args.putLong(MarkIndividualActivity.DEST_ID, destId);
        MarkIndividualFragment fragment = new MarkIndividualFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.listview_main, container, false);

        mDestId = getArguments().getLong(MarkIndividualActivity.DEST_ID);
        if (mDestId > 0 ) {
            Show show = ShowManager.get().getShow(mDestId);
            getActivity().setTitle("Mark Individual: " + show.getTitle());
        }

        mMarkListView = (ListView) v.findViewById(R.id.mainListView);
        mMarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.selectItem);
                Item item = (Item) checkBox.getTag();
                checkBox.setChecked(!checkBox.isChecked());
                if (item.isPlayed() != checkBox.isChecked()) {
                    mToggledList.put(item.getItemId(), Boolean.valueOf(true));
                } else {
                    mToggledList.put(item.getItemId(), Boolean.valueOf(false));
                }
            }
        });

        // Started after mDestId is read, because onCreateLoader passes mDestId into the query.
        getLoaderManager().initLoader(0, null, this);
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                // Only items marked true are written. A played item becomes unplayed with its
                // last-played position reset to 0; an unplayed item becomes played with its
                // last-played position set to its duration, so it reads as finished.
                ItemDatabase.ItemCursor cursor = (ItemDatabase.ItemCursor) mAdapter.getCursor();
                if ((cursor != null) && (cursor.moveToFirst())) {
                    do {
                        Item episode = cursor.getItem();
                        if (mToggledList.containsKey(episode.getItemId()) && mToggledList.get(episode.getItemId())) {
                            episode.setPlayed(!episode.isPlayed());
                            if (episode.isPlayed()) {
                                episode.setLastPlayed(episode.getDuration());
                            } else {
                                episode.setLastPlayed(0);
                            }
                            ItemManager.get().updateItem(episode);

                        }
                    } while (cursor.moveToNext());
                }
                // The activity closes after saving even if nothing was toggled.
                getActivity().finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ItemListCursorLoader(getActivity(), MarkIndividualFragment.this, mDestId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The first result creates the adapter. Later results go through changeCursor, which also
        // closes the previous cursor.
        if (mAdapter == null) {
            mAdapter = new ItemCursorAdapter((ItemDatabase.ItemCursor) data);
            mMarkListView.setAdapter(mAdapter);
        } else {
            mAdapter.refill(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter so the list stops reading a cursor the loader is about to release.
        mMarkListView.setAdapter(null);
    }

    /**
     * Non-static so that bindView can read the fragment's mToggledList.
     */
    private class ItemCursorAdapter extends CursorAdapter {
        private ItemDatabase.ItemCursor mItemCursor;

        public ItemCursorAdapter(ItemDatabase.ItemCursor cursor) {
            super(getActivity(), cursor, 0);
            mItemCursor = cursor;
        }

        public void refill(Cursor cursor) {
            super.changeCursor(cursor);
            // Keeps the typed reference pointing at the same cursor the base class now holds,
            // which bindView relies on.
            mItemCursor = (ItemDatabase.ItemCursor)cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.list_select_row_layout, parent, false);
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // mItemCursor is the same object as the cursor argument, and CursorAdapter has already
            // moved it to this row before calling bindView.
            Item item = mItemCursor.getItem();

            TextView titleTextView = (TextView)view.findViewById(R.id.selectTitle);
            titleTextView.setText(item.getTitle());

            Long itemId = item.getItemId();

            CheckBox isPlayed = (CheckBox)view.findViewById(R.id.selectItem);
            // The tag carries the row's Item to the click listener, which needs its id and stored
            // played flag.
            isPlayed.setTag(item);
            // The checkbox shows the stored played state, inverted when a pending toggle is
            // recorded, so recycled rows keep the user's choices.
            if (mToggledList.containsKey(itemId) && mToggledList.get(itemId)) {
                isPlayed.setChecked(!item.isPlayed());
            } else {
                isPlayed.setChecked(item.isPlayed());
            }
        }
    }

    private static class ItemListCursorLoader extends SQLiteCursorLoader {
        private long mDestId;
        private MarkIndividualFragment mFragment;

        public ItemListCursorLoader(Context context, MarkIndividualFragment fragment, long destId) {
            super(context);
            mFragment = fragment;
            mDestId = destId;
        }

        @Override
        protected Cursor loadCursor() {
            ItemDatabase.ItemCursor cursor;
            // A positive show id queries that show's episode list; otherwise queryItems receives a
            // null descriptor.
            if (mDestId > 0) {
                ListDescriptor listdesc = new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, mDestId);
                cursor = ItemManager.get().queryItems(listdesc);
            } else {
                cursor = ItemManager.get().queryItems(null);
            }
            return cursor;
        }
    }
}
