/*
 * Loader for one show: the destination id given at construction is looked up through ShowManager
 * each time loadInBackground runs.
 */
package tv.wizzard.podcastapp.Loaders;

import android.content.Context;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Managers.ShowManager;

public class ShowLoader extends DataLoader<Show> {
    private long mDestId;

    public ShowLoader(Context context, long destId) {
        super(context);
        mDestId = destId;
    }

    @Override
    public Show loadInBackground() {
        return ShowManager.get().getShow(mDestId);
    }
}
