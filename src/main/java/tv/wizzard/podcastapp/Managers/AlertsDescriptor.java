/*
 * Describes the alerts list page: a parcelable list descriptor of type TYPE_ALERTS that is
 * refreshable, unfiltered and has no options menu. It writes its four inherited fields to a Parcel
 * and reads them back in the same order. When the main menu checks whether a page matches, an
 * alerts descriptor of the same type matches. On a match, this descriptor also copies in the other
 * one's last selected id.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import tv.wizzard.podcastapp.MainViews.ListMainFragment;

public class AlertsDescriptor extends LibsynListDescriptor implements MainMenuManager.pageDescriptorCallback {
    public AlertsDescriptor() {
        mType = TYPE_ALERTS;
    }

    /**
     * The type is read from the parcel here rather than set to TYPE_ALERTS.
     */
    public AlertsDescriptor(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {
        public AlertsDescriptor createFromParcel(Parcel in) {
            return new AlertsDescriptor(in);
        }

        public AlertsDescriptor[] newArray(int size) {
            return new AlertsDescriptor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order must stay identical to readFromParcel; the boolean travels as an int, 1 for
        // true and 0 for false.
        out.writeInt(mType);
        out.writeLong(mLastSelectedLibsynId);
        out.writeInt(mIsRestoring ? 1 : 0);
        out.writeLong(mDestId);
    }

    private void readFromParcel(Parcel in) {
        mType = in.readInt();
        mLastSelectedLibsynId = in.readLong();
        mIsRestoring = (in.readInt() != 0);
        mDestId = in.readLong();
    }

    @Override
    public boolean isFiltered() {
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public boolean hasOptionsMenu() {
        return false;
    }

    @Override
    public void defineMenu(Activity act, Menu menu, MenuInflater inflater, ListMainFragment.OnActionToggledListener onActionToggledListener) {
    }

    @Override
    public void onOptionsItemSelected(Activity act, MenuItem item) {
    }

    @Override
    public boolean isPageForDescriptor(Object pageDescriptor) {
        if (pageDescriptor instanceof AlertsDescriptor) {
            AlertsDescriptor alertsDescriptor = (AlertsDescriptor)pageDescriptor;
            if (alertsDescriptor.getType() == mType) {
                // Matching also adopts the other descriptor's selection, so this page carries the
                // last chosen item forward.
                mLastSelectedLibsynId = alertsDescriptor.getLastSelectedLibsynId();
                return true;
            } else {
                return false;
            }
        }

        return false;
    }
}
