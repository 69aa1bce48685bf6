/*
 * Lists the stored playlists, and in edit mode lets the user remove, edit or drag-reorder them.
 * The superclass ListMainFragment asks for getCursorLoader and getCursorAdapter; the loader
 * queries PlaylistManager and inserts three default playlists when the table is empty, and the
 * adapter binds each row and turns a drag-drop into new display orders before calling reloadList.
 * A receiver registered in onCreate and unregistered in onDestroy reloads the list whenever a
 * playlist-updated broadcast arrives, and onResume asks PlaylistManager to recompute every
 * playlist. The adapter and the fragment share mEditMode, which the adapter's setEditMode writes
 * and the row binding and click handlers read.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Calendar;
import java.util.Date;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.Sequence;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.CatalogViews.PlaylistEditActivity;
import tv.wizzard.podcastapp.DB.BaseDBElem;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.DB.PlaylistDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.PlaylistsDescriptor;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;
import tv.wizzard.podcastapp.Widgets.LibsynTourGuide;

////////////////////////////////////////////////////////////////////////////////////////////
// The fragment used to list playlists.
////////////////////////////////////////////////////////////////////////////////////////////
public class PlaylistListMainFragment extends ListMainFragment {
    private static final String TAG = "PlayListMainFragment";
    /**
     * Shared with the inner adapter: setEditMode writes it, and setupEditMode and the row click
     * listener read it. The click listener reads it at click time, so toggling it changes what a
     * tap does right away, while button visibility only changes once rows are bound again.
     */
    private boolean mEditMode = false;

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Fragment overrides
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);

        //
        // Register for broadcasts to know when to update list
        //
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED");
        // The receiver is held by the application context rather than the activity, so it keeps a
        // reference to this fragment until onDestroy unregisters it; the permission argument
        // limits delivery to senders holding that permission.
        LibsynApp.getContext().registerReceiver(mOnDbPlaylistUpdatedNotification, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must pair with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        LibsynApp.getContext().unregisterReceiver(mOnDbPlaylistUpdatedNotification);
    }
    
    /**
     * Runs on every resume, including the return from the edit and detail activities that row taps
     * start, so playlist contents are recomputed each time the list comes back into view.
     */
    @Override
    public void onResume() {
        super.onResume();

        //
        // Maintenance, redetermine all playlists
        //
        PlaylistManager.get().determineAllPlaylists();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Overrides for list fragment
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //
        // Call the superclass
        //
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Applied after the superclass call because that call builds the view hierarchy the list
        // widget belongs to.
        mElemList.setBackgroundColor(getResources().getColor(R.color.settings_gray));

        return v;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // We show no secondary view
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void setSecondaryViews() {
        // With both classes null, MainFragment passes nulls to onLayoutSecondaryView and
        // onSecondaryView, so the host shows no secondary view for this section.
        secondaryFragmentClass = null;
        secondaryActivityClass = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Overrides from the superclass to return needed items
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    Loader<Cursor> getCursorLoader() {
        return new PlaylistListCursorLoader(getActivity());
    }

    @Override
    LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        // The cast holds only because the loader above returns the cursor from
        // PlaylistManager.queryPlaylists; any other cursor type would fail here with a
        // ClassCastException.
        return new PlaylistListCursorAdapter((PlaylistDatabase.PlaylistCursor)cursor);
    }

    ///
    // Refresh list on change
    ///
    private BroadcastReceiver mOnDbPlaylistUpdatedNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered with a null scheduler, so onReceive runs on the main thread and
            // reloadList can touch the list directly.
            reloadList();
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Custom Cursor implementation
    ///////////////////////////////////////////////////////////////////////////////////////////
    private static class PlaylistListCursorLoader extends SQLiteCursorLoader {
        /**
         * Static, so the loader keeps no reference to the fragment and needs only a context.
         */
        public PlaylistListCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            //
            // Query all playlists
            //
            Cursor cursor = PlaylistManager.get().queryPlaylists();

            //
            // When there are no playlists yet, populate system default playlists
            //
            if(cursor.getCount() == 0) {
                // On first run the table is empty, so the empty cursor is closed, the defaults are
                // inserted and the query is repeated. If the insert stores nothing, an empty
                // cursor is still returned.
                cursor.close();
                insertDefaultPlaylists();
                cursor = PlaylistManager.get().queryPlaylists();
            }

            return cursor;
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Custom Adapter implementation
    ///////////////////////////////////////////////////////////////////////////////////////////
    private class PlaylistListCursorAdapter extends LibsynCursorAdapter implements DragSortListView.DragSortListener {
        /**
         * Typed reference to the same cursor the base adapter holds, kept so getPlaylist can be
         * called; refill updates both together so they never point at different cursors.
         */
        private PlaylistDatabase.PlaylistCursor mPlaylistCursor;

        ///////////////////////////////////////////////////////////////////////////////////////
        // Constructor takes a cursor as arg
        ///////////////////////////////////////////////////////////////////////////////////////
        public PlaylistListCursorAdapter(PlaylistDatabase.PlaylistCursor cursor) {
            super(getActivity(), cursor, 0);
            mPlaylistCursor = cursor;
        }

        ///
        // ListMainFragment overrides for delegates
        ///
        public void refill(Cursor cursor) {
            // The base adapter's cursor is swapped first, then the typed reference is pointed at
            // the same object, so bindView, getPositionWithLibsynId and drop read the new data.
            super.changeCursor(cursor);
            mPlaylistCursor = (PlaylistDatabase.PlaylistCursor)cursor;
        }
        public Object getObjectAtPosition(int position) {
            // The result is cast back to PlaylistCursor, so getItem has to return the cursor
            // itself, moved to the given position, for getPlaylist to read that row.
            PlaylistDatabase.PlaylistCursor cursor = (PlaylistDatabase.PlaylistCursor)getItem(position);
            return cursor.getPlaylist();
        }
        public int getPositionWithLibsynId(long libsynId) {
            // Linear search over all rows; returns -1 for an empty cursor or when no row matches.
            // Example: rows with Libsyn ids 7, 12, 5 give 1 for 12 and -1 for 99. The shared
            // cursor is left moved, so callers must not rely on its position afterwards.
            int retPosition = -1;

            int position = 0;
            mPlaylistCursor.moveToFirst();
            while(!mPlaylistCursor.isAfterLast()) {
                BaseDBElem object = (BaseDBElem)getObjectAtPosition(position);
                if(object != null && object.getLibsynId() == libsynId) {
                    retPosition = position;
                    break;
                }

                mPlaylistCursor.moveToNext();
                ++position;
            }

            return retPosition;
        }
        /**
         * Changes only the flag; rows already on screen keep their button visibility until they
         * are bound again.
         */
        public void setEditMode(boolean editMode) { mEditMode = editMode; }
        /**
         * Returns null, so playlist rows offer no view for a shared-element transition.
         */
        public View extractTransitionViewFromView(View sourceView) { return null; }

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Implementation from BaseAdapter. These are called to return the views to display
        //////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public View newView(final Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view attaches the row itself.
            return inflater.inflate(R.layout.playlist_row_layout, parent, false);
        }

        ///////////////////////////////////////////////////////////////////////////////////////////
        // Modify the view for the current playlist
        ///////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            //
            // Get the current playlist
            //
            Playlist playlist = mPlaylistCursor.getPlaylist();

            //
            // Title
            //
            TextView rowTitle = (TextView)view.findViewById(R.id.playlistTitle);
            // playlist is read from mPlaylistCursor, not the cursor argument; both refer to the
            // same object, which has been moved to the row being bound.
            rowTitle.setText(playlist.getName());

            //
            // Number of items and times
            //
            TextView rowTimeSubtitle = (TextView)view.findViewById(R.id.playlistDescription);
            String subtitle = playlist.getPlaylistCount() + " Episodes: ";

            long playlistDuration = playlist.getPlaylistDuration();
            // The duration is split as a count of seconds. Example: 3725 gives hours 1, minutes
            // (62 % 60) 2 and seconds 5.
            long hours    =  playlistDuration / 3600;
            long minutes  = (playlistDuration / 60) % 60;
            long seconds  =  playlistDuration % 60;

            //
            // Format whatever is non-zero time-wise
            //
            if(hours > 0) {
                // Once hours are shown, zero minutes and seconds are still printed: 3605 gives "1
                // hr 0 min 5 sec".
                subtitle += hours + " hr " + minutes + " min " + seconds + " sec ";
            } else if(minutes > 0) {
                // 125 seconds give "2 min 5 sec"; hours are left out.
                subtitle += minutes + " min " + seconds + " sec ";
            } else {
                // Covers durations under a minute, including an empty playlist: 0 gives "0 sec".
                subtitle += seconds + " sec ";
            }

            rowTimeSubtitle.setText(subtitle);

            //
            // Description (#2)
            //
            TextView descriptionSubtitle = (TextView)view.findViewById(R.id.playlistDescription2);
            if(!Utils.empty(playlist.getNextShowTitle())) {
                // Only the show title decides between the two texts; the newline and spaces place
                // the episode title on a second line under the show title.
                String description = "Next: " + playlist.getNextShowTitle() + "\n           " + playlist.getNextEpisodeTitle();

                descriptionSubtitle.setText(description);
            } else {
                descriptionSubtitle.setText("Next: Empty");
            }

            //
            // Set the image portion if needed
            //
            LibsynImageView rowImage = (LibsynImageView)view.findViewById(R.id.playlistImage);

            // When there is no URL the placeholder is shown, so a recycled row does not keep the
            // previous playlist's image.
            if(!Utils.empty(playlist.getNextShowUrl())) {
                rowImage.imageLoadUrl(LibsynApp.getContext(), playlist.getNextShowUrl(), 0, 0, R.drawable.ic_launcher, R.drawable.ic_launcher);
            } else {
                rowImage.imageLoadUrl(LibsynApp.getContext(), null, 0, 0, R.drawable.ic_launcher, R.drawable.ic_launcher);
            }

            //
            // Edit mode
            //
            RelativeLayout rowFrame = (RelativeLayout)view.findViewById(R.id.row_frame);
            ImageButton removeButton = (ImageButton)view.findViewById(R.id.row_remove_item);
            ImageView moveButton = (ImageView)view.findViewById(R.id.row_move_item);
            // Called on every bind because rows are recycled, so visibility, tags and listeners
            // have to be reset for the playlist now in the row.
            setupEditMode(context, playlist, rowFrame, removeButton, moveButton);
        }

        /**
         * Sets button visibility from mEditMode, attaches the remove and row-tap handlers, and the
         * first time edit mode is shown runs a three-step guided tour over this row's controls.
         */
        private void setupEditMode(final Context context, Playlist playlist, RelativeLayout rowFrame, ImageButton removeButton, ImageView moveButton) {

            //
            // Hide/show the edit views as needed
            //
            if(mEditMode) {
                // GONE rather than INVISIBLE, so outside edit mode the buttons take no space in
                // the row.
                removeButton.setVisibility(View.VISIBLE);
                moveButton.setVisibility(View.VISIBLE);
            } else {
                removeButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
            }

            //
            // Set the tag and remove listener on the button
            //
            removeButton.setTag(playlist);
            // The listener reads the playlist from the tag when clicked, so after recycling it
            // acts on the playlist last bound to this row. The removal request goes through
            // mListDescriptor, which must be a PlaylistsDescriptor for the cast to succeed.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Playlist playlist = (Playlist)v.getTag();
                    ((PlaylistsDescriptor) mListDescriptor).requestItemRemove(context, playlist);
                }
            });

            //
            // Set an edit listener on the entire view
            //
            rowFrame.setTag(playlist);
            // Like the remove button, the tag gives the playlist bound at click time; mEditMode is
            // also read at click time and picks between editing and browsing.
            rowFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Playlist playlist = (Playlist)v.getTag();

                    //
                    // If in edit mode, go to activity to edit this playlist
                    //
                    if(mEditMode) {
                        Intent intent = new Intent(LibsynApp.getContext(), PlaylistEditActivity.class);
                        // The playlist is passed by its database id, not its Libsyn id.
                        intent.putExtra("tv.wizzard.android.playlist_id", playlist.getId());
                        getActivity().startActivity(intent);
                    }
                    //
                    // View content of playlist
                    //
                    else {
                        Intent intent = new Intent(LibsynApp.getContext(), CatalogMainActivity.class);
                        // Each playlist gets its own list type by adding its id to the offset; the
                        // long id is cast to int first. Example: id 4 gives
                        // TYPE_PLAYLIST_DETAIL_OFFSET + 4.
                        ListDescriptor descriptor = new ListDescriptor((int)playlist.getId() + LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET, 0);

                        // The descriptor copies every filter of the playlist, so the detail view
                        // applies the same star, download, date, search, played and media-type
                        // filters.
                        descriptor.setIsStar(playlist.getIncludeStarredOnly());
                        descriptor.setIsDownload(playlist.getIncludeDownloadedOnly());
                        // getTime turns the cutoff Date into milliseconds; the Favorites and
                        // Downloads defaults store Date(0), which gives 0.
                        descriptor.setIncludeNewerThan(playlist.getIncludeNewerThan().getTime());
                        descriptor.setSearchText(playlist.getFilterTerm());
                        descriptor.setIsPlayed(playlist.isIncludePlayed());
                        descriptor.setIncludeVideo(playlist.isIncludeVideo());
                        descriptor.setIncludeAudio(playlist.isIncludeAudio());
                        descriptor.setIncludePremium(playlist.isIncludePremium());
                        // -1 is passed when no drawer position has been saved.
                        descriptor.setDrawerSelectedIdx(Utils.readIntPreference("selected_navigation_drawer_position", -1));

                        intent.putExtra("tv.wizzard.android.list_descriptor", descriptor);

                        getActivity().startActivity(intent);
                    }
                }
            });

            //
            // Getting started text guidance
            //
            if(mEditMode && !Utils.readBooleanPreference("LibsynPlaylistEditGuidePresented")) {
                // The flag is saved before the tour starts, so only the first row bound in edit
                // mode gets the tour; every later bind, in this pass or later runs, sees the flag
                // set and skips it.
                Utils.saveBooleanPreference(true, "LibsynPlaylistEditGuidePresented");

                // Each step points at one control of this row: the remove button, then the whole
                // row, then the drag handle.
                TourGuide tourGuideHandler1 = TourGuide.init(getActivity())
                        .setToolTip(new ToolTip().setBackgroundColor(getActivity().getResources().getColor(R.color.primary_dark)).setTitle("Delete").setDescription("Click here\nto delete the playlist").setGravity(Gravity.RIGHT))
                        .playLater(removeButton);

                TourGuide tourGuideHandler2 = TourGuide.init(getActivity())
                        .setToolTip(new ToolTip().setBackgroundColor(getActivity().getResources().getColor(R.color.primary_dark)).setTitle("Edit").setDescription("Click here\nto edit the playlist").setGravity(Gravity.BOTTOM))
                        .playLater(rowFrame);

                TourGuide tourGuideHandler3 = TourGuide.init(getActivity())
                        .setToolTip(new ToolTip().setBackgroundColor(getActivity().getResources().getColor(R.color.primary_dark)).setTitle("Reorder").setDescription("Drag here up or down to reorder the list").setGravity(Gravity.LEFT))
                        .playLater(moveButton);

                // Fades of 600 ms in and out; setFillAfter keeps the overlay at its final alpha
                // when each animation ends.
                AlphaAnimation enterAnimation = new AlphaAnimation(0f, 1f);
                enterAnimation.setDuration(600);
                enterAnimation.setFillAfter(true);

                AlphaAnimation exitAnimation = new AlphaAnimation(1f, 0f);
                exitAnimation.setDuration(600);
                exitAnimation.setFillAfter(true);

                // The three steps play in the order added, and with ContinueMethod.Overlay a tap
                // on the overlay moves to the next step.
                Sequence sequence = new Sequence.SequenceBuilder()
                        .add(tourGuideHandler1, tourGuideHandler2, tourGuideHandler3)
                        .setDefaultOverlay(new Overlay()
                            .setStyle(Overlay.Style.Rectangle)
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation)
                            .setBackgroundColor(Color.parseColor("#AA000000")))
                        .setDefaultPointer(new Pointer())
                        .setContinueMethod(Sequence.ContinueMethod.Overlay)
                        .build();

                LibsynTourGuide.init(getActivity()).playInSequence(sequence);
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////
        // DragSortListener interface implementation
        ///////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void drag(int from, int to) {

        }

        @Override
        public void drop(int from, int to) {
            // The map starts empty and get(i, i) falls back to i, so positions the drag does not
            // touch map to themselves; for the same reason cursorFrom is always from.
            SparseIntArray listMapping = new SparseIntArray();

            if(from != to) {
                //
                // Build the list mapping, up or down
                //
                int cursorFrom = listMapping.get(from, from);

                //
                // From > to means list is shifting down from the item to the top
                //
                if(from > to) {
                    // Dragging up, each slot between to and from takes the row just above it.
                    // Example from 3 to 0: 3→2, 2→1, 1→0, then 0→3, giving the row order 3, 0, 1,
                    // 2.
                    for(int i = from; i > to; i--) {
                        listMapping.put(i, listMapping.get(i - 1, i - 1));
                    }
                }
                //
                // Items are shifting up
                //
                else {
                    // Dragging down, each slot between from and to takes the row just below it.
                    // Example from 1 to 3 in five rows: 1→2, 2→3, then 3→1, giving the row order
                    // 0, 2, 3, 1, 4.
                    for(int i = from; i < to; i++) {
                        listMapping.put(i, listMapping.get(i + 1, i + 1));
                    }
                }

                //
                // Put the from cursor into the to position
                //
                listMapping.put(to, cursorFrom);

                //
                // Now move all items according to the listMap
                //
                int position = 0;
                mPlaylistCursor.moveToFirst();
                while(!mPlaylistCursor.isAfterLast()) {
                    // getObjectAtPosition moves the shared cursor to the mapped row, so object is
                    // the row that now belongs at position.
                    BaseDBElem object = (BaseDBElem) getObjectAtPosition(listMapping.get(position, position));
                    if(object != null) {
                        //
                        // Display order is 1-based
                        //
                        object.setDisplayOrder(position + 1, mListDescriptor);
                    }

                    // moveToPosition rather than moveToNext, because the lookup above left the
                    // cursor on the mapped row; this puts it back on the next sequential position
                    // so the loop ends after the last row.
                    mPlaylistCursor.moveToPosition(++position);
                }
            }

            // Runs even when from equals to, so the list is always rebuilt from the stored order
            // after a drop.
            reloadList();
        }

        @Override
        public void remove(int which) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Insert some default playlists
    ///////////////////////////////////////////////////////////////////////////////////////////
    private static void insertDefaultPlaylists() {
        //
        // Recent
        //
        Playlist playlist = new Playlist();

        // Each default gets a fresh Playlist object with the current time as its timestamp.
        playlist.setTimeStamp(new Date(System.currentTimeMillis()));
        Calendar cal = Calendar.getInstance();
        // The cutoff is one calendar month before the moment the defaults are inserted.
        cal.add(Calendar.MONTH, -1);
        playlist.setIncludeNewerThan(cal.getTime());
        playlist.setName("Recent");
        playlist.setIncludeAudio(true);
        playlist.setIncludeVideo(true);
        playlist.setIncludePlayed(false);
        // List orders 1, 2 and 3 set the starting order Recent, Favorites, Downloads.
        playlist.setListOrder(1);

        // Each playlist is handed to updatePlaylist as soon as it is filled in, before the next
        // one is built.
        PlaylistManager.get().updatePlaylist(playlist);

        //
        // Favorited
        //
        playlist = new Playlist();

        playlist.setTimeStamp(new Date(System.currentTimeMillis()));
        playlist.setName("Favorites");
        playlist.setIncludeAudio(true);
        playlist.setIncludeVideo(true);
        playlist.setIncludeStarredOnly(true);
        playlist.setIncludePlayed(true);
        // Date(0) is the Unix epoch, so this playlist places no practical age limit on episodes.
        playlist.setIncludeNewerThan(new Date(0));
        playlist.setListOrder(2);

        PlaylistManager.get().updatePlaylist(playlist);

        //
        // Downloads
        //
        playlist = new Playlist();

        playlist.setTimeStamp(new Date(System.currentTimeMillis()));
        playlist.setName("Downloads");
        playlist.setIncludeAudio(true);
        playlist.setIncludeVideo(true);
        playlist.setIncludeDownloadedOnly(true);
        playlist.setIncludePlayed(true);
        playlist.setIncludeNewerThan(new Date(0));
        playlist.setListOrder(3);

        PlaylistManager.get().updatePlaylist(playlist);
    }
}
