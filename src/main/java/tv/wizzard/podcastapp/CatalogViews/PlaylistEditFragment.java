/*
 * Builds an editable settings list for one playlist and writes each change straight back through
 * the playlist manager. onCreateView loads the playlist by the id in the fragment arguments. It
 * fills the items list with section headers, text rows and switch rows, and attaches a click
 * listener that opens a text dialog for the name or title filter, or a date picker for the cutoff
 * date. Switch callbacks and dialog Save buttons set one field on the playlist, call
 * updatePlaylist, then refresh the row through the adapter. dateChosen takes the picker result,
 * and onPause stores the playlist's list descriptor as JSON in preferences.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.DatePickerFragment;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.SettingItem;
import tv.wizzard.podcastapp.Views.SettingItemAdapter;
import tv.wizzard.podcastapp.Views.SettingItemSection;
import tv.wizzard.podcastapp.Views.SettingItemSwitchCb;
import tv.wizzard.podcastapp.Views.SettingItemText;
import tv.wizzard.podcastapp.Views.SettingItemTextSubtitle;

/**
 * The fragment is its own date picker callback, so picker results arrive in dateChosen rather than
 * through the click listener.
 */
public class PlaylistEditFragment extends LibsynFragment implements DatePickerFragment.DatePickerCallback {
    /**
     * Argument key that newInstance writes the id under and onCreateView reads back.
     */
    public static final String PLAYLIST_ID = "tv.wizzard.podcastapp.playlist_id";

    /**
     * Loaded once in onCreateView; every switch, dialog and date callback mutates this same object
     * and passes it to updatePlaylist.
     */
    private Playlist mPlaylist;
    private ListView mPlaylistEditListView;
    /**
     * Date the picker opens on; set after the date row is built and replaced in dateChosen.
     */
    private Date mPickerDate;
    /**
     * Rows backing the adapter; dateChosen also walks this list to find the date row by its
     * setting name.
     */
    ArrayList<SettingItem> items = new ArrayList<SettingItem>();

