/*
 * Keeps the ActivityController of every screen a test starts through start, which runs setup
 * before recording it. After the test, each recorded screen is walked down the lifecycle from the
 * state it reached. The state is read once per screen, and only the pause, stop and destroy calls
 * still due are issued. A screen the test already stopped or destroyed is not taken through those
 * steps twice.
 */
package tv.wizzard.podcastapp.Views;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test rule: screens started through it are closed after the test, as the system would close
 * them (the app's singletons are reset by TestBackend).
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
    }
}
