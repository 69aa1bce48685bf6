/*
 * Describes the category-list page: a list descriptor of type TYPE_CATEGORY_LIST that has no
 * filter, no refresh and no options menu. It can be passed between components as a Parcelable.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import tv.wizzard.podcastapp.MainViews.ListMainFragment;

public class ItemCategoriesDescriptor extends LibsynListDescriptor implements MainMenuManager.pageDescriptorCallback {
    public ItemCategoriesDescriptor() {
        mType = TYPE_CATEGORY_LIST;
    }

    /**
     * Rebuilds a descriptor from a parcel written by writeToParcel; only the type is restored, so
     * the dest id and other base fields keep their defaults.
     */
    public ItemCategoriesDescriptor(Parcel input) {
        readFromParcel(input);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mType);
    }
    /**
     * Required by Parcelable so the system can recreate this class from a parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public ItemCategoriesDescriptor createFromParcel(Parcel in) {
            return new ItemCategoriesDescriptor(in);
        }

        public ItemCategoriesDescriptor[] newArray(int size) {
            return new ItemCategoriesDescriptor[size];
        }
    };
    private void readFromParcel(Parcel input) {
        mType = input.readInt();
    }

    @Override
    public boolean isFiltered() {
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public boolean isPageForDescriptor(Object pageDescriptor) {
        return pageDescriptor instanceof ItemCategoriesDescriptor;
    }

    @Override
    public boolean hasOptionsMenu() {
        return false;
    }
    @Override
    public void defineMenu(Activity act, Menu menu, MenuInflater inflater, ListMainFragment.OnActionToggledListener onActionToggledListener) {}
    @Override
    public void onOptionsItemSelected(Activity act, MenuItem item) {}

}
