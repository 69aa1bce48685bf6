// Stand-in for the tourguide library's Overlay: the full-window layer shown behind a tooltip.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

/**
 * Colour, tap listener, style and animations of the layer TourGuide lays over the window.
 */
public class Overlay {
    /** Rectangle leaves the target's bounds uncovered. */
    public enum Style { Rectangle }

    int mBackgroundColor = Color.parseColor("#55000000");
    View.OnClickListener mOnClickListener;
    Style mStyle;
    Animation mEnterAnimation;
    Animation mExitAnimation;

    public Overlay setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    public Overlay setStyle(Style style) {
        mStyle = style;
        return this;
    }

    public Overlay setEnterAnimation(Animation animation) {
        mEnterAnimation = animation;
        return this;
    }

    public Overlay setExitAnimation(Animation animation) {
        mExitAnimation = animation;
        return this;
    }
}
