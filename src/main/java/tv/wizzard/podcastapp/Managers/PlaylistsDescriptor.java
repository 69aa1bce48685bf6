/*
 * Describes the playlists list screen. The list is never filtered or refreshed, and it has an
 * options menu with an edit toggle and an add button. Adding saves a new playlist with default
 * settings and opens PlaylistEditActivity for the id the save returns. Removal asks for
 * confirmation, deletes the playlist, then broadcasts DB_PLAYLIST_UPDATED. The descriptor travels
 * between components as a Parcelable: writeToParcel and readFromParcel must handle the same four
 * fields in the same order.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.Date;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

import tv.wizzard.podcastapp.CatalogViews.PlaylistEditActivity;
import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.ListMainFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class PlaylistsDescriptor extends LibsynListDescriptor {

    private static final String TAG = "PlaylistsDescriptor";

    /**
     * Rebuilds a descriptor through the Parcel constructor. newArray only allocates an empty array
     * of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PlaylistsDescriptor createFromParcel(Parcel in) {
            return new PlaylistsDescriptor(in);
        }

        public PlaylistsDescriptor[] newArray(int size) {
            return new PlaylistsDescriptor[size];
        }
    };

    /**
     * A newly created descriptor is always of playlist type. A parcelled one takes its type from
     * the parcel.
     */
    public PlaylistsDescriptor() {
        mType = TYPE_PLAYLISTS;
    }

    public PlaylistsDescriptor(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here (type, last selected id, restoring flag, destination id) must match
     * readFromParcel exactly. Otherwise values are read into the wrong fields. The boolean is
     * stored as an int, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeLong(mLastSelectedLibsynId);
        dest.writeInt(this.mIsRestoring ? 1 : 0);
        dest.writeLong(mDestId);
    }

    private void readFromParcel(Parcel in) {
        mType = in.readInt();
        mLastSelectedLibsynId = in.readLong();
        // Any nonzero int is read back as true.
        mIsRestoring = in.readInt() != 0;
        mDestId = in.readLong();
    }

    //////////////////////////
    // ListDescriptor
    @Override
    public boolean isFiltered() {
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public boolean hasOptionsMenu(){
        return true;
    }

    /**
     * Inflates the edit and add menu, then wires the edit toggle held in the menu item's action
     * view. It may also show a guide once per installation.
     */
    @Override
    public void defineMenu(Activity act, Menu menu, MenuInflater inflater, final ListMainFragment.OnActionToggledListener onActionToggledListener) {

        inflater.inflate(R.menu.list_edit_and_add, menu);

        MenuItem menuItem = menu.findItem(R.id.list_edit);
        ToggleButton button = menuItem.getActionView().findViewById(R.id.list_toggle_playlist_edit);
        // Turns off the view's automatic state saving, so the system does not restore the toggle's
        // checked state on its own.
        button.setSaveEnabled(false);
        button.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                                              @Override
                                              public void onCheckedChanged(CompoundButton buttonView,
                                                                           boolean isChecked) {
                                                  // Each toggle change reports the new edit mode first
                                                  // and then requests a refresh from the same
                                                  // listener.
                                                  onActionToggledListener.onActionEditMode(isChecked);
                                                  onActionToggledListener.onActionRefresh();
                                              }
                                          }
        );

        // Show a one-time tour guide explaining the add and edit playlist buttons
        if (! (Utils.readBooleanPreference("LibsynPlaylistGuidePresented")) ){
            // The flag is stored before the guide is built. Even if the guide is dismissed
            // straight away, later menu setups find the flag set and skip it.
            Utils.saveBooleanPreference(true, "LibsynPlaylistGuidePresented");

            final TourGuide guide = TourGuide.init(act);
            ToolTip toolTip = new ToolTip()
                    .setTitle("Did you know?")
                    .setBackgroundColor(act.getResources().getColor(R.color.primary_dark))
                    .setDescription("Clicking + will create a new playlist\nClicking Edit will allow playlist edit, reorder and deletion")
                    .setGravity(Gravity.LEFT);

            // Clicking the overlay calls cleanUp on the guide created above, which removes the
            // guide.
            Overlay overlay = new Overlay()
                    .setBackgroundColor(Color.parseColor("#00000000"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guide.cleanUp();
                        }
                    });
            // The guide is anchored on the edit toggle, so the tooltip points at that button.
            guide.with(TourGuide.Technique.Click)
                    .motionType(TourGuide.MotionType.ClickOnly)
                    .setToolTip(toolTip)
                    .setOverlay(overlay)
                    .playOn(button);
        }
    }

    /**
     * Only the add item is handled here; every other menu item is ignored.
     */
    @Override
    public void onOptionsItemSelected(Activity act, MenuItem item) {
        if (item.getItemId() == R.id.list_add) {
            Playlist recentPlaylist = new Playlist();
            recentPlaylist.setTimeStamp(new Date(System.currentTimeMillis()));
            Calendar cal = Calendar.getInstance(); // creates calendar
            cal.add(Calendar.MONTH, -1);               // change to one month behind
            // The new playlist includes only episodes newer than one month before the moment it
            // was created.
            recentPlaylist.setIncludeNewerThan(cal.getTime());
            recentPlaylist.setName("Untitled Playlist");
            recentPlaylist.setIncludeAudio(true);
            recentPlaylist.setIncludeVideo(true);
            recentPlaylist.setIncludePlayed(false);
            // Places the new playlist after all existing ones. For example, if the highest stored
            // order is 4, the new playlist gets 5.
            recentPlaylist.setListOrder(PlaylistManager.get().queryMaxPlaylistOrder()+1);

            // The value returned by the save is used as the new playlist's id. It is passed to the
            // edit screen under the playlist_id extra.
            long playlistId = PlaylistManager.get().updatePlaylist(recentPlaylist);
            Intent i = new Intent(LibsynApp.getContext(), PlaylistEditActivity.class);
            i.putExtra("tv.wizzard.android.playlist_id", playlistId);
            act.startActivity(i);
        }
    }
    // ListDescriptor
    //////////////////////////

    /// New non standard methods
    public void requestItemRemove(Context context, final Playlist playlist) {

        // Shows a Yes/No confirmation. Only Yes changes anything: it removes the playlist by id
        // and then broadcasts its id. No closes the dialog and leaves the data untouched.
        new AlertDialog.Builder(context)
                .setTitle("Delete Playlist")
                .setMessage("Are you sure you want to delete \"" + playlist.getName() + "\" from Playlists?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PlaylistManager.get().removePlaylist(playlist.getId());
                        Bundle intentBundle = new Bundle();
                        intentBundle.putLong("playlistId", playlist.getId());
                        // The broadcast is sent after the removal, so receivers that reload
                        // playlists no longer see the deleted one.
                        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED", intentBundle);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                }).show();
    }


}
