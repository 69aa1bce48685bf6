/*
 * Abstract base for descriptors that tell a list page what to show: a type code from the TYPE_
 * constants, a destination id, the last selected id and a restoring flag. It also declares
 * abstract hooks for filtering, refresh and the options menu. It implements Parcelable without
 * supplying its methods, so each concrete subclass must write and read whichever of these fields
 * it wants preserved.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import tv.wizzard.podcastapp.MainViews.ListMainFragment;

public abstract class LibsynListDescriptor implements Parcelable {
    public static final int TYPE_EPISODES        = 0;
    public static final int TYPE_FAVORITES       = 1;
    public static final int TYPE_DOWNLOADS       = 2;
    public static final int TYPE_ALERTS          = 3;
    public static final int TYPE_PLAYLISTS       = 4;
    public static final int TYPE_CATEGORY        = 5;
    public static final int TYPE_CATEGORY_LIST   = 6;
    public static final int TYPE_PLAYLIST_DETAIL_OFFSET = 1000;

    protected int mType;
    /**
     * Stays 0 until setDestId is called.
     */
    protected long mDestId = 0;
    protected long mLastSelectedLibsynId;
    /**
     * Only stored and returned here; no method in this class reads it.
     */
    protected boolean mIsRestoring;

    public abstract boolean isFiltered();
    public abstract boolean isRefreshable();
    public abstract boolean hasOptionsMenu();

    public abstract void defineMenu(Activity act, Menu menu, MenuInflater inflater, ListMainFragment.OnActionToggledListener onActionToggledListener);
    public abstract void onOptionsItemSelected(Activity act, MenuItem item);

    public int getType() {
        return mType;
    }
    public long getDestId() { return mDestId; }
    public void setDestId(long destId) {
        mDestId = destId;
    }

    public boolean isRestoring() {
        return mIsRestoring;
    }
    public void setRestoring(boolean restoring) {
        mIsRestoring = restoring;
    }

    public long getLastSelectedLibsynId() {
        return mLastSelectedLibsynId;
    }
    public void setLastSelectedLibsynId(long libsynId) {
        mLastSelectedLibsynId = libsynId;
    }
}
