package tv.wizzard.podcastapp.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loads one object in the background and keeps it, so a restarted screen gets it back at once.
 */
public abstract class DataLoader<D> extends AsyncTaskLoader<D> {
    private D mData;

    public DataLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(D data) {
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }
}
