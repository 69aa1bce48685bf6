/*
 * Process-wide singleton for show queries and updates. Most methods pass straight through to the
 * PodcastAppDatabaseHelper singleton. getShow and premiumInstalled add their own cursor logic, and
 * cursors returned to callers are closed by those callers, as SNSManager does.
 */
package tv.wizzard.podcastapp.Managers;

import android.database.sqlite.SQLiteDatabase;

import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class ShowManager
{
    private static ShowManager sShowManager = null;

    public static ShowManager get() {
        if (sShowManager == null)
            sShowManager = new ShowManager();
        return sShowManager;
    }

    private ShowManager() {
    }

    public long updateShow(SQLiteDatabase db, Show show)
    {
        return PodcastAppDatabaseHelper.get().updateShow(db, show);
    }

    public long updateShow( Show show)
    {
        return PodcastAppDatabaseHelper.get().updateShow(show);
    }

    /**
     * Returns the first row for the id, or null. On an empty cursor, isAfterLast is true, so no
     * show is read. The cursor is closed on both paths.
     */
    public Show getShow(long id)
    {
        Show show = null;
        ShowDatabase.ShowCursor cursor = PodcastAppDatabaseHelper.get().queryShow(id);
        cursor.moveToFirst();
        if( !cursor.isAfterLast() )
        {
            show = cursor.getShow();
        }
        cursor.close();
        return show;
    }

    public ShowDatabase.ShowCursor getShows( SQLiteDatabase db)
    {
        return PodcastAppDatabaseHelper.get().queryShows(db);
    }

    public ShowDatabase.ShowCursor getShows()
    {
        return PodcastAppDatabaseHelper.get().queryShows();
    }

    public ShowDatabase.ShowCursor queryMyShowsWithAudio() {
        return PodcastAppDatabaseHelper.get().queryMyShowsWithAudio();
    }

    public ShowDatabase.ShowCursor queryMyShows(String constraint) {
        return PodcastAppDatabaseHelper.get().queryMyShows(constraint);
    }

    public ShowDatabase.ShowCursor queryMyPushShows() {
        return PodcastAppDatabaseHelper.get().queryMyPushShows();
    }

    /**
     * An empty app_dest_id counts as a catalog build; that build returns true if any show in
     * queryMyShows("") has premium. Otherwise the id is parsed with Long.valueOf, which throws
     * NumberFormatException on non-numeric text, and the result is true only when that show
     * exists, its archives state is "premium", and hasPremium() is true.
     */
    public boolean premiumInstalled()
    {
        boolean isAppCatalog =  Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
        if ( isAppCatalog )
        {
            ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows("");
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Show show = cursor.getShow();
                if (show.hasPremium()) {
                    // Closed here too, because the early return skips the close after the loop.
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        else {
            Show show = ShowManager.get().getShow(Long.valueOf(LibsynApp.getContext().getResources().getString(R.string.app_dest_id)));
            if ((show == null) || (show.getArchivesState() != null && show.getArchivesState().equals("premium"))) {
                if (show != null && show.hasPremium()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean updateInstallPosition(long destId, int installPosition)
    {
        return PodcastAppDatabaseHelper.get().updateInstallPositionForShow(destId, installPosition);
    }
}
