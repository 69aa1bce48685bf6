/*
 * Abstract CursorAdapter base for the app's lists, adding hooks to get the object at a position,
 * toggle edit mode, find a transition view, refill from a new cursor and find the position of a
 * Libsyn id.
 */
package tv.wizzard.podcastapp.DB;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

public abstract class LibsynCursorAdapter extends CursorAdapter
{
    public LibsynCursorAdapter(final Context ctx, final Cursor cur, final int flags)
    {
        super(ctx, cur, flags);
    }

    public abstract Object getObjectAtPosition(final int position);

    public abstract void setEditMode(boolean editMode);

    public abstract View extractTransitionViewFromView(View parent);

    public abstract void refill(Cursor cursor);

    public abstract int getPositionWithLibsynId(long id);
}
