package tv.wizzard.podcastapp;

import java.lang.reflect.Field;

import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.Managers.BgImageManager;
import tv.wizzard.podcastapp.Managers.MainMenuManager;

/**
 * Drops the app's singletons that a started MainActivity fills, so the next test, with its own
 * application, database and preferences, starts as a new process would.
 */
public final class AppStatics {
    private AppStatics() {
    }

    public static void reset() throws Exception {
        PodcastAppDatabaseHelper.get().close();
        clear(PodcastAppDatabaseHelper.class, "sPodcastAppDatabaseHelper");
        clear(MainMenuManager.class, "sMainMenuManager");
        clear(BgImageManager.class, "sBgImageManager");
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
