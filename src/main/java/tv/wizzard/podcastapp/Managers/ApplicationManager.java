/*
 * Singleton access to the application record stored in the database, for reading it and writing
 * updates through the database helper.
 */
package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.ApplicationDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class ApplicationManager {
    private static ApplicationManager sApplicationManager;

    public static ApplicationManager get() {
        if (sApplicationManager == null) {
            sApplicationManager = new ApplicationManager();
        }

        return sApplicationManager;
    }

    private ApplicationManager() {
    }

    public long updateApplication(Application app) {
        return PodcastAppDatabaseHelper.get().updateApplication(app);
    }

    /**
     * Takes the first row of the query and returns null when the query yields no row, so callers
     * must handle null.
     */
    public Application getApplication() {
        Application app = null;

        ApplicationDatabase.AppCursor cursor = PodcastAppDatabaseHelper.get().queryApplication();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            app = cursor.getApp();
        }
        cursor.close();

        return app;
    }
}
