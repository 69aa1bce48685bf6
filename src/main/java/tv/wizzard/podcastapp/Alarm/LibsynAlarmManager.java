/*
 * Schedules, cancels and checks the alarm through the platform AlarmManager, and posts an ongoing
 * notification for a pending alarm. All three operations build the same broadcast intent with
 * request code 0, so the pending intent found by isAlarmActive is the one setAlarm created and
 * cancelAlarm removes. The stored preferences are kept in step: setAlarm saves the details, and
 * cancelAlarm saves them again with the active flag cleared.
 */
package tv.wizzard.podcastapp.Alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.AlarmDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;

public class LibsynAlarmManager {
    public static final String ACTION_ALARM = "tv.wizzard.android.podcastapp.ALARM";

    public void setAlarm(Context ctx, AlarmDetails alarmDetails) {
        // Saved first so the stored state matches the alarm about to be scheduled.
        alarmDetails.saveToPrefs();

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        // A stamp from an earlier day gives a negative value and nothing is scheduled.
        int setAlarmTime = AlarmDetails.convertToDayMinutes(alarmDetails.getTimeOfDay());
        if(setAlarmTime >= 0) {
            Calendar calendar = Calendar.getInstance();
            // Values past 1439 rely on Calendar's lenient rollover: day minutes 1860 set hour 31,
            // which lands on 07:00 tomorrow; seconds and milliseconds keep the current time's
            // values.
            calendar.set(Calendar.HOUR_OF_DAY, setAlarmTime / 60);
            calendar.set(Calendar.MINUTE, setAlarmTime % 60);
            Intent myIntent = new Intent(ACTION_ALARM);
            myIntent.putExtra("libsyn_alarm_episode", alarmDetails.getEpisodeId());
            myIntent.putExtra("libsyn_alarm_destination", alarmDetails.getDestId());
            myIntent.putExtra("libsyn_alarm_volume", alarmDetails.getVolume());
            myIntent.putExtra("libsyn_alarm_snooze", alarmDetails.isSnooze());
            createAlarmNotification(ctx, setAlarmTime, alarmDetails.getDestId());
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so
            // rescheduling carries the new episode, volume and snooze.
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // From KitKat on, set() may deliver late, so setExact is used to fire at the chosen
            // minute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        pi);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        pi);
        }

    }

    private void createAlarmNotification(Context ctx, int alarmTime, long destId) {

        Show show = ShowManager.get().getShow(destId);

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Reads alarmTime as minutes after the epoch in UTC, so the formatted clock shows those
        // hours and minutes; 1860 formats as 07:00 AM because the day is dropped.
        cal.setTimeInMillis(60000 * alarmTime);
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        NotificationCompat.Builder mBuilder  =
                new NotificationCompat.Builder(ctx)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_alarm_clock)
                        .setContentTitle(show.getTitle())
                        .setContentText("Alarm set for " + DateFormat.format("hh:mm a", cal).toString());
        Intent resultIntent = new Intent(ctx, MainActivity.class);
        resultIntent.putExtra("pageDescriptor", new AlarmDescriptor());
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // The same id is cancelled in cancelAlarm, which is what removes this ongoing
        // notification.
        int notificationId = R.integer.libsyn_alarm_notification_id;
        NotificationManager notifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(notificationId, mBuilder.build());
    }

    /**
     * Also called when the alarm fires, so every path that ends an alarm clears the stored flag,
     * the notification and the pending intent together.
     */
    public void cancelAlarm(Context ctx) {
        // Reset NV storage
        AlarmDetails alarmDetails = new AlarmDetails();
        alarmDetails.readFromPrefs();
        alarmDetails.setAlarmActive(false);
        alarmDetails.saveToPrefs();

        // Clear Notification
        NotificationManager notifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(R.integer.libsyn_alarm_notification_id);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent (LibsynAlarmManager.ACTION_ALARM);
        // FLAG_NO_CREATE returns null when no alarm is pending, so cancelling with nothing
        // scheduled does nothing; pi.cancel() makes later isAlarmActive checks return false.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_NO_CREATE);
        if( pi != null) {
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * Extras are ignored when matching pending intents, so any alarm set by setAlarm counts as
     * active.
     */
    public boolean isAlarmActive(Context ctx) {
        Intent i = new Intent (LibsynAlarmManager.ACTION_ALARM);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }
    /**
     * Re-arms the alarm from the stored details only when the stored active flag is set, without
     * needing the fragment.
     */
    public void scheduleAlarm(Context context) {
        AlarmDetails alarmDetails = new AlarmDetails();
        alarmDetails.readFromPrefs();
        if(alarmDetails.isAlarmActive())
            setAlarm(context, alarmDetails);
    }
}
