/*
 * Parcelable wrapper around a single show destId, so that id can be passed through Android parcels
 * and bundles; it writes and reads exactly one long.
 */
package tv.wizzard.podcastapp.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class ShowDescriptor implements Parcelable{

    /**
     * The only state; it is the one value written to and read from the parcel.
     */
    private long mDestId;

    public ShowDescriptor(long destId)
    {
        mDestId = destId;
    }

    public long getDestId(){
        return mDestId;
    }

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public ShowDescriptor createFromParcel(Parcel in) {
            return new ShowDescriptor(in);
        }

        public ShowDescriptor[] newArray(int size) {
            return new ShowDescriptor[size];
        }
    };

    /**
     * Fills the object by reading back the single long that writeToParcel wrote.
     */
    public ShowDescriptor(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mDestId);
    }

    private void readFromParcel(Parcel in) {
        mDestId = in.readLong();
    }
}
