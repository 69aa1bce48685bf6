/*
 * Lists the stored episode categories through the shared ListMainFragment machinery.
 * ItemCategoryCursorLoader queries them off the main thread, and ItemCategoryCursorAdapter draws
 * one row per category with its episode count. The list reloads on each DB_UPDATE_COMPLETE
 * broadcast, received from onCreate to onDestroy. A tap builds a TYPE_CATEGORY list descriptor for
 * that category and opens it in CatalogMainActivity rather than in a pane of this screen.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.DB.ItemCategory;
import tv.wizzard.podcastapp.DB.ItemCategoryDatabase;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.ItemCategoryManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

////////////////////////////////////////////////////////////////////////////////////////////
// The item categories. A tap lists the category's episodes in a catalog screen.
////////////////////////////////////////////////////////////////////////////////////////////
public class ItemCategoryMainFragment extends ListMainFragment {
    private static final String TAG = "ItemCategoryMainFragment";

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);

        // Categories come with the shows' updates
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        // Only senders holding the app's PRIVATE permission reach the receiver. The unregister in
        // onDestroy must match this call.
        LibsynApp.getContext().registerReceiver(mOnDbUpdateCompleteNotification, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnDbUpdateCompleteNotification);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // The episodes open in their own screen
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void setSecondaryViews() {
        // No detail pane or pager is used, because onListItemClick below starts its own screen.
        secondaryFragmentClass = null;
        secondaryActivityClass = null;
    }

    @Override
    protected void onListItemClick(int position, View view) {
        // The adapter moves its cursor to the tapped row and reads that row as an ItemCategory.
        ItemCategory category = (ItemCategory) mAdapter.getObjectAtPosition(position);

        ListDescriptor descriptor = new ListDescriptor(LibsynListDescriptor.TYPE_CATEGORY);
        // This is the category's local row id.
        descriptor.setItemCategoryId(category.getId());
        // Carries the stored drawer position into the new screen, or -1 if none is stored.
        descriptor.setDrawerSelectedIdx(Utils.readIntPreference("selected_navigation_drawer_position", -1));

        Intent intent = new Intent(getActivity(), CatalogMainActivity.class);
        intent.putExtra(CatalogMainActivity.EXTRA_LIST_DESCRIPTOR, descriptor);
        startActivity(intent);
    }

    @Override
    Loader<Cursor> getCursorLoader() {
        return new ItemCategoryCursorLoader(getActivity());
    }

    @Override
    LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        return new ItemCategoryCursorAdapter((ItemCategoryDatabase.ItemCategoryCursor) cursor);
    }

    private BroadcastReceiver mOnDbUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadList();
        }
    };

    /**
     * Static, so the loader holds no reference to the fragment. The query runs on the loader's
     * background thread.
     */
    private static class ItemCategoryCursorLoader extends SQLiteCursorLoader {
        public ItemCategoryCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            return ItemCategoryManager.get().queryItemCategories();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // One row per category: its name and number of episodes
    ///////////////////////////////////////////////////////////////////////////////////////////
    private class ItemCategoryCursorAdapter extends LibsynCursorAdapter {
        private ItemCategoryDatabase.ItemCategoryCursor mCategoryCursor;

        public ItemCategoryCursorAdapter(ItemCategoryDatabase.ItemCategoryCursor cursor) {
            super(getActivity(), cursor, 0);
            mCategoryCursor = cursor;
        }

        @Override
        public void refill(Cursor cursor) {
            // changeCursor closes the previous cursor. The typed reference is switched with it so
            // bindView reads the new one.
            super.changeCursor(cursor);
            mCategoryCursor = (ItemCategoryDatabase.ItemCategoryCursor) cursor;
        }

        @Override
        public Object getObjectAtPosition(int position) {
            // CursorAdapter.getItem moves the cursor to the position and returns it, so the
            // category read belongs to that row.
            return ((ItemCategoryDatabase.ItemCategoryCursor) getItem(position)).getCategory();
        }

        // Categories are no server elements
        @Override
        public int getPositionWithLibsynId(long libsynId) {
            return -1;
        }

        /**
         * Categories have no edit actions, so edit mode changes nothing here.
         */
        @Override
        public void setEditMode(boolean editMode) {
        }

        @Override
        public View extractTransitionViewFromView(View view) {
            // These rows offer no shared view for a transition.
            return null;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.simple_row_layout, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The adapter has moved this same cursor to the row before calling bindView, so the
            // typed cursor yields this row's category.
            ItemCategory category = mCategoryCursor.getCategory();

            TextView title = (TextView) view.findViewById(R.id.rowTitle);
            // The count comes from ItemManager for each row as it is bound. For example, a
            // category Interviews with 4 episodes reads "Interviews (4)".
            title.setText(category.getName() + " (" + ItemManager.get().getItemCategoryCount(category.getId()) + ")");
        }
    }
}
