/*
 * A DragSortListView that tells an optional listener when a touch starts and ends, and leaves
 * drag, sort and scroll handling to the base class. CANCEL is reported as an end like UP, so a
 * gesture taken away from the list still ends. Other actions are only logged.
 */
package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.mobeta.android.dslv.DragSortListView;

public class LibsynDragSortListView extends DragSortListView
{
    private String TAG = "LibsynDragSortListView";

    /**
     * Optional callback for the start and end of a touch on the list.
     */
    public interface OnTouchListener
    {
        public abstract void onTouchDown();

        public abstract void onTouchUp();
    }

    private OnTouchListener mTouchListener;

    public LibsynDragSortListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTouchListener(OnTouchListener touchListener)
    {
        mTouchListener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Masking strips the pointer index bits, so multi-touch events still match the plain
        // action constants.
        int action = MotionEventCompat.getActionMasked(event);

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "Action was DOWN");
                if(mTouchListener != null)
                    mTouchListener.onTouchDown();
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "Action was MOVE");
                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "Action was UP");
                if(mTouchListener != null)
                    mTouchListener.onTouchUp();
                break;

            // Ends the touch here as well, so a listener that saw onTouchDown still gets onTouchUp
            // when the gesture is cancelled.
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "Action was CANCEL");
                if(mTouchListener != null)
                    mTouchListener.onTouchUp();
                break;

            case MotionEvent.ACTION_OUTSIDE:
                Log.d(TAG, "Movement occurred outside bounds " +
                        "of current screen element");
        }

        // Every event still goes to the base class, so dragging and scrolling keep working.
        return super.onTouchEvent(event);
    }
}
