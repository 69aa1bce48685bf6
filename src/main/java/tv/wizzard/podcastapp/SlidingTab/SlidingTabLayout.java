/*
 * Keeps one TabStrip inside a horizontal scroll view and ties it to a ViewPager. setViewPager
 * fills the strip with one equally weighted TextView per page and registers an internal listener
 * on the pager. That listener moves the strip's bar on every scroll callback, marks the selected
 * tab, records the scroll state and forwards each callback to the outside listener. TabStrip
 * stores a position and offset, and onDraw turns them into the bar's left and right edges.
 */
package tv.wizzard.podcastapp.SlidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

/**
 * A row of tabs over a ViewPager, one per page, titled by the adapter's getPageTitle. A tapped tab
 * turns the pager to its page; a bar under the tabs follows the pager as it is swiped. The
 * pager's page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Sizes are in dp and are scaled by the display density wherever they are used.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 12;
    /**
     * Opacity of the tabs that are not selected; the selected tab is drawn fully opaque.
     */
    private static final float UNSELECTED_ALPHA = 0.6f;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * Last scroll state the pager reported; onPageSelected reads it to tell a swipe from a jump.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the weighted tabs stretch across the whole width when they
        // fit.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            // The pager must already have its adapter, because populateTabStrip reads the page
            // count and titles from it.
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // Converts dp to pixels: 12 dp at density 2.0 gives 24 px on each side.
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the index for the click listener below.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setTextColor(getResources().getColor(R.color.text_primary));
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip equally; three tabs in 900 px are 300 px
            // each.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Marks the current page and places the bar at once, without waiting for a pager callback.
        mTabStrip.selectTab(mViewPager.getCurrentItem());
        mTabStrip.moveIndicator(mViewPager.getCurrentItem(), 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is the page at the left edge and the offset runs from 0 to 1 toward the
            // next page; halfway from page 1 to page 2 gives 1 and 0.5.
            mTabStrip.moveIndicator(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept for onPageSelected, which moves the bar itself only when this is idle.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager scrolls, onPageScrolled moves the bar; a jump moves it here
            mTabStrip.selectTab(position);
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.moveIndicator(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The tabs side by side, with the bar drawn under the selected one (between two while the
     * pager is between pages).
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and without this call no bar would be drawn.
            setWillNotDraw(false);
            mIndicatorPaint.setColor(context.getResources().getColor(R.color.accent));
            // 3 dp at density 2.0 gives a 6 px bar.
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        }

        void selectTab(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
                getChildAt(i).setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
            }
        }

        void moveIndicator(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            // Only stores the values; the bar is drawn in onDraw on the next pass.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Covers a position with no tab behind it, such as position 0 before any tabs are
            // added.
            if (mSelectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(mSelectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Slides both edges toward the next tab: with tab 0 at 0–300, tab 1 at 300–600 and an
            // offset of 0.5, the bar spans 150–450. The last tab has no next tab, so its bar stays
            // put.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            // The bar fills the bottom mIndicatorHeight pixels of the strip.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }
}
