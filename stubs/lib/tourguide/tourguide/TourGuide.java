// Stand-in for the tourguide library's TourGuide: a tooltip and overlay shown over a target view.
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adds an overlay, an optional pointer and a tooltip to the activity's decor view, the tooltip
 * placed by its gravity beside the target and moved again whenever the window lays out.
 * cleanUp() removes them. A guide recorded with playLater() is played by playInSequence().
 */
public class TourGuide {
    /** Only a click guide exists here. */
    public enum Technique { Click }

    /** Only a click motion exists here. */
    public enum MotionType { ClickOnly }

    protected Activity mActivity;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private Pointer mPointer;
    private View mTarget;

    private View mToolTipView;
    private OverlayView mOverlayView;
    private View mPointerView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    private Sequence mSequence;
    private int mSequenceIndex;

    public TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide motionType(MotionType motionType) {
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    /**
     * The tooltip view while or after it is shown, null before.
     */
    public View getToolTip() {
        return mToolTipView;
    }

    public TourGuide playOn(View target) {
        mTarget = target;
        show(mOverlay != null ? mOverlay.mOnClickListener : null);
        return this;
    }

    /**
     * Records the target only; a Sequence shows it later.
     */
    public TourGuide playLater(View target) {
        mTarget = target;
        return this;
    }

    /**
     * Shows the sequence's guides one at a time through this guide's views. With
     * ContinueMethod.Overlay a tap on the overlay shows the next one, and after the last removes
     * everything.
     */
    public TourGuide playInSequence(Sequence sequence) {
        mSequence = sequence;
        mSequenceIndex = 0;
        playStep();
        return this;
    }

    private void playStep() {
        TourGuide guide = mSequence.mGuides.get(mSequenceIndex);
        mToolTip = guide.mToolTip;
        mOverlay = guide.mOverlay != null ? guide.mOverlay : mSequence.mDefaultOverlay;
        // Guides carry no pointer of their own here.
        mPointer = mSequence.mDefaultPointer;
        mTarget = guide.mTarget;

        View.OnClickListener onOverlayClick = mOverlay != null ? mOverlay.mOnClickListener : null;
        if (mSequence.mContinueMethod == Sequence.ContinueMethod.Overlay) {
            onOverlayClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cleanUp();
                    mSequenceIndex++;
                    if (mSequenceIndex < mSequence.mGuides.size()) {
                        playStep();
                    }
                }
            };
        }
        show(onOverlayClick);
    }

    public void cleanUp() {
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (mLayoutListener != null) {
            decor.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
        if (mToolTipView != null) {
            decor.removeView(mToolTipView);
        }
        if (mPointerView != null) {
            decor.removeView(mPointerView);
            mPointerView = null;
        }
        if (mOverlayView != null) {
            final View overlayView = mOverlayView;
            mOverlayView = null;
            if (mOverlay.mExitAnimation != null) {
                // Removed once the exit animation has had its time.
                overlayView.setClickable(false);
                overlayView.startAnimation(mOverlay.mExitAnimation);
                overlayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decor.removeView(overlayView);
                    }
                }, mOverlay.mExitAnimation.getDuration());
            } else {
                decor.removeView(overlayView);
            }
        }
    }

    private void show(View.OnClickListener onOverlayClick) {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();

        if (mOverlay != null) {
            mOverlayView = new OverlayView(mActivity, mOverlay);
            // Clickable even with no listener, so taps do not reach the views below.
            mOverlayView.setClickable(true);
            mOverlayView.setOnClickListener(onOverlayClick);
            decor.addView(mOverlayView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mOverlay.mEnterAnimation != null) {
                mOverlayView.startAnimation(mOverlay.mEnterAnimation);
            }
        }

        if (mPointer != null) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(mPointer.mColor);
            mPointerView = new View(mActivity);
            mPointerView.setBackground(dot);
            int size = dp(24);
            decor.addView(mPointerView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        }

        mToolTipView = buildToolTipView();
        decor.addView(mToolTipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT));

        // The target may not be laid out yet: the views are placed again after every layout.
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                place();
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        place();
    }

    private View buildToolTipView() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(mToolTip.mBackgroundColor);
        int padding = dp(12);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(mActivity);
        title.setText(mToolTip.mTitle);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);

        TextView description = new TextView(mActivity);
        description.setText(mToolTip.mDescription);
        description.setTextColor(Color.WHITE);
        description.setTextSize(14);
        layout.addView(description);
        return layout;
    }

    /**
     * Puts the tooltip beside the target by its gravity, kept inside the window, the pointer on
     * the target's centre, and the overlay's uncovered rectangle on the target.
     */
    private void place() {
        View decor = mActivity.getWindow().getDecorView();
        int[] decorLocation = new int[2];
        decor.getLocationOnScreen(decorLocation);
        int[] location = new int[2];
        mTarget.getLocationOnScreen(location);
        int left = location[0] - decorLocation[0];
        int top = location[1] - decorLocation[1];
        Rect target = new Rect(left, top, left + mTarget.getWidth(), top + mTarget.getHeight());

        mToolTipView.measure(
                View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
        int width = mToolTipView.getMeasuredWidth();
        int height = mToolTipView.getMeasuredHeight();

        int x;
        switch (mToolTip.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x = target.left - width;
                break;
            case Gravity.RIGHT:
                x = target.right;
                break;
            default:
                x = target.centerX() - width / 2;
        }
        int y;
        switch (mToolTip.mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y = target.top - height;
                break;
            case Gravity.BOTTOM:
                y = target.bottom;
                break;
            default:
                y = target.centerY() - height / 2;
        }
        x = Math.max(0, Math.min(x, decor.getWidth() - width));
        y = Math.max(0, Math.min(y, decor.getHeight() - height));
        moveTo(mToolTipView, x, y);

        if (mPointerView != null) {
            int size = mPointerView.getLayoutParams().width;
            moveTo(mPointerView, target.centerX() - size / 2, target.centerY() - size / 2);
        }
        if (mOverlayView != null) {
            mOverlayView.setTarget(target);
        }
    }

    private static void moveTo(View view, int x, int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Only a real move asks for layout, so placing after a layout does not loop.
        if (params.leftMargin != x || params.topMargin != y) {
            params.leftMargin = x;
            params.topMargin = y;
            view.setLayoutParams(params);
        }
    }

    private int dp(int value) {
        return Math.round(value * mActivity.getResources().getDisplayMetrics().density);
    }

    /**
     * The overlay's colour over the whole window, or around the target with Style.Rectangle.
     */
    private static class OverlayView extends View {
        private final Paint mPaint = new Paint();
        private final Overlay.Style mStyle;
        private final Rect mTarget = new Rect();

        OverlayView(Context context, Overlay overlay) {
            super(context);
            mPaint.setColor(overlay.mBackgroundColor);
            mStyle = overlay.mStyle;
        }

        void setTarget(Rect target) {
            if (!mTarget.equals(target)) {
                mTarget.set(target);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            if (mStyle == Overlay.Style.Rectangle) {
                canvas.drawRect(0, 0, width, mTarget.top, mPaint);
                canvas.drawRect(0, mTarget.bottom, width, height, mPaint);
                canvas.drawRect(0, mTarget.top, mTarget.left, mTarget.bottom, mPaint);
                canvas.drawRect(mTarget.right, mTarget.top, width, mTarget.bottom, mPaint);
            } else {
                canvas.drawRect(0, 0, width, height, mPaint);
            }
        }
    }
}
