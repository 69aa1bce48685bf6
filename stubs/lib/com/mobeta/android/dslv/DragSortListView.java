// Stand-in for the drag-sort-listview library's DragSortListView: a ListView whose rows are
// reordered by dragging.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A row is dragged by its handle, the child view with the id given to setDragHandleId() while it
 * is shown; the rows between shift to open a gap and the lifted row follows the finger. Positions
 * given to the listener are adapter positions. An adapter that is a DragSortListener becomes the
 * listener when set.
 */
public class DragSortListView extends ListView {

    public interface DragSortListener {
        /** The dragged row now hovers over position to (it was over from). */
        void drag(int from, int to);

        /** The row lifted at from was let go at to. */
        void drop(int from, int to);

        /** The row at which is to be removed. */
        void remove(int which);
    }

    private DragSortListener mListener;
    private int mDragHandleId = View.NO_ID;

    private boolean mDragging;
    private int mFrom;
    private int mTo;
    private View mDragRow;
    private Bitmap mDragBitmap;
    private int mDragRowHeight;
    private int mTouchOffset;
    private int mDragY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Id of the view in each row that starts a drag when pressed.
     */
    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mListener = adapter instanceof DragSortListener ? (DragSortListener) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) event.getX(), (int) event.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag((int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveDrag((int) event.getY());
                endDrag();
                if (mListener != null) {
                    mListener.drop(mFrom, mTo);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag leaves the order as it was.
                endDrag();
                break;
        }
        return true;
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION || mDragHandleId == View.NO_ID) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(mDragHandleId);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains(x, y)) {
            return false;
        }

        mDragging = true;
        mFrom = position - getHeaderViewsCount();
        mTo = mFrom;
        mDragRow = row;
        mDragRowHeight = row.getHeight();
        mTouchOffset = y - row.getTop();
        mDragY = y;
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(mDragBitmap));
        }
        row.setVisibility(View.INVISIBLE);
        invalidate();
        return true;
    }

    private void moveDrag(int y) {
        mDragY = y;
        // Rows are found by their laid-out slots, not where the shifted rows are drawn.
        int position = getLastVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                position = getFirstVisiblePosition() + i;
                break;
            }
        }
        int to = position - getHeaderViewsCount();
        to = Math.max(0, Math.min(to, getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1));
        if (to != mTo) {
            int from = mTo;
            mTo = to;
            if (mListener != null) {
                mListener.drag(from, to);
            }
        }
        shiftRows();
        invalidate();
    }

    /**
     * Rows between the lifted one and the hovered position move by one row's height.
     */
    private void shiftRows() {
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
            float shift = 0;
            if (position > mFrom && position <= mTo) {
                shift = -mDragRowHeight;
            } else if (position < mFrom && position >= mTo) {
                shift = mDragRowHeight;
            }
            getChildAt(i).setTranslationY(shift);
        }
    }

    private void endDrag() {
        mDragging = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(0);
        }
        mDragRow.setVisibility(View.VISIBLE);
        mDragRow = null;
        mDragBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mTouchOffset, null);
        }
    }
}
