/*
 * Stores the alarm's settings (time, episode, destination, snooze, volume and an active flag) and
 * converts between clock minutes and absolute minute stamps. The fragment fills it from the UI and
 * the alarm manager saves it to preferences before scheduling. Its getters hide most stored values
 * behind defaults while the alarm is inactive, but saveToPrefs writes the raw fields, so inactive
 * settings still persist.
 */
package tv.wizzard.podcastapp.Alarm;

import java.util.Calendar;

import tv.wizzard.podcastapp.Utils.Utils;

public class AlarmDetails {

    /**
     * Absolute minute stamp (minutes since the epoch), not minutes into the day; -1 when nothing
     * is stored.
     */
    private long    mTimeOfDay;
    private long    mEpisodeId;
    private boolean mSnooze;
    private int     mVolume;
    private long mDestId;

    private boolean mAlarmActive;

    /**
     * Adds dayMinutes to the stamp of today's local midnight; for 07:30 (450) it returns
     * midnight's stamp plus 450.
     */
    public static long convertToMinuteStamp(int dayMinutes) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis() / 60000 + dayMinutes;
    }

    /**
     * Inverse of convertToMinuteStamp against today's midnight: a stamp from an earlier day gives
     * a negative result, and one from tomorrow gives 1440 or more.
     */
    public static int convertToDayMinutes(long minuteStamp ) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayOnlyMins = today.getTimeInMillis() / 60000;
        return (int) (minuteStamp - dayOnlyMins);
    }

    public boolean isAlarmActive() {
        return mAlarmActive;
    }

    public void setAlarmActive(boolean alarmActive) {
        mAlarmActive = alarmActive;
    }

    /**
     * While inactive, the getters return defaults (time -1, episode 0, snooze false, volume 100)
     * instead of the stored values.
     */
    public long getTimeOfDay() {
        return mAlarmActive ? mTimeOfDay : -1;
    }

    public void setTimeOfDay(long timeOfDay) {
        mTimeOfDay = timeOfDay;
    }

    public long getEpisodeId() {
        return mAlarmActive ? mEpisodeId : 0;
    }

    public void setEpisodeId(long episodeId) {
        mEpisodeId = episodeId;
    }

    public boolean isSnooze() {
        return mAlarmActive ? mSnooze : false;
    }

    public void setSnooze(boolean snooze) {
        mSnooze = snooze;
    }

    public int getVolume() {
        return mAlarmActive ? mVolume : 100;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    /**
     * Unlike the other getters, the destination is returned even when the alarm is inactive.
     */
    public long getDestId() {
        return mDestId;
    }

    public void setDestId(long destId) {
        mDestId = destId;
    }


    public void saveToPrefs() {
        Utils.saveLongPreference(mTimeOfDay, "LibsynAlarmTimeLong");
        Utils.saveLongPreference(mEpisodeId, "LibsynAlarmEpId");
        Utils.saveBooleanPreference(mSnooze, "LibsynAlarmSnooze");
        Utils.saveIntPreference(mVolume, "LibsynAlarmVolume");
        Utils.saveLongPreference(mDestId, "LibsynAlarmDestId");
        Utils.saveBooleanPreference(mAlarmActive, "LibsynAlarmActive");
    }

    /**
     * A missing time defaults to -1 and a missing volume to 100, so an app with no saved alarm
     * reads as inactive at full volume.
     */
    public void readFromPrefs() {
        mTimeOfDay = Utils.readLongPreference("LibsynAlarmTimeLong", -1);
        mEpisodeId = Utils.readLongPreference("LibsynAlarmEpId");
        mSnooze = Utils.readBooleanPreference("LibsynAlarmSnooze");
        mVolume = Utils.readIntPreference("LibsynAlarmVolume", 100);
        mDestId = Utils.readLongPreference("LibsynAlarmDestId");
        mAlarmActive = Utils.readBooleanPreference("LibsynAlarmActive");
    }
}
