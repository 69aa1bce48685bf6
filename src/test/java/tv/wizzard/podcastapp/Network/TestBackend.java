package tv.wizzard.podcastapp.Network;

import android.app.Application;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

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
