/*
 * Car-mode variant of the audio item detail screen. A static flag marks it active between onCreate
 * and onDestroy. A lock button reports its state to a parent implementing CarModeToggleCallback,
 * and a day/night button switches between a dark and a light color scheme. A background task sets
 * the starting scheme from sunrise and sunset times, fetched from the backend or reused from
 * preferences when fetched within the last two hours. updateDynamicWidgets follows whatever the
 * player service is playing: it reloads the item and show when the playing item changes and tints
 * the transport buttons gray.
 */
package tv.wizzard.podcastapp.Views;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Map;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FragmentUtils;
import tv.wizzard.podcastapp.Utils.Utils;

public class CarModeFragment extends AudioItemDetailFragment {
    private static final String TAG = "CarModeFragment";

    /**
     * This flag is static, so it is shared by every instance. Any instance's onCreate sets it and
     * any instance's onDestroy clears it.
     */
    public static boolean CarModeActive = false;

    private View mRootView;
    private boolean mCarModeLocked = false;
    private Button mCarModeToggle;
    private ImageButton mCarModeNightToggle;
    private boolean mCarModeNight = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.carmode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CarModeActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CarModeActive = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        mCarModeToggle = (Button)mRootView.findViewById(R.id.carmode_toggle);
        mCarModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock state flips on each click, and the button then shows the action that
                // the next click will perform.
                mCarModeLocked = !mCarModeLocked;
                if (mCarModeLocked)
                    mCarModeToggle.setText(R.string.car_mode_unlock);
                else
                    mCarModeToggle.setText(R.string.car_mode_lock);

