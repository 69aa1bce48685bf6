/*
 * Lists the shows from ShowManager.queryMyPushShows in a plain list; tapping a row opens
 * AlertActivity for that show's destination id. One loader, id 0, feeds the adapter: the first
 * finished load creates it, later loads refill it, and a reset detaches it from the list. A
 * receiver registered in onCreate and unregistered in onDestroy restarts that loader when a
 * reload-catalog-shows broadcast arrives. The section has no secondary view.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.AlertActivity;

////////////////////////////////////////////////////////////////////////////////////////////
// Lists the push shows; selecting one opens its alerts
////////////////////////////////////////////////////////////////////////////////////////////
public class PushShowListFragment extends MainFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView mShowListView;
    /**
     * Null until the first load finishes; kept across view recreation so later loads only swap its
     * cursor.
     */
    private ShowCursorAdapter mAdapter;

    //////////////////////////////////////////////////////////////////////////////////////////
    // Classes init
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void setSecondaryViews() {
        // Both null, so the host shows no secondary view for this section.
        secondaryFragmentClass = null;
        secondaryActivityClass= null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Fragment overrides
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Following or unfollowing a show changes the list
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.RELOAD_CATALOG_SHOWS");
        // Held by the application context until onDestroy unregisters it; only senders holding the
        // permission can deliver.
        LibsynApp.getContext().registerReceiver(mOnReloadCatalogShows, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnReloadCatalogShows);
    }

    private BroadcastReceiver mOnReloadCatalogShows = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // restartLoader drops the current loader's data and runs a new query; its result
            // reaches onLoadFinished, which refills the adapter.
            getLoaderManager().restartLoader(0, null, PushShowListFragment.this);
        }
    };

    @Override
    protected int getLayoutResId() {
        // The layout must contain mainListView, which onCreateView looks up.
        return R.layout.listview_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //
        // Call the superclass
        //
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mShowListView = (ListView) v.findViewById(R.id.mainListView);

        // initLoader reuses an existing loader with id 0 and redelivers its last data, so a
        // recreated view is filled without a new query.
        getLoaderManager().initLoader(0, null, this);

        mShowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CursorAdapter.getItem returns the cursor moved to the tapped position, so
                // getShow reads that row.
                ShowDatabase.ShowCursor showCursor = (ShowDatabase.ShowCursor) mAdapter.getItem(position);
                Show selectedShow = showCursor.getShow();

                //
                // Go to the alert view for this destination id
                //
                Intent intent = new Intent(getActivity(), AlertActivity.class);
                // The show is identified to AlertActivity by its destination id.
                intent.putExtra("tv.wizzard.android.alert_dest_id", selectedShow.getDestId());
                getActivity().startActivity(intent);
            }
        });

        return v;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Implements LoaderCallbacks
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // id and args are ignored; this fragment only ever uses loader 0.
        return new ShowListCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is created once; later loads refill it.
        if(mAdapter == null) {
            // The cast requires the loader's cursor to be a ShowCursor, which queryMyPushShows
            // supplies.
            mAdapter = new ShowCursorAdapter((ShowDatabase.ShowCursor)data);
            mShowListView.setAdapter(mAdapter);
        } else {
            mAdapter.refill(data);
            // A list made again, or let go of at a reset, gets the adapter back
            if(mShowListView.getAdapter() != mAdapter) {
                mShowListView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This only detaches the adapter; the next load attaches it again.
        mShowListView.setAdapter(null);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Extend the SQLiteCursorLoader to provide the correct data cursor for this view
    ///////////////////////////////////////////////////////////////////////////////////////////
    private static class ShowListCursorLoader extends SQLiteCursorLoader {
        /**
         * Static, so the loader holds no reference to the fragment.
         */
        public ShowListCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            return ShowManager.get().queryMyPushShows();
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////
    // Custom Adapter implementation
    ///////////////////////////////////////////////////////////////////////////////////
    private class ShowCursorAdapter extends CursorAdapter {
        /**
         * Typed copy of the base adapter's cursor so getShow can be called; refill keeps both
         * pointing at the same cursor.
         */
        private ShowDatabase.ShowCursor mShowCursor;

        public ShowCursorAdapter(ShowDatabase.ShowCursor cursor) {
            super(getActivity(), cursor);
            mShowCursor = cursor;
        }

        public void refill(Cursor cursor) {
            // changeCursor closes the previous cursor, then the typed reference is moved to the
            // new one.
            super.changeCursor(cursor);
            mShowCursor = (ShowDatabase.ShowCursor)cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.simple_row_layout, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            //
            // Get the current show
            //
            Show show = mShowCursor.getShow();

            //
            // Title
            //
            TextView titleTextView = (TextView)view.findViewById(R.id.rowTitle);
            // mShowCursor is the same object CursorAdapter has moved to this row before calling
            // bindView, so the title matches the row.
            titleTextView.setText(show.getTitle());
        }
    }
}
