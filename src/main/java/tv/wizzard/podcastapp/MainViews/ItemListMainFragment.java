/*
 * Shows the episodes chosen by the screen's ListDescriptor in a list built by ListMainFragment. It
 * keeps the descriptor's search text and scope in step with the search view above the list: a
 * change to either is written into the descriptor and then reloadList runs. The loader queries
 * ItemManager with that same descriptor object. Database broadcasts about items, show updates, new
 * episodes and playlists also reload the list, from onCreate to onDestroy. In edit mode, rows gain
 * a remove button and, on a DragSortListView, a drag handle; a drop writes new display orders
 * through the descriptor and reloads.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;
import tv.wizzard.podcastapp.Widgets.LibsynSearchView;

////////////////////////////////////////////////////////////////////////////////////////////
// The episodes of a ListDescriptor: searched by text and scope, sorted, and in edit mode
// removed from the list or reordered.
////////////////////////////////////////////////////////////////////////////////////////////
public class ItemListMainFragment extends ListMainFragment implements LibsynSearchView.OnQueryTextChangeListener, LibsynSearchView.OnCheckedChangeListener {
    private static final String TAG = "ItemListMainFragment";

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Fragment overrides
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);

        //
        // Items changed, a show update finished, new items arrived or the playlists (which
        // favorites and downloads are read through) were worked out again: query again
        //
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_ITEM_UPDATED");
        filter.addAction("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        filter.addAction("tv.wizzard.podcastapp.DB_NEW_ADDED");
        filter.addAction("tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED");
        // Only senders holding the app's PRIVATE permission reach the receiver. The unregister in
        // onDestroy must match this call.
        LibsynApp.getContext().registerReceiver(mOnDbChangedNotification, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnDbChangedNotification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        //
        // The search field and scope bar start from the descriptor; listeners come after so
        // setting them up queries nothing
        //
        ListDescriptor listDescriptor = (ListDescriptor) mListDescriptor;
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setShow(mShow);
        mSearchView.setScopeAndSearchText(listDescriptor.getScopeText(), listDescriptor.getSearchText());
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCheckedChangeListener(this);

        return v;
    }

    @Override
    protected void setSecondaryViews() {
        // Episode taps lead to ItemDetailFragment as a pane or to ItemPagerActivity as a screen,
        // whichever the base class chooses.
        secondaryFragmentClass = ItemDetailFragment.class;
        secondaryActivityClass = ItemPagerActivity.class;
    }

    @Override
    public void onShowUpdated(Show show) {
        super.onShowUpdated(show);

        // The show decides which scopes are offered
        if (mSearchView != null) {
            ListDescriptor listDescriptor = (ListDescriptor) mListDescriptor;
            // setShow runs before the scope and text are set again, so the choice shown matches
            // the descriptor among the new show's scopes.
            mSearchView.setShow(show);
            mSearchView.setScopeAndSearchText(listDescriptor.getScopeText(), listDescriptor.getSearchText());
        }
    }

    ///
    // Edit mode works on the whole list, so search and scope are cleared and locked meanwhile
    ///
    @Override
    protected void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        if (mSearchView != null) {
            if (editMode) {
                // The search view is reset to scope All with empty text. Leaving edit mode
                // re-enables it but does not bring back the earlier search.
                mSearchView.setScopeAndSearchText("All", "");
            }
            mSearchView.setEnabled(!editMode);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Search text and scope
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onQueryTextSubmit(LibsynSearchView view, String query) {
        // Typing already filters through onQueryTextChange, so submit adds nothing and is left to
        // the search view.
        return false;
    }

    @Override
    public boolean onQueryTextChange(LibsynSearchView view, String newText) {
        ListDescriptor listDescriptor = (ListDescriptor) mListDescriptor;
        // Empty and null text count as equal, so clearing an already empty field causes no reload.
        // For example, a descriptor text of null and a new text of "" both become null, and
        // nothing changes.
        if (!TextUtils.equals(emptyToNull(newText), emptyToNull(listDescriptor.getSearchText()))) {
            listDescriptor.setSearchText(newText);
            reloadList();
        }
        // Returning true marks the change as handled.
        return true;
    }

    @Override
    public void onCheckedChanged(LibsynSearchView view, int checkedId) {
        // An id with no radio button under the view is ignored.
        RadioButton button = (RadioButton) view.findViewById(checkedId);
        if (button != null) {
            ListDescriptor listDescriptor = (ListDescriptor) mListDescriptor;
            String scope = listDescriptor.getScopeText();
            // "More ..." only turns the scope page and keeps the scope
            listDescriptor.setScope(button.getText().toString());
            // The scope is compared before and after setScope, and the list reloads only when it
            // actually changed.
            if (!TextUtils.equals(scope, listDescriptor.getScopeText())) {
                reloadList();
            }
        }
    }

    private static String emptyToNull(String text) {
        return TextUtils.isEmpty(text) ? null : text;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Overrides from the superclass to return needed items
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    Loader<Cursor> getCursorLoader() {
        // The loader gets the descriptor object itself, so each load queries with the search text
        // and scope the descriptor holds at that moment.
        return new ItemListCursorLoader(getActivity(), (ListDescriptor) mListDescriptor);
    }

    @Override
    LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        return new ItemListCursorAdapter((ItemDatabase.ItemCursor) cursor);
    }

    ///
    // Refresh list on change
    ///
    private BroadcastReceiver mOnDbChangedNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadList();
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////
    // The descriptor's episodes
    ///////////////////////////////////////////////////////////////////////////////////////////
    private static class ItemListCursorLoader extends SQLiteCursorLoader {
        private ListDescriptor mListDescriptor;

        public ItemListCursorLoader(Context context, ListDescriptor listDescriptor) {
            super(context);
            mListDescriptor = listDescriptor;
        }

        @Override
        protected Cursor loadCursor() {
            return ItemManager.get().queryItems(mListDescriptor);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // One row per episode; in edit mode a remove button, and a drag handle on drag lists
    ///////////////////////////////////////////////////////////////////////////////////////////
    private class ItemListCursorAdapter extends LibsynCursorAdapter implements DragSortListView.DragSortListener {
        private ItemDatabase.ItemCursor mItemCursor;
        private boolean mEditMode = false;

        public ItemListCursorAdapter(ItemDatabase.ItemCursor cursor) {
            super(getActivity(), cursor, 0);
            mItemCursor = cursor;
        }

        @Override
        public void refill(Cursor cursor) {
            super.changeCursor(cursor);
            mItemCursor = (ItemDatabase.ItemCursor) cursor;
        }

        @Override
        public Object getObjectAtPosition(int position) {
            return ((ItemDatabase.ItemCursor) getItem(position)).getItem();
        }

        @Override
        public int getPositionWithLibsynId(long libsynId) {
            // Linear scan of every row, reading each one as an Item. It returns -1 when no row's
            // Item has that libsyn id.
            for (int ii = 0; ii < getCount(); ii++) {
                Item item = (Item) getObjectAtPosition(ii);
                if (item.getLibsynId() == libsynId) {
                    return ii;
                }
            }
            return -1;
        }

        @Override
        public void setEditMode(boolean editMode) {
            // Read by bindView, so the change shows as rows are bound again.
            mEditMode = editMode;
        }

        @Override
        public View extractTransitionViewFromView(View view) {
            // The row's image is the view shared with the detail transition.
            return view.findViewById(R.id.itemRowImage);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.item_row_layout, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The adapter has moved mItemCursor to this row before calling bindView, so getItem
            // reads this row's episode. It is final so the click listener below can capture it.
            final Item item = mItemCursor.getItem();

            TextView title = (TextView) view.findViewById(R.id.itemRowTitle);
            title.setText(item.getTitle());
            TextView date = (TextView) view.findViewById(R.id.itemRowDate);
            date.setText(item.getReleased());

            LibsynImageView image = (LibsynImageView) view.findViewById(R.id.itemRowImage);
            image.imageLoadUrl(LibsynApp.getContext(), item.getThumb(), 0, 0, R.drawable.ic_launcher, R.drawable.ic_launcher);

            ImageButton removeButton = (ImageButton) view.findViewById(R.id.row_remove_item);
            ImageView moveButton = (ImageView) view.findViewById(R.id.row_move_item);
            removeButton.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
            // The drag handle appears only in edit mode, and only when the list widget is a
            // DragSortListView, the widget that does the reordering.
            moveButton.setVisibility(mEditMode && (mElemList instanceof DragSortListView) ? View.VISIBLE : View.GONE);
            // Rows are reused, so the listener is set on every bind to capture this row's episode.
            // Removal goes through the descriptor.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListDescriptor) mListDescriptor).requestItemRemove(getActivity(), item);
                }
            });
        }

        ///////////////////////////////////////////////////////////////////////////////////////////
        // DragSortListener: the dropped order is stored as display order, 1-based
        ///////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                // Snapshot of every row in its current order, read through the cursor.
                ArrayList<Item> items = new ArrayList<Item>();
                for (int ii = 0; ii < getCount(); ii++) {
                    items.add((Item) getObjectAtPosition(ii));
                }
                // For example, [A, B, C, D] with from 0 and to 2: removing A gives [B, C, D], and
                // inserting at 2 gives [B, C, A, D].
                items.add(to, items.remove(from));
                for (int ii = 0; ii < items.size(); ii++) {
                    // Every episode gets a new order, starting at 1 for the first row, stored per
                    // descriptor. In the example, B is 1, C is 2, A is 3 and D is 4.
                    items.get(ii).setDisplayOrder(ii + 1, mListDescriptor);
                }
            }
            // Reloads even when from equals to, so the list is redrawn from the database after
            // every drop.
            reloadList();
        }

        /**
         * Nothing is done here; rows are removed through the remove button set in bindView.
         */
        @Override
        public void remove(int which) {
        }
    }
}
