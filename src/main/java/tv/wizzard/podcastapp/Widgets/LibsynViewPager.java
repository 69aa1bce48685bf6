package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

// SKELETON: real behaviour to be written.
public class LibsynViewPager extends ViewPager {
    public LibsynViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
