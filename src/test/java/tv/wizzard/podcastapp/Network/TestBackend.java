package tv.wizzard.podcastapp.Network;

import android.app.Application;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import standin.backend.BackendStandIn;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Player.MediaPlayerService;

/**
 * Test rule: the backend stand-in on the port the app's configuration names, a way to run the
 * BackendService intents the app starts, and activities bound to a real MediaPlayerService, as the
 * system would.
 */
public class TestBackend extends ExternalResource {
    public static final int PORT = 18642;

    private BackendStandIn mServer;

    @Override
    protected void before() throws Throwable {
        mServer = BackendStandIn.start(PORT, new File("stubs/backend/data"));
        Application app = RuntimeEnvironment.getApplication();
        Intent player = new Intent(app, MediaPlayerService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player,
                player.getComponent(), Robolectric.buildService(MediaPlayerService.class, player).create().get().onBind(player));
    }

    @Override
    protected void after() {
        mServer.stop();
        resetSingletons();
    }

    /**
     * The app's singletons (a static field of the class's own type) start afresh in the next test,
     * as in a new process; the database helper is closed first.
     */
    private static void resetSingletons() {
        try (Stream<Path> files = Files.walk(Paths.get("target/classes/tv/wizzard/podcastapp"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = Paths.get("target/classes").relativize(file).toString();
                if (!name.endsWith(".class") || name.contains("$")) {
                    continue;
                }
                Class<?> c = Class.forName(name.replace(".class", "").replace('/', '.'), false, LibsynApp.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == c) {
                        field.setAccessible(true);
                        if (field.get(null) instanceof SQLiteOpenHelper) {
                            ((SQLiteOpenHelper) field.get(null)).close();
                        }
                        field.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public BackendStandIn server() {
        return mServer;
    }

    /**
     * Runs every BackendService intent started so far, and those they start, to the end, on one
     * service instance, as an IntentService works through its queue.
     */
    public void runBackendService() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        BackendService service = null;
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && BackendService.class.getName().equals(intent.getComponent().getClassName())) {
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
}