    /**
     * Create the fragment through this factory, because onCreateView reads the playlist id from
     * the arguments it sets.
     */
    public static PlaylistEditFragment newInstance(long playlistId) {
        Bundle args = new Bundle();
        args.putLong(PLAYLIST_ID, playlistId);
        PlaylistEditFragment fragment = new PlaylistEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_main, container, false);
        long playlistId = getArguments().getLong(PLAYLIST_ID);
        mPlaylist = PlaylistManager.get().getPlaylist(playlistId);
        mPlaylistEditListView = (ListView) rootView.findViewById(R.id.mainListView);
        items.add(new SettingItemSection("NAME"));
        // The last argument is the setting name the click listener matches to pick which dialog to
        // open.
        items.add(new SettingItemText(mPlaylist.getName(), "libsynPlaylistName"));
        items.add(new SettingItemSection("LIMIT TO"));
        // When Utils.empty reports the filter term empty, the row shows the word Empty instead of
        // the term.
        String filterPlaceholder = "Empty";
        if (!Utils.empty(mPlaylist.getFilterTerm())) {
            filterPlaceholder = mPlaylist.getFilterTerm();
        }
        items.add(new SettingItemTextSubtitle("Titles Matching", filterPlaceholder, "libsynPlaylistTitlesMatching"));
        String dateString = null;
        Date playlistDate = null;
        try {
            // Uses a two-digit-year pattern, so the cutoff parsed from 1/1/00 and every displayed
            // date share the MM/dd/yy form.
            java.text.DateFormat formatter = new SimpleDateFormat("MM/dd/yy");
            Date cutoffDate = formatter.parse("1/1/00");
            playlistDate = mPlaylist.getIncludeNewerThan();
            // Dates earlier than the cutoff are shown as the cutoff
            if (cutoffDate.after(playlistDate)) {
                playlistDate = cutoffDate;
            }
            // Example: a newer-than date of 5 March 2015 is shown as 03/05/15, while any date
            // before the cutoff is shown as 01/01/00.
            dateString = formatter.format(playlistDate);
        } catch (ParseException e) {

        }
        // If parsing throws, dateString stays null and is passed as this row's subtitle.
        items.add(new SettingItemTextSubtitle("Episodes Newer than", dateString, "libsynPlaylistNewerThan"));
        // Each switch writes its new value into the playlist and persists it at once, with no
        // separate save step.
        items.add(new SettingItemSwitchCb("Downloaded", "libsynPlaylistDownloaded", mPlaylist.getIncludeDownloadedOnly(), new SettingItemSwitchCb.SwitchCallback() {
            @Override
            public void switchChanged(boolean newValue) {
                mPlaylist.setIncludeDownloadedOnly(newValue);
                PlaylistManager.get().updatePlaylist(mPlaylist);
            }
        }));
        items.add(new SettingItemSwitchCb("Favorited", "libsynPlaylistFavorited", mPlaylist.getIncludeStarredOnly(), new SettingItemSwitchCb.SwitchCallback() {
            @Override
            public void switchChanged(boolean newValue) {
                mPlaylist.setIncludeStarredOnly(newValue);
                PlaylistManager.get().updatePlaylist(mPlaylist);
            }
        }));
        items.add(new SettingItemSection("INCLUDE"));
        items.add(new SettingItemSwitchCb("Played", "libsynPlaylistPlayed", mPlaylist.isIncludePlayed(), new SettingItemSwitchCb.SwitchCallback() {
            @Override
            public void switchChanged(boolean newValue) {
                mPlaylist.setIncludePlayed(newValue);
                PlaylistManager.get().updatePlaylist(mPlaylist);
            }
        }));
        items.add(new SettingItemSwitchCb("Audio", "libsynPlaylistAudio", mPlaylist.isIncludeAudio(), new SettingItemSwitchCb.SwitchCallback() {
            @Override
            public void switchChanged(boolean newValue) {
                mPlaylist.setIncludeAudio(newValue);
                PlaylistManager.get().updatePlaylist(mPlaylist);
            }
        }));
        items.add(new SettingItemSwitchCb("Video", "libsynPlaylistVideo", mPlaylist.isIncludeVideo(), new SettingItemSwitchCb.SwitchCallback() {
            @Override
            public void switchChanged(boolean newValue) {
                mPlaylist.setIncludeVideo(newValue);
                PlaylistManager.get().updatePlaylist(mPlaylist);
            }
        }));
        // The Premium switch is added only when ShowManager reports premium installed, so the row
        // count can differ by one.
        if (ShowManager.get().premiumInstalled()) {
            items.add(new SettingItemSwitchCb("Premium", "libsynPlaylistPremium", mPlaylist.isIncludePremium(), new SettingItemSwitchCb.SwitchCallback() {
                @Override
                public void switchChanged(boolean newValue) {
                    mPlaylist.setIncludePremium(newValue);
                    PlaylistManager.get().updatePlaylist(mPlaylist);
                }
            }));
        }
        SettingItemAdapter adapter = new SettingItemAdapter(getActivity(), items);
        mPlaylistEditListView.setAdapter(adapter);
        // The picker opens on the date the row shows; dateChosen keeps it up to date.
        mPickerDate = playlistDate;
        // Section headers are skipped; other rows are told apart by their setting name.
        mPlaylistEditListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = (SettingItem) parent.getItemAtPosition(position);
                if (!item.isSection()) {
                    if (item.getSettingName() == "libsynPlaylistName") {
                        // The name dialog is prefilled with the current name, with the cursor
                        // placed at its end.
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        final EditText edittext = new EditText(getActivity());
                        edittext.setText(mPlaylist.getName());
                        edittext.setSelection(edittext.getText().length());
                        alert.setTitle("Modify Name");
                        alert.setView(edittext);
                        // Save persists the name first, then retitles the row and notifies the
                        // adapter so the list redraws; Cancel changes nothing.
                        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newValue = edittext.getText().toString();
                                mPlaylist.setName(newValue);
                                PlaylistManager.get().updatePlaylist(mPlaylist);
                                item.setTitle(newValue);
                                SettingItemAdapter adapter = ((SettingItemAdapter) mPlaylistEditListView.getAdapter());
                                adapter.notifyDataSetChanged();
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });
                        alert.show();
                    } else if (item.getSettingName() == "libsynPlaylistTitlesMatching") {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        final EditText edittext = new EditText(getActivity());
                        // Prefilled with the stored filter term, not with the Empty placeholder
                        // the row may show.
                        edittext.setText(mPlaylist.getFilterTerm());
                        edittext.setSelection(edittext.getText().length());
                        alert.setTitle("Modify Titles Matching");
                        alert.setView(edittext);
                        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newValue = edittext.getText().toString();
                                mPlaylist.setFilterTerm(newValue);
                                PlaylistManager.get().updatePlaylist(mPlaylist);
                                // A blank filter puts Empty back in the subtitle, matching the
                                // placeholder used when the list is built.
                                if (Utils.empty(newValue)) {
                                    ((SettingItemTextSubtitle) item).setSubTitle("Empty");
                                } else {
                                    ((SettingItemTextSubtitle) item).setSubTitle(newValue);
                                }
                                SettingItemAdapter adapter = ((SettingItemAdapter) mPlaylistEditListView.getAdapter());
                                adapter.notifyDataSetChanged();
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });
                        alert.show();
                    } else if (item.getSettingName() == "libsynPlaylistNewerThan") {
                        // The picker is passed mPickerDate under the key it reads for its initial
                        // date, and reports back to dateChosen because this fragment is set as its
                        // callback.
                        DatePickerFragment newFragment = new DatePickerFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("tv.wizzard.podcastapp.datepicker_initial_date", mPickerDate);
                        newFragment.setArguments(args);
                        newFragment.setCallback(PlaylistEditFragment.this);
                        newFragment.show(getActivity().getFragmentManager(), "datePicker");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Stores the chosen date on the playlist, remembers it for the next time the picker opens,
     * persists the playlist, then reformats the date row's subtitle. Unlike the initial build, the
     * chosen date is shown as is, without the cutoff.
     */
    @Override
    public void dateChosen(Date newDate) {
        mPlaylist.setIncludeNewerThan(newDate);
        mPickerDate = newDate;
        PlaylistManager.get().updatePlaylist(mPlaylist);
        // Stops at the first row with the date setting name; onCreateView adds only one such row.
        for (SettingItem item : items) {
            if (item.getSettingName() == "libsynPlaylistNewerThan") {
                java.text.DateFormat formatter = new SimpleDateFormat("MM/dd/yy");
                ((SettingItemTextSubtitle) item).setSubTitle(formatter.format(newDate));
                break;
            }
        }
        // Without this notify the list keeps drawing the old subtitle.
        SettingItemAdapter adapter = ((SettingItemAdapter) mPlaylistEditListView.getAdapter());
        adapter.notifyDataSetChanged();
    }

    /**
     * On leaving the screen, saves the playlist's list descriptor as JSON under list_descriptor
     * followed by the descriptor's type and destination id. Example: a type that prints as 2 and
     * an id of 15 give the key list_descriptor215.
     */
    @Override
    public void onPause() {
        super.onPause();
        Gson gson = new GsonBuilder().create();
        ListDescriptor listDescriptor = mPlaylist.determineListDescriptor();
        Utils.saveStringPreference(gson.toJson(listDescriptor), "list_descriptor" + listDescriptor.getType() + listDescriptor.getDestId());
    }
}
