/*
 * Lists stored alerts for a destination and sends taps on alerts that point somewhere to a detail
 * activity or fragment. A loader asks AlertsManager for a cursor of alerts. The adapter reads each
 * row as an Alert to draw its title, date and chevron. The secondary class fields are shared with
 * the base fragment and are rewritten each time an alert is fetched by position. As a result, an
 * alert with neither a URL nor an item id opens nothing.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.AlertDatabase;
import tv.wizzard.podcastapp.DB.BaseDBElem;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.AlertDetailFragmentFactory;
import tv.wizzard.podcastapp.Views.AlertItemDetailActivity;

public class AlertListMainFragment extends ListMainFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super has built the view, so the list reference is already set.
        mElemList.setBackgroundColor(getResources().getColor(R.color.settings_gray));
        return v;
    }

    @Override
    protected void setSecondaryViews() {
        secondaryFragmentClass = AlertDetailFragmentFactory.class;
        secondaryActivityClass = AlertItemDetailActivity.class;
    }

    /**
     * Loads the alert cursor for one destination id, fixed at construction.
     */
    private static class AlertListCursorLoader extends SQLiteCursorLoader {
        private final long mDestId;
        private AlertListMainFragment mFragment;

        public AlertListCursorLoader(long destId, Context context, AlertListMainFragment fragment) {
            super(context);
            mFragment = fragment;
            mDestId = destId;
        }

        @Override
        protected Cursor loadCursor() {
            return AlertsManager.get().queryAlerts(mDestId);
        }
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // A descriptor dest id of 0 means none was given, so the app's own dest id resource is
        // parsed as an int and used instead; any other value is passed through.
        return mListDescriptor.getDestId() == 0 ? new AlertListCursorLoader(Integer.parseInt(getResources().getString(R.string.app_dest_id)), getActivity(), this) : new AlertListCursorLoader(mListDescriptor.getDestId(), getActivity(), this);
    }

    @Override
    protected LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        // The cast succeeds only for an AlertsCursor, so the loader must supply that cursor type.
        return new AlertsCursorAdapter((AlertDatabase.AlertsCursor) cursor);
    }

    private class AlertsCursorAdapter extends LibsynCursorAdapter {
        private AlertDatabase.AlertsCursor mAlertsCursor;

        public AlertsCursorAdapter(AlertDatabase.AlertsCursor cursor) {
            super(getActivity(), cursor, 0);
            mAlertsCursor = cursor;
        }

        @Override
        public void refill(Cursor cursor) {
            super.changeCursor(cursor);
            // Kept in step with the adapter's cursor so bindView and the position search read the
            // new rows.
            mAlertsCursor = (AlertDatabase.AlertsCursor) cursor;
        }

        @Override
        public Object getObjectAtPosition(int position) {
            Alert alert = ((AlertDatabase.AlertsCursor) getItem(position)).getAlerts();
            // An alert with an empty URL and item id -1 has nothing to show. Clearing both classes
            // leaves that row with no detail view, and any other alert restores them.
            if (Utils.empty(alert.getUrl()) && (alert.getItemId() == -1)) {
                secondaryActivityClass = null;
                secondaryFragmentClass = null;
            } else {
                secondaryActivityClass = AlertItemDetailActivity.class;
                secondaryFragmentClass = AlertDetailFragmentFactory.class;
            }

            return alert;
        }

        @Override
        public int getPositionWithLibsynId(long libsynId) {
            // Walks the rows from the first until one's libsyn id matches and returns its index;
            // it returns -1 when none match or the cursor is empty.
            int ii = 0;
            mAlertsCursor.moveToFirst();
            for (; !mAlertsCursor.isAfterLast(); mAlertsCursor.moveToNext(), ii++) {
                BaseDBElem object = (BaseDBElem) getObjectAtPosition(ii);
                if ((object != null) && object.getLibsynId() == libsynId) {
                    return ii;
                }
            }

            return -1;
        }

        @Override
        public void setEditMode(boolean b) {
        }

        @Override
        public View extractTransitionViewFromView(View view) {
            return null;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.alert_row_layout, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Relies on mAlertsCursor being the adapter's own cursor, which the adapter has
            // already moved to this row.
            Alert alert = mAlertsCursor.getAlerts();

            TextView title = (TextView) view.findViewById(R.id.alertTitle);
            title.setText(alert.getTitle());
            TextView date = (TextView) view.findViewById(R.id.alertDate);
            date.setText(alert.getReleased());
            ImageView chevron = (ImageView) view.findViewById(R.id.chevron);
            //noinspection ConstantConditions
            if ((alert.getItemId() == -1) && Utils.empty(alert.getUrl())) {
                chevron.setVisibility(View.GONE);
            } else {
                chevron.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onShowUpdated(Show show) {
        super.onShowUpdated(show);
    }
}