                // With no parent implementing the callback, a click only changes the button text.
                CarModeToggleCallback parentView = FragmentUtils.getParent(CarModeFragment.this, CarModeToggleCallback.class);
                if (parentView != null)
                    parentView.CarModeToggled(mCarModeLocked);
            }
        });

        mCarModeNightToggle = (ImageButton)mRootView.findViewById(R.id.carmode_daynight);
        mCarModeNightToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual switch here can later be overwritten if the weather task finishes after
                // the click.
                mCarModeNight = !mCarModeNight;
                if (mCarModeNight)
                    setDarkColors();
                else
                    setLightColors();
            }
        });

        // A new task starts on every onCreateView. Its callback runs on the UI thread and sets
        // both the night flag and the scheme, so the toggle stays consistent with what is shown.
        WeatherTask task = new WeatherTask(new WeatherTask.TaskCompleteCallback() {
            @Override
            public void dataReceived(boolean isDaytime) {
                if (isDaytime) {
                    mCarModeNight = false;
                    setLightColors();
                }
                else {
                    mCarModeNight = true;
                    setDarkColors();
                }
            }
        });
        task.execute();

        return mRootView;
    }

    /**
     * An id of 0 gives null, matching the other newInstance factories in this package.
     */
    public static ItemDetailFragment newInstance(long elemId) {
        Bundle args = new Bundle();
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", elemId);

        ItemDetailFragment fragment = null;
        if (elemId == 0)
            fragment = null;
        else {

            fragment = new CarModeFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    protected void updateDynamicWidgets() {
        if (mMediaPlayerService != null) {
            // The playback item is taken from the service on every update, so the screen tracks
            // whatever is currently playing rather than the item it opened with.
            mPlaybackItem = mMediaPlayerService.getPlaybackItem();

            if (mPlaybackItem != null) {
                long itemId = mPlaybackItem.getAssociatedItemId();

                // Example: if the service plays item 42 while mItem is item 17, item 42 and its
                // show are loaded and the static widgets are refreshed before the dynamic update.
                if (mItem == null || itemId != mItem.getItemId()) {
                    // Associated ids of 0 or below load nothing. If no item has been loaded yet,
                    // the update stops before super runs.
                    if (itemId > 0) {
                        mItem = ItemManager.get().getItem(itemId);
                        mShow = ShowManager.get().getShow(mItem.getDestId());

                        updateStaticWidgets();
                    }
                    if (mItem == null)
                        return;
                }

                super.updateDynamicWidgets();

                // The gray tint is applied after super.updateDynamicWidgets, so it replaces
                // whatever tint super gave these buttons on every update.
                if (mShow != null && mPlaybackItem != null) {
                    if (mMediaPrev != null)
                        mMediaPrev.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
                    if (mMediaNext != null)
                        mMediaNext.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));

                    if (mBack30 != null)
                        mBack30.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
                    if (mForward30 != null)
                        mForward30.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
                }
            }
        }
    }

    /**
     * Night scheme: black root with white buttons, and the mode icon shows the day image so it
     * offers the opposite mode. setLightColors mirrors it with the colors swapped.
     */
    private void setDarkColors() {
        mCarModeNightToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_day));
        mRootView.setBackgroundColor(getResources().getColor(android.R.color.black));

        mCarModeToggle.setBackgroundColor(getResources().getColor(android.R.color.white));
        mCarModeToggle.setTextColor(getResources().getColor(R.color.text_secondary));

        // View.setBackground exists only from API 16, so older versions use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            mBack30.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_circle_button));
            mForward30.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_circle_button));
        }
        else {
            mBack30.setBackground(getResources().getDrawable(R.drawable.white_circle_button));
            mForward30.setBackground(getResources().getDrawable(R.drawable.white_circle_button));
        }

        mMediaPrev.setBackgroundColor(getResources().getColor(android.R.color.white));

        mMediaNext.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    private void setLightColors() {
        mCarModeNightToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_night));
        mRootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        mCarModeToggle.setBackgroundColor(getResources().getColor(android.R.color.black));
        mCarModeToggle.setTextColor(getResources().getColor(R.color.text_primary));

        if (Build.VERSION.SDK_INT < 16) {
            mBack30.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_circle_button));
            mForward30.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_circle_button));
        }
        else {
            mBack30.setBackground(getResources().getDrawable(R.drawable.black_circle_button));
            mForward30.setBackground(getResources().getDrawable(R.drawable.black_circle_button));
        }

        mMediaPrev.setBackgroundColor(getResources().getColor(android.R.color.black));

        mMediaNext.setBackgroundColor(getResources().getColor(android.R.color.black));
    }

    private static class WeatherTask extends AsyncTask<Void, Void, MobileBackend> {
        /**
         * The value is in seconds because it is compared with System.currentTimeMillis() / 1000
         * and with the stored update time.
         */
        private static final long DURATION_2_HOURS = 7200; // in seconds

        public interface TaskCompleteCallback {
            public void dataReceived(boolean isDaytime);
        }

        private TaskCompleteCallback mTaskCompleteCallback;

        public WeatherTask(TaskCompleteCallback taskCompleteCallback) {
            mTaskCompleteCallback = taskCompleteCallback;
        }

        @Override
        protected MobileBackend doInBackground(Void... params) {
            MobileBackend backAPI = null;

            long lastUpdateTime = Utils.readLongPreference("libsyn_sunriseset_update_time");
            // Example: a stored update at 1000 s and a current time of 9000 s give 8000 > 7200, so
            // fresh data is fetched. A stored 0 means it was never fetched, which also forces a
            // fetch.
            if (lastUpdateTime == 0 || ((System.currentTimeMillis() / 1000) - lastUpdateTime) > DURATION_2_HOURS) {
                backAPI = new MobileBackend();
                // The network call runs on the background thread; the backend object carries the
                // response to onPostExecute on the UI thread.
                backAPI.getSunsetData();
            }

            // null means the cached times are fresh enough, so onPostExecute reads them from
            // preferences instead.
            return backAPI;
        }

        @Override
        protected void onPostExecute(MobileBackend api) {
            long sunRiseAt = 0;
            long sunSetAt = 0;
            long currentTime = 0;

            // Any exception while reading the times, such as a missing key cast to Double, ends
            // the method without a callback, so the current color scheme stays.
            try {
                if (api == null) {
                    sunRiseAt = Utils.readLongPreference("libsyn_sunrise");
                    sunSetAt = Utils.readLongPreference("libsyn_sunrset");
                    // Here the stored update time is used only as a flag: 0 means no times were
                    // ever saved, and in that case no callback is made.
                    currentTime = Utils.readLongPreference("libsyn_sunriseset_update_time");
                }
                else {
                    Object sysObject = api.getObjectForKey("sys");
                    // If "sys" is not a Map, currentTime stays 0, nothing is saved and no callback
                    // is made.
                    if (sysObject instanceof Map) {
                        Map detail = (Map) sysObject;
                        // The numeric values arrive as Double and are cut to whole epoch seconds.
                        // They are saved together with the fetch time so later runs within two
                        // hours reuse them.
                        sunRiseAt = ((Double)detail.get("sunrise")).longValue();
                        sunSetAt = ((Double)detail.get("sunset")).longValue();
                        currentTime = System.currentTimeMillis() / 1000;

                        Utils.saveLongPreference(sunRiseAt, "libsyn_sunrise");
                        Utils.saveLongPreference(sunSetAt, "libsyn_sunrset");
                        Utils.saveLongPreference(currentTime, "libsyn_sunriseset_update_time");
                    }
                }

                if (currentTime != 0 && mTaskCompleteCallback != null) {
                    // Day means strictly between sunrise and sunset, at the present time.
                    currentTime = System.currentTimeMillis() / 1000;
                    // Example: with sunrise at 100 and sunset at 200, a time of 150 is day. A time
                    // of 200 or 100 is night, because both bounds are excluded.
                    if (currentTime > sunRiseAt && currentTime < sunSetAt)
                        mTaskCompleteCallback.dataReceived(true);
                    else
                        mTaskCompleteCallback.dataReceived(false);
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Implemented by the host activity to learn whether car mode is locked; CarModeActivity uses
     * it to decide when to finish.
     */
    public interface CarModeToggleCallback {
        public void CarModeToggled(boolean value);
    }
}
