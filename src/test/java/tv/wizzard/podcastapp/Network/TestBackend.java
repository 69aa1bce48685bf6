package tv.wizzard.podcastapp.Network;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Timer;

import standin.backend.BackendStandIn;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.BgImageManager;
import tv.wizzard.podcastapp.Managers.CategoryManager;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.Managers.ExternalShowManager;
import tv.wizzard.podcastapp.Managers.FavoritesManager;
import tv.wizzard.podcastapp.Managers.ItemCategoryManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.PlaylistOrderManager;
import tv.wizzard.podcastapp.Managers.RestoreViewManager;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.Views.CarModeFragment;

/**
 * Test rule: the backend stand-in on the port the app's configuration names, serving a copy of
 * its data that a test may change, a way to run the BackendService intents the app starts, and
 * activities bound to a real MediaPlayerService, as the system would. Background work (loaders,
 * AsyncTasks) runs as soon as it is started, its results reaching the main looper. The app's
 * singletons and static flags are reset before and after each test, here only.
 */
public class TestBackend extends ExternalResource {
    public static final int PORT = 18642;

    private final TemporaryFolder mDataDir = new TemporaryFolder();
    private BackendStandIn mServer;

    @Override
    protected void before() throws Throwable {
        resetStatics();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mDataDir.create();
        Files.copy(new File("stubs/backend/data/backend.json").toPath(), dataFile().toPath());
        mServer = BackendStandIn.start(PORT, mDataDir.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        Intent player = new Intent(app, MediaPlayerService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player,
                player.getComponent(), Robolectric.buildService(MediaPlayerService.class, player).create().get().onBind(player));
    }

    @Override
    protected void after() {
        mServer.stop();
        mDataDir.delete();
        resetStatics();
    }

    public BackendStandIn server() {
        return mServer;
    }

    /**
     * The stand-in's data file (a copy); the stand-in reads it again when it changes.
     */
    public File dataFile() {
        return new File(mDataDir.getRoot(), "backend.json");
    }

    public String readData() throws IOException {
        return new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8);
    }

    public void writeData(String text) throws IOException {
        Files.write(dataFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs every BackendService intent started so far, or due from a scheduled alarm, and those
     * they start, to the end, on one service instance, as an IntentService works through its queue.
     */
    public void runBackendService() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && isBackendService(Shadows.shadowOf(alarm.operation).getSavedIntent())
                    && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        BackendService service = null;
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (isBackendService(intent)) {
                if (service == null) {
                    service = Robolectric.buildIntentService(BackendService.class, intent).create().get();
                }
                service.onHandleIntent(intent);
            }
        }
        if (service != null) {
            service.onDestroy();
        }
    }

    /**
     * Starts and runs a full refresh of one show.
     */
    public void refreshShow(long destId) {
        Intent intent = new Intent(LibsynApp.getContext(), BackendService.class);
        intent.putExtra(BackendService.EXTRA_DESTID, destId);
        LibsynApp.getContext().startService(intent);
        runBackendService();
    }

    /**
     * Works the playlists out now (favorites and downloads are read through theirs), as
     * PlaylistManager's timer would a second after a change, in its place.
     */
    public void runPlaylistPass() {
        cancelPlaylistTimer();
        PlaylistManager.get().determineAllPlaylistNow();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cancelPlaylistTimer() {
        PlaylistManager manager = ReflectionHelpers.getStaticField(PlaylistManager.class, "sPlaylistManager");
        Timer timer = manager == null ? null : ReflectionHelpers.<Timer>getField(manager, "mDelayTimer");
        if (timer != null) {
            timer.cancel();
        }
    }

    private static boolean isBackendService(Intent intent) {
        return intent.getComponent() != null
                && BackendService.class.getName().equals(intent.getComponent().getClassName());
    }

    /**
     * The app's singletons outlive a test: the database helper would carry its shows and episodes
     * into the next test, the managers their caches (an unchanged menu starts no refresh); static
     * flags go back to their start values; a pending playlist pass is dropped with its manager.
     */
    private static void resetStatics() {
        cancelPlaylistTimer();
        try {
            for (Field field : SINGLETONS) {
                field.setAccessible(true);
                if (field.get(null) instanceof PodcastAppDatabaseHelper) {
                    ((PodcastAppDatabaseHelper) field.get(null)).close();
                }
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CarModeFragment.CarModeActive = false;
        ReflectionHelpers.setStaticField(ExternalShowManager.class, "mLaunchDestId", 0L);
    }

    private static final Field[] SINGLETONS = singletons(PodcastAppDatabaseHelper.class,
            MainMenuManager.class, ApplicationManager.class, DownloadsManager.class, ShowManager.class, ItemManager.class,
            AlertsManager.class, CategoryManager.class, ItemCategoryManager.class,
            FavoritesManager.class, PlaylistManager.class, PlaylistOrderManager.class,
            RestoreViewManager.class, BgImageManager.class, SNSManager.class);

    private static Field[] singletons(Class<?>... classes) {
        Field[] fields = new Field[classes.length];
        for (int i = 0; i < classes.length; i++) {
            for (Field field : classes[i].getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && classes[i].isAssignableFrom(field.getType())) {
                    fields[i] = field;
                }
            }
        }
        return fields;
    }
}
