/*
 * Remembers the list page last shown in a pager and that page's type, so both survive being
 * parceled. isPageForDescriptor adopts any ListDescriptor it is given, and getListDescriptor hands
 * it back.
 */
package tv.wizzard.podcastapp.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class ListPagerDescriptor implements Parcelable, MainMenuManager.pageDescriptorCallback {

    private ListDescriptor mListDescriptor;
    private int mLastSelectedListType;

    public ListPagerDescriptor() {
        // -1 marks that no list has been selected yet.
        mLastSelectedListType = -1;
    }

    public ListPagerDescriptor(Parcel p) {
        readFromParcel(p);
    }

    public int getLastSelectedListType() {
        return mLastSelectedListType;
    }

    public void setLastSelectedListType(int lastSelectedListType) {
        this.mLastSelectedListType = lastSelectedListType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested descriptor is written first, and readFromParcel reads it back first with
        // ListDescriptor's class loader.
        dest.writeParcelable(mListDescriptor, flags);
        dest.writeInt(mLastSelectedListType);
    }

    private void readFromParcel(Parcel p) {
        mListDescriptor = p.readParcelable(ListDescriptor.class.getClassLoader());
        mLastSelectedListType = p.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        public ListPagerDescriptor createFromParcel(Parcel source) {
            return new ListPagerDescriptor(source);
        }

        public ListPagerDescriptor[] newArray(int size) {
            return new ListPagerDescriptor[size];
        }
    };

    /**
     * Accepts a ListDescriptor of any type, stores it, and copies its type. Any other object
     * returns false and leaves the stored state unchanged.
     */
    public boolean isPageForDescriptor(Object pageDescriptor) {

        boolean isactive = false;

        if (pageDescriptor instanceof ListDescriptor) {

            mListDescriptor = (ListDescriptor)pageDescriptor;
            mLastSelectedListType = ((ListDescriptor) pageDescriptor).getType();
            isactive = true;
        }

        return isactive;
    }

    public ListDescriptor getListDescriptor() {
        return mListDescriptor;
    }

    public void setListDescriptor(ListDescriptor listDescriptor) {
        this.mListDescriptor = listDescriptor;
    }
}
