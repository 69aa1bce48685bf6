/*
 * Forwards each onScrollChanged call, after ScrollView's own handling, to the one listener set by
 * setScrollViewListener.
 */
package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener of every scroll position change.
 */
public class ObservableScrollView extends ScrollView {
    private ScrollViewListener mScrollViewListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; null stops the forwarding.
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Until a listener is set, scrolling works as in a plain ScrollView.
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
