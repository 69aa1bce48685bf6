/*
 * Callback through which alarm list rows report a selection to the fragment.
 */
package tv.wizzard.podcastapp.Alarm;

public interface OnAlarmItemSelectedListener {
    public boolean onAlarmItemSelected(AlarmItem item, Object info, boolean rebuildList);
}
