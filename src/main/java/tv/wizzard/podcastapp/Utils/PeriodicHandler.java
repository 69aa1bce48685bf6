/*
 * Runs a callback on the main thread right away, then repeats it at a fixed interval until
 * stopUpdates is called.
 */
package tv.wizzard.podcastapp.Utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back on the main thread at once and then every interval until stopped.
 */
public class PeriodicHandler {

    public interface PeriodicCallbacks {
        void onPeriodicUpdate();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PeriodicCallbacks mCallbacks;
    private int mInterval;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            mCallbacks.onPeriodicUpdate();
            // Reposts itself after each callback, so the interval runs from the end of one update
            // to the start of the next.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public PeriodicHandler(PeriodicCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void startUpdates(int ms) {
        mInterval = ms;
        // Removing the pending run first keeps a single chain, so calling this twice does not
        // double the rate.
        mHandler.removeCallbacks(mUpdate);
        mHandler.post(mUpdate);
    }

    public void stopUpdates() {
        mHandler.removeCallbacks(mUpdate);
    }
}
