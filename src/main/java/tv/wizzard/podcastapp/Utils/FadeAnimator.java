package tv.wizzard.podcastapp.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * Fades a view in to VISIBLE or out to INVISIBLE. Repeated calls in the same direction do
 * nothing; a null view is allowed and never animates.
 */
public class FadeAnimator {
    private View mView;
    private long mDuration;
    private boolean mFadingIn;
    private boolean mFadingOut;
    private Animator.AnimatorListener mCurrent;

    public FadeAnimator(Context context, View view) {
        mView = view;
        mDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    public void fadeIn() {
        if (mView == null || mFadingIn) return;
        if (!mFadingOut && mView.getVisibility() == View.VISIBLE) return;
        boolean wasFadingOut = mFadingOut;
        stopCurrentAnimation();
        if (!wasFadingOut) mView.setAlpha(0f);
        mView.setVisibility(View.VISIBLE);
        mFadingIn = true;
        start(1f, View.VISIBLE);
    }

    public void fadeOut() {
        if (mView == null || mFadingOut) return;
        if (!mFadingIn && mView.getVisibility() != View.VISIBLE) return;
        stopCurrentAnimation();
        mFadingOut = true;
        start(0f, View.INVISIBLE);
    }

    public boolean isFadingOut() {
        return mFadingOut;
    }

    /**
     * Stops a running fade; the view stays visible or not as it is, at full opacity.
     */
    public void stopCurrentAnimation() {
        mFadingIn = false;
        mFadingOut = false;
        mCurrent = null;
        if (mView != null) {
            mView.animate().cancel();
            mView.setAlpha(1f);
        }
    }

    private void start(float alpha, final int endVisibility) {
        mCurrent = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A stopped or replaced fade leaves the view alone.
                if (mCurrent != this) return;
                mCurrent = null;
                mFadingIn = false;
                mFadingOut = false;
                mView.setVisibility(endVisibility);
                mView.setAlpha(1f);
            }
        };
        mView.animate().alpha(alpha).setDuration(mDuration).setListener(mCurrent);
    }
}
