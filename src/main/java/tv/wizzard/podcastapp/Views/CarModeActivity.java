/*
 * Hosts the car-mode fragment in a layout without the now-playing fragment, and closes itself on
 * configuration changes unless the fragment has locked car mode on. The lock state comes from the
 * fragment through CarModeToggleCallback.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.content.res.Configuration;

import tv.wizzard.podcastapp.R;

public class CarModeActivity extends SingleFragmentActivity implements CarModeFragment.CarModeToggleCallback {
    private static final String TAG = "CarModeActivity";

    private boolean mCarModeLocked = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_no_now_playing_fragment;
    }

    @Override
    protected Fragment createFragment() {
        long fragmentElemId = 0;
        if (getIntent().hasExtra("tv.wizzard.podcastapp.list_element_id"))
            fragmentElemId = (long) getIntent().getSerializableExtra("tv.wizzard.podcastapp.list_element_id");

        return CarModeFragment.newInstance(fragmentElemId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // While unlocked, any configuration change delivered here, such as rotation, closes car
        // mode.
        if (!mCarModeLocked)
            finish();
    }

    @Override
    public void CarModeToggled(boolean value) {
        mCarModeLocked = value;

        // Unlocking in portrait closes at once. Unlocking in landscape keeps the screen until the
        // next configuration change.
        if (!mCarModeLocked && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            finish();
    }
}
