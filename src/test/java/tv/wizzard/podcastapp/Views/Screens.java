package tv.wizzard.podcastapp.Views;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.Managers.BgImageManager;

/**
 * Test rule: screens started through it are closed after the test, as the system would close
 * them (their fragments let go of the managers and static flags), and the database and background
 * image singletons are dropped, so the next test starts on its own application.
 */
public class Screens extends ExternalResource {
    private final List<ActivityController<? extends AppCompatActivity>> mStarted = new ArrayList<>();

    public <T extends AppCompatActivity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mStarted.add(controller);
        return controller;
    }

    @Override
    protected void after() {
        for (ActivityController<? extends AppCompatActivity> controller : mStarted) {
            Lifecycle.State state = controller.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                controller.stop();
            }
            if (state != Lifecycle.State.DESTROYED) {
                controller.destroy();
            }
        }
        PodcastAppDatabaseHelper.get().close();
        ReflectionHelpers.setStaticField(PodcastAppDatabaseHelper.class, "sPodcastAppDatabaseHelper", null);
        ReflectionHelpers.setStaticField(BgImageManager.class, "sBgImageManager", null);
    }
}
