/*
 * Loader whose loadInBackground returns the Application currently held by ApplicationManager.
 */
package tv.wizzard.podcastapp.Loaders;

import android.content.Context;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.Managers.ApplicationManager;

public class ApplicationLoader extends DataLoader<Application> {

    public ApplicationLoader(Context context) {
        super(context);
    }

    @Override
    public Application loadInBackground() {
        return ApplicationManager.get().getApplication();
    }
}
