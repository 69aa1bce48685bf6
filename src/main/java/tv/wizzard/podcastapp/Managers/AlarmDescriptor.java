/*
 * Marks the alarm page in the main menu. It carries no data, so parcelling writes and reads
 * nothing, and any two instances describe the same page.
 */
package tv.wizzard.podcastapp.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmDescriptor implements Parcelable, MainMenuManager.pageDescriptorCallback {
    public AlarmDescriptor() {
    }

    public AlarmDescriptor(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Creator required by Parcelable; it rebuilds an empty descriptor from the parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public AlarmDescriptor createFromParcel(Parcel in) {
            return new AlarmDescriptor(in);
        }

        public AlarmDescriptor[] newArray(int size) {
            return new AlarmDescriptor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    private void readFromParcel(Parcel in) {
    }

    @Override
    public boolean isPageForDescriptor(Object pageDescriptor) {
        // Matches on class alone, so every AlarmDescriptor instance identifies this page.
        return (pageDescriptor instanceof AlarmDescriptor);
    }
}
