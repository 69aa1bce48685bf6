/*
 * A two-step picker dialog. It first lists the user's shows that have audio, loaded through a
 * loader; tapping a show opens an EpisodeSelectorFragment for that show with this fragment as its
 * listener. The chosen show is kept in mSelectedShow between the two steps. When the episode
 * dialog reports back, the item id and that show's destId go to selectorListener, and this dialog
 * dismisses itself. The instance is retained across configuration changes, so these fields persist
 * while the dialogs are open.
 */
package tv.wizzard.podcastapp.Views;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;

/*
Episode Selector from a list of shows.  This is similar to the episode selector fragment
except that it doesn't look at a particular show and shows a list of shows

*/
public class ShowEpisodeSelectorFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, EpisodeSelectorFragment.EpisodeSelectorListener {

    private ListView mShowListView;
    private ShowCursorAdapter mAdapter;

    /**
     * Set on each row tap and read in onEpisodeSelected; cleared once the result has been
     * forwarded.
     */
    private Show     mSelectedShow = null;

    /**
     * Receives the final selection. The caller must set it before an episode is picked; if it is
     * null, onEpisodeSelected does nothing and the dialog stays open.
     */
    public EpisodeSelectorFragment.EpisodeSelectorListener selectorListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* Retain the instance across configuration changes */
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().setTitle("Select Show");

        /*
        and setup the view
         */
        View v = inflater.inflate(R.layout.listview_main, container, false);

        mShowListView = (ListView) v.findViewById(R.id.mainListView);


        // Loader id 0 with no arguments; results arrive in onLoadFinished, which builds the
        // adapter on the first delivery.
        getLoaderManager().initLoader(0, null, this);

        mShowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*
                After selecting a particular show, open an episode selector fragment
                and pass the show ID to it
                 */
                ShowDatabase.ShowCursor showCursor = (ShowDatabase.ShowCursor) mAdapter.getItem(position);
                // CursorAdapter.getItem moves the shared cursor to the tapped position and returns
                // it, so getShow reads that row.
                mSelectedShow = showCursor.getShow();

                EpisodeSelectorFragment selectorFragment = EpisodeSelectorFragment.newInstance(mSelectedShow.getDestId(), "Most Recent Episode");

                /*
                set the parent as the selector listener
                 */
                selectorFragment.selectorListener = ShowEpisodeSelectorFragment.this;
                // Shown through the activity's fragment manager, so it opens as a separate dialog
                // on top of this one.
                selectorFragment.show(getActivity().getFragmentManager(), "Dialog Fragment");

            }
        });
        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new ShowListCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        /*
        Fill in the adapter with the cursor of all of your shows that have audio items
         */
        if (mAdapter == null) {
            // The cast requires the loader to deliver a ShowCursor. Later deliveries are swapped
            // in, and the adapter given to a list view made again after a rotation.
            mAdapter = new ShowCursorAdapter((ShowDatabase.ShowCursor) data);
            mShowListView.setAdapter(mAdapter);
        } else {
            mAdapter.refill(data);
            mShowListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        /*
        throw away the adapter
         */
        mShowListView.setAdapter(null);
    }

    /**
     * Keeps a typed reference to the same cursor the base class holds. CursorAdapter positions
     * that cursor at the row before calling bindView, so reading through either reference gives
     * the same show.
     */
    private class ShowCursorAdapter extends CursorAdapter {
        private ShowDatabase.ShowCursor mShowCursor;

        public ShowCursorAdapter(ShowDatabase.ShowCursor cursor) {
            super(getActivity(), cursor);
            mShowCursor = cursor;
        }
        /**
         * changeCursor closes the old cursor; the typed reference is updated too, so bindView does
         * not read from the closed one.
         */
        public void refill(Cursor cursor) {
            super.changeCursor(cursor);
            mShowCursor = (ShowDatabase.ShowCursor) cursor;
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_select_row_layout, parent, false);

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.selectItem);
            // The shared row layout has a checkbox and a date that this list does not use, so both
            // are hidden; only the title is filled in bindView.
            checkBox.setVisibility(View.GONE);

            TextView date = (TextView) view.findViewById(R.id.selectDate);
            date.setVisibility(View.GONE);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            /*
             Set all the information and put it in the view
             */
            Show show = mShowCursor.getShow();

            TextView titleTextView = (TextView) view.findViewById(R.id.selectTitle);
            titleTextView.setText(show.getTitle());


        }

    }
    /*
    Onto the cursor loader for our shows
     */

    private static class ShowListCursorLoader extends SQLiteCursorLoader {

        public ShowListCursorLoader(Context context) {
            super(context);

        }

        @Override
        protected Cursor loadCursor() {
            // The result must be a ShowDatabase.ShowCursor, or the casts in onLoadFinished and the
            // adapter throw ClassCastException.
            return ShowManager.get().queryMyShowsWithAudio();
        }

    }

    @Override
    public void onEpisodeSelected(long itemId, long destId) {
        if (selectorListener != null) {
            // Forwards the item id together with the destId of the show picked in the first step.
            selectorListener.onEpisodeSelected(itemId, mSelectedShow.getDestId());

            /* clear out temporary variables */
            mSelectedShow = null;
            dismiss();
        }
    }
}
