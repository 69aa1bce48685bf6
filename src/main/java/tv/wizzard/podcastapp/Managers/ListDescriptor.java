/*
 * Describes one list page: its list type, its sort order and its filters (starred, downloaded,
 * search text, scope, played, audio, video, premium, age, category). It travels between Android
 * components as a Parcelable. For each list type it builds the action-bar toggle: a sort toggle
 * for episodes, whose choice is stored under the "LibsynSort" key, or an edit-mode toggle for
 * favorites, downloads and playlist-detail lists. The first time each toggle is shown it also
 * shows a one-time tooltip. It also chooses how an item is removed, resolves the playlist id
 * behind the list, and adopts sort, search and scope from a matching page descriptor.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.MainViews.ListMainFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class ListDescriptor extends LibsynListDescriptor implements MainMenuManager.pageDescriptorCallback {

    private final static String TAG = "ListDescriptor";

    public static final String EXTRA_LIST_DESCRIPTOR = "tv.wizzard.podcastapp.list_descriptor";

    /**
     * Sort order of the list. For episode lists it is reloaded from the "LibsynSort" key each time
     * hasOptionsMenu runs.
     */
    private boolean mIsAscending;
    private boolean mIsStar;
    private boolean mIsDownload;

    private long mIncludeNewerThan;
    private String mSearchText;
    private String mScopeText;

    // filter for items that have been played
    private boolean mIsPlayed;

    // include episodes categorized as video
    private boolean mIncludeVideo;

    // include episodes categorized as audio
    private boolean mIncludeAudio;

    // include episodes that are premium
    private boolean mIncludePremium;

    private boolean mFindCurrentlyPlaying;

    private long mItemCategoryId;

    /**
     * Only stored here and carried through the parcel; nothing in this class reads it.
     */
    private int mDrawerSelectedIdx;

    /**
     * Sets default filters by type. Favorites and downloads are ascending and filtered to starred
     * or downloaded items. Episodes and categories are descending and unfiltered. Playlist-detail
     * types only set ascending, so star and download stay false. Any other type leaves all three
     * false. A playlist-detail type carries its playlist id as mType -
     * TYPE_PLAYLIST_DETAIL_OFFSET.
     */
    public ListDescriptor(int type) {

        mType = type;
        mDestId = 0;

        if (mType == TYPE_EPISODES) {
            mIsAscending = false;
            mIsStar = false;
            mIsDownload = false;
        } else if (mType == TYPE_FAVORITES) {
            mIsAscending = true;
            mIsStar = true;
            mIsDownload = false;
        } else if (mType == TYPE_DOWNLOADS) {
            mIsAscending = true;
            mIsStar = false;
            mIsDownload = true;
        } else if (mType == TYPE_CATEGORY) {
            mIsAscending = false;
            mIsStar = false;
            mIsDownload = false;
        } else if (mType >= TYPE_PLAYLIST_DETAIL_OFFSET) {
            mIsAscending = true;
        }
    }

    /**
     * Applies the same per-type defaults as the one-argument constructor and must stay in step
     * with it. A nonzero destId makes getPlaylistId look up the favorites or downloads playlist
     * for that destination instead of reading a stored id.
     */
    public ListDescriptor(int type, long destId) {
        mType = type;
        mDestId = destId;

        if (mType == TYPE_EPISODES) {
            mIsAscending = false;
            mIsStar = false;
            mIsDownload = false;
        } else if (mType == TYPE_FAVORITES) {
            mIsAscending = true;
            mIsStar = true;
            mIsDownload = false;
        } else if (mType == TYPE_DOWNLOADS) {
            mIsAscending = true;
            mIsStar = false;
            mIsDownload = true;
        } else if (mType == TYPE_CATEGORY) {
            mIsAscending = false;
            mIsStar = false;
            mIsDownload = false;
        } else if (mType >= TYPE_PLAYLIST_DETAIL_OFFSET) {
            mIsAscending = true;
        }
    }

    /**
     * Restores every field through readFromParcel; used by CREATOR.
     */
    public ListDescriptor(Parcel p) {
        readFromParcel(p);
    }

    public boolean isAscending() {
        return mIsAscending;
    }

    public void setAscending(boolean isAscending) {
        this.mIsAscending = isAscending;
    }

    public void setIsStar(boolean isStar) {
        mIsStar = isStar;
    }

    public boolean isStar() {
        return mIsStar;
    }

    public void setIsDownload(boolean isDownload) {
        mIsDownload = isDownload;
    }

    public boolean isDownload() {
        return mIsDownload;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        this.mSearchText = searchText;
    }

    public String getScopeText() {
        return mScopeText;
    }

    public void setScopeText(String scopeText) {
        this.mScopeText = scopeText;
    }

    public long getIncludeNewerThan() {
        return mIncludeNewerThan;
    }

    public void setIncludeNewerThan(long includeNewerThan) {
        mIncludeNewerThan = includeNewerThan;
    }

    public boolean isPlayed() {
        return mIsPlayed;
    }

    public void setIsPlayed(boolean isPlayed) {
        this.mIsPlayed = isPlayed;
    }

    public boolean includeVideo() {
        return mIncludeVideo;
    }

    public void setIncludeVideo(boolean includeVideo) {
        this.mIncludeVideo = includeVideo;
    }

    public boolean includeAudio() {
        return mIncludeAudio;
    }

    public void setIncludeAudio(boolean includeAudio) {
        this.mIncludeAudio = includeAudio;
    }

    public boolean isIncludePremium() {
        return mIncludePremium;
    }

    public void setIncludePremium(boolean includePremium) {
        this.mIncludePremium = includePremium;
    }

    public boolean findCurrentlyPlaying() {
        return mFindCurrentlyPlaying;
    }

    public void setFindCurrentlyPlaying(boolean findCurrentlyPlaying) {
        mFindCurrentlyPlaying = findCurrentlyPlaying;
    }

    public long getItemCategoryId() {
        return mItemCategoryId;
    }

    public void setItemCategoryId(long itemCategoryId) {
        this.mItemCategoryId = itemCategoryId;
    }

    public int getDrawerSelectedIdx() {
        return mDrawerSelectedIdx;
    }

    public void setDrawerSelectedIdx(int drawerSelectedIdx) {
        mDrawerSelectedIdx = drawerSelectedIdx;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0, and the inherited fields (last selected id, restoring flag,
     * destination id) are included. The write order must match readFromParcel field for field, so
     * a new field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mIsAscending ? 1 : 0);
        dest.writeInt(mIsStar ? 1 : 0);
        dest.writeInt(mIsDownload ? 1 : 0);
        dest.writeString(mSearchText);
        dest.writeString(mScopeText);
        dest.writeLong(mLastSelectedLibsynId);
        dest.writeInt(mIsRestoring ? 1 : 0);
        dest.writeLong(mDestId);
        dest.writeLong(mIncludeNewerThan);
        dest.writeInt(mIsPlayed ? 1 : 0);
        dest.writeInt(mIncludeVideo ? 1 : 0);
        dest.writeInt(mIncludeAudio ? 1 : 0);
        dest.writeInt(mIncludePremium ? 1 : 0);
        dest.writeInt(mFindCurrentlyPlaying ? 1 : 0);
        dest.writeLong(mItemCategoryId);
        dest.writeInt(mDrawerSelectedIdx);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, and any nonzero int becomes true. A mismatch
     * would shift every later field.
     */
    private void readFromParcel(Parcel p) {
        mType = p.readInt();
        mIsAscending = p.readInt() != 0;
        mIsStar = p.readInt() != 0;
        mIsDownload = p.readInt() != 0;
        mSearchText = p.readString();
        mScopeText = p.readString();
        mLastSelectedLibsynId = p.readLong();
        mIsRestoring = p.readInt() != 0;
        mDestId = p.readLong();
        mIncludeNewerThan = p.readLong();
        mIsPlayed = p.readInt() != 0;
        mIncludeVideo = p.readInt() != 0;
        mIncludeAudio = p.readInt() != 0;
        mIncludePremium = p.readInt() != 0;
        mFindCurrentlyPlaying = (p.readInt() != 0 ? true : false);
        mItemCategoryId = p.readLong();
        mDrawerSelectedIdx = p.readInt();
    }

    /**
     * Lets Android rebuild instances from a parcel; ListPagerDescriptor reads its nested
     * descriptor through this.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ListDescriptor createFromParcel(Parcel source) {
            return new ListDescriptor(source);
        }

        public ListDescriptor[] newArray(int size) {
            return new ListDescriptor[size];
        }
    };

    /**
     * The "More ..." entry is ignored, so the previous scope stays in place. A null scope throws a
     * NullPointerException at equals.
     */
    public void setScope(String scope) {

        if (!scope.equals("More ...")) {
            this.mScopeText = scope;
        }

    }

    /**
     * Counts the star and download flags, non-empty search text, and any scope other than "All".
     * For example, scope "All" with empty search and no star or download flag gives false. The
     * played, audio, video, premium, age and category filters are not considered.
     */
    public boolean isFiltered() {
        return mIsStar || mIsDownload || !Utils.empty(mSearchText) || (!Utils.empty(mScopeText) && !mScopeText.equals("All"));
    }

    public boolean isRefreshable() {
        return mType == TYPE_EPISODES;
    }

    /**
     * Besides answering, this reloads mIsAscending for episode lists from the key the sort toggle
     * writes. The toggle in defineEpisodeMenu shows the stored order only after this has run.
     * Favorites, downloads and playlist-detail lists also get a menu; every other type gets none.
     */
    public boolean hasOptionsMenu() {

        boolean hasOptionsMenu = true;

        if (mType == TYPE_EPISODES) {
            mIsAscending = Utils.readBooleanPreference("LibsynSort");
        } else if ((mType != TYPE_FAVORITES) &&
                (mType != TYPE_DOWNLOADS) &&
                (mType < TYPE_PLAYLIST_DETAIL_OFFSET)) {
            hasOptionsMenu = false;
        }

        return hasOptionsMenu;
    }

    /**
     * Dispatches on the same types for which hasOptionsMenu returns true; any other type adds no
     * items.
     */
    public void defineMenu(Activity act, Menu menu, MenuInflater inflater,
                           final ListMainFragment.OnActionToggledListener onActionToggledListener) {

        // inspect the list type to determine how to handle the option menu
        // and call the appropriate method
        if (mType == TYPE_EPISODES) {
            this.defineEpisodeMenu(act, menu, inflater, onActionToggledListener);
        } else if (mType == TYPE_FAVORITES) {
            this.defineEditMenu(act, menu, inflater, onActionToggledListener);
        } else if (mType == TYPE_DOWNLOADS) {
            this.defineEditMenu(act, menu, inflater, onActionToggledListener);
        } else if (mType >= TYPE_PLAYLIST_DETAIL_OFFSET) {
            this.defineEditMenu(act, menu, inflater, onActionToggledListener);
        }
    }

    /**
     * Left empty; both toggles act through the listeners set in the define*Menu methods.
     */
    public void onOptionsItemSelected(Activity act, MenuItem item) {
    }

    public void defineEpisodeMenu(Activity act, Menu menu, MenuInflater inflater,
                                  final ListMainFragment.OnActionToggledListener onActionToggledListener) {


        inflater.inflate(R.menu.list_order, menu);
        final MenuItem menuItem = menu.findItem(R.id.list_order);

        // The toggle lives inside the menu item's action view, not in the menu item itself.
        ToggleButton action = menuItem
                .getActionView()
                .findViewById(R.id.list_toggle_sort);

        // Set before the listener is attached, so showing the current order does not save the
        // preference or trigger a refresh.
        action.setChecked(mIsAscending);

        action.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Acts only when the new state differs from the current order. For example,
                // descending (false) checked to true flips mIsAscending to true, saves it under
                // "LibsynSort", then asks the fragment to refresh.
                if (isChecked != isAscending()) {
                    setAscending(!isAscending());
                    Utils.saveBooleanPreference(mIsAscending, "LibsynSort");
                    onActionToggledListener.onActionRefresh();
                }
            }
        });

        // The flag is saved before the guide is shown, so later menu rebuilds never show it again.
        // The overlay is transparent, and a click on it removes the guide.
        String guideName = "LibsynEpisodeGuidePresented";
        if (!Utils.readBooleanPreference(guideName)) {

            Utils.saveBooleanPreference(true, guideName);

            final TourGuide guide = TourGuide.init(act);
            guide.with(TourGuide.Technique.Click)
                    .motionType(TourGuide.MotionType.ClickOnly)
                    .setToolTip(new ToolTip()
                            .setTitle("Did you know?")
                            .setBackgroundColor(act.getResources().getColor(R.color.primary_dark))
                            .setDescription(("Clicking here will toggle the episode order\nbetween Newest First and Oldest First"))
                            .setGravity(Gravity.LEFT))
                    .setOverlay(new Overlay()
                            .setBackgroundColor(Color.parseColor("#00000000"))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    guide.cleanUp();
                                }
                            }))
                    .playOn(menuItem.getActionView());
        }

    }

    public void defineEditMenu(Activity act, Menu menu, MenuInflater inflater,
                               final ListMainFragment.OnActionToggledListener onActionToggledListener) {

        inflater.inflate(R.menu.list_edit, menu);
        final MenuItem menuItem = menu.findItem(R.id.list_edit);

        ToggleButton action = menuItem
                .getActionView()
                .findViewById(R.id.list_toggle_edit);

        // Stops the framework from saving and restoring this toggle's checked state.
        action.setSaveEnabled(false);
        action.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Edit mode is switched before the refresh, so the refreshed list reflects the new
                // mode.
                onActionToggledListener.onActionEditMode(isChecked);
                onActionToggledListener.onActionRefresh();
            }
        });

        // Uses its own flag, separate from the episode-order guide, so each tooltip appears once.
        String guideName = "LibsynReorderGuidePresented";
        if (!Utils.readBooleanPreference(guideName)) {

            Utils.saveBooleanPreference(true, guideName);

            final TourGuide guide = TourGuide.init(act);
            guide.with(TourGuide.Technique.Click)
                    .motionType(TourGuide.MotionType.ClickOnly)
                    .setToolTip(new ToolTip()
                            .setTitle("Did you know?")
                            .setBackgroundColor(act.getResources().getColor(R.color.primary_dark))
                            .setDescription("Clicking here will allow reordering and removal\nof episodes from the list")
                            .setGravity(Gravity.BOTTOM | Gravity.LEFT))
                    .setOverlay(new Overlay()
                            .setBackgroundColor(Color.parseColor("#00000000"))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    guide.cleanUp();
                                }
                            }))
                    .playOn(menuItem.getActionView());
        }

    }

    /**
     * Removal depends on the list type. Favorites first asks for confirmation and unstars the item
     * only on yes. Downloads are toggled with no listener. Playlist-detail lists remove the item
     * from the playlist whose id is mType - TYPE_PLAYLIST_DETAIL_OFFSET. Any other type does
     * nothing.
     */
    public void requestItemRemove(Context context, final Item item) {

        if (mType == TYPE_FAVORITES) {
            FavoritesManager.get().askToggle(context, true, item, new FavoritesManager.yesToggleListener() {

                @Override
                public void askToggleYes() {
                    FavoritesManager.get().toggleFavorites(false, item);
                }
            });

        } else if (mType == TYPE_DOWNLOADS) {
            DownloadsManager.get().toggleDownloads(context, true, item, null);
        } else if (mType >= TYPE_PLAYLIST_DETAIL_OFFSET) {
            PlaylistManager.get().removeFromPlaylist(context, item, mType - TYPE_PLAYLIST_DETAIL_OFFSET);
        }
    }

    /**
     * Returns 0 when no playlist applies. With mDestId 0, favorites and downloads read stored ids,
     * and a playlist-detail type decodes its id, e.g. offset + 7 gives 7. With a nonzero mDestId,
     * only favorites and downloads are looked up, and a missing playlist or any other type gives
     * 0.
     */
    public long getPlaylistId() {

        long playlistId = 0;

        if (mDestId == 0) {
            if (mType == TYPE_FAVORITES) {
                playlistId = Utils.readLongPreference("LibsynStarPlaylist");
            } else if (mType == TYPE_DOWNLOADS) {
                playlistId = Utils.readLongPreference("LibsynDownloadPlaylist");
            } else if (mType >= TYPE_PLAYLIST_DETAIL_OFFSET) {
                playlistId = mType - TYPE_PLAYLIST_DETAIL_OFFSET;
            }
        } else {
            if (mType == TYPE_FAVORITES) {
                Playlist pl = PlaylistManager.get().getStarredPlaylist(mDestId);
                if (pl != null) {
                    playlistId = pl.getId();
                }
            } else if (mType == TYPE_DOWNLOADS) {
                Playlist pl = PlaylistManager.get().getDownloadedPlaylist(mDestId);
                if (pl != null) {
                    playlistId = pl.getId();
                }
            }
        }

        return playlistId;
    }

    /**
     * On a type match, this object (not the argument) takes the other's sort order, search text,
     * scope and last selected id. Filters and the destination are left unchanged, and any
     * non-ListDescriptor argument returns false.
     */
    public boolean isPageForDescriptor(Object currPageDescriptor) {

        boolean found = false;

        if (currPageDescriptor instanceof ListDescriptor) {

            ListDescriptor curr = (ListDescriptor)currPageDescriptor;

            if (curr.getType() == mType) {
                found = true;
                mIsAscending = curr.isAscending();
                mSearchText = curr.getSearchText();
                mScopeText = curr.getScopeText();
                mLastSelectedLibsynId = curr.getLastSelectedLibsynId();
            }
        }

        return found;
    }
}
