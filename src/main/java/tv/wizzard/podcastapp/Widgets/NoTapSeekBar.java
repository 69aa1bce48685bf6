package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * Seek bar that ignores taps: a touch only moves the thumb once it has grown into a drag.
 */
public class NoTapSeekBar extends SeekBar {
    private static final String TAG = "NoTapSeekBar";
    private ArrayList<MotionEvent> pendingMotion = new ArrayList<MotionEvent>();
    private boolean mQueuing = false;

    public NoTapSeekBar(Context context) {
        super(context);
    }

    public NoTapSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTapSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoTapSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Unhandled actions return false, so the bar does not consume them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Clear out any originals if they are there
                pendingMotion.clear();

                // We are in a down event so queue this event to try and build context around it's possibly not a tap
                mQueuing = true;
                // A copy is stored, since the framework recycles the event once it is handled.
                pendingMotion.add(MotionEvent.obtain(event));
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // We already had an instance of a tap with our slider, add to our pending motions until they ruled out being a tap or until the queue limit is reached
                if (mQueuing && pendingMotion.size() < 10) {
                    pendingMotion.add(MotionEvent.obtain(event));
                }
                // The tap has been ruled out, or the queue limit is reached so push all pending motions including current motion events to slider at once and carry on
                else {
                    // We only want to do this once, after this mQueuing stays false until the next down event
                    if (mQueuing) {
                        // Dont process next time or we will double up on motion events
                        mQueuing = false;

                        // Pass pending motion onto slider like nothing happened
                        for (MotionEvent pendEvent : pendingMotion) {
                            // Replaying the down and early moves in order lets the seek bar start
                            // the drag where the finger first landed.
                            super.onTouchEvent(pendEvent);
                        }

                        // Clear Processed motions
                        pendingMotion.clear();
                    }

                    // We are in an actual slide so keep feeding slider events and don't fuss with motion events
                    super.onTouchEvent(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Still queuing at release means too few moves to count as a drag, so the bar
                // never sees this gesture.
                if (mQueuing) {
                    // Up event occured so this was a missed tap, just reset pending motions
                    pendingMotion.clear();
                } else {
                    // Up event occurred and this was an actual slide, carry on without motions
                    super.onTouchEvent(event);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Do what originally planned for possible missed taps, just reset pedning motions
                pendingMotion.clear();
                // A slide already passed to the slider is cancelled there too
                if (!mQueuing) {
                    super.onTouchEvent(event);
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }
}
