/*
 * Base for one row of the alarm settings list: a fixed type code that the fragment switches on,
 * plus the listener the row reports changes to.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;

abstract class AlarmItem {
    static final  int   TYPE_SECTION = 0;
    static final  int   TYPE_TIME = 1;
    static final  int   TYPE_OPTION = 2;
    static final  int   TYPE_SWITCH = 3;
    static final  int   TYPE_VOLUME = 4;
    static final  int   TYPE_SUBMIT = 5;

    public int getType() {
        return mType;
    }

    private int mType;
    OnAlarmItemSelectedListener mCallback;

    AlarmItem(int type) {
        this.mType = type;
    }

    /**
     * The boolean receives whether an alarm is currently pending.
     */
    protected abstract View inflateAndConfigureView(LayoutInflater inflater, boolean disabled);
}
