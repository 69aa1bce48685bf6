package tv.wizzard.podcastapp.SlidingTab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// SKELETON: real behaviour to be written.
public class SlidingTabLayout extends HorizontalScrollView {
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }
}
