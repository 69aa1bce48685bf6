/*
 * Drives the Alarm page of a started MainActivity under Robolectric by clicking and setting its
 * list rows. It then checks what was scheduled with AlarmManager, the alarm notification, and the
 * MediaPlayerService intent a fired alarm starts. Each openAlarmPage call builds a new activity
 * and stores it in mActivity, where pickEpisode looks for the selector dialog, so the page must be
 * opened first. Stored alarm settings outlive an activity within a test, which lets a later
 * opening see an alarm set earlier. The backend rule refreshes show 619 before every test.
 */
package tv.wizzard.podcastapp.Alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;

import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.AlarmDescriptor;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    @Rule public TestBackend backend = new TestBackend();

    private Application mApp;
    private AlarmManager mAlarmManager;
    private NotificationManager mNotificationManager;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mAlarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        backend.refreshShow(619);
    }

    /** The rows of the Alarm page, shown from the drawer of a started app. */
    private ListView openAlarmPage() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the backend service, then lets the main looper handle what it posted, before the
        // page is selected.
        backend.runBackendService();
        shadowOf(getMainLooper()).idle();
        int page = MainMenuManager.get().getPageForDescriptor(new AlarmDescriptor());
        mActivity.onNavigationDrawerItemSelected(page, 0);
        shadowOf(getMainLooper()).idle();
        // Pages are found by the tag of their drawer position as a string, e.g. page 4 under "4".
        return (ListView) mActivity.getFragmentManager().findFragmentByTag(Integer.toString(page)).getView()
                .findViewById(R.id.mainListView);
    }

    /** A row as the list shows it: 1 time, 3 episode, 4 snooze, 5 volume, 7 submit. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on each call, so after a click the
        // row must be fetched again to see changed text.
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks the episode in the given row of the Alarm page's episode selector and returns its id. */
    private long pickEpisode(ListView list, int position) {
        row(list, 3).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment selector = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("Dialog Fragment");
        ListView episodes = (ListView) selector.getView().findViewById(R.id.mainListView);
        // Row 0 is "Most Recent Episode".
        long itemId = ((ItemDatabase.ItemCursor) episodes.getItemAtPosition(position)).getItem().getItemId();
        // The click hands the selector no view and id 0, only the position.
        episodes.performItemClick(null, position, 0);
        return itemId;
    }

    private ScheduledAlarm scheduledAlarm() {
        for (ScheduledAlarm alarm : shadowOf(mAlarmManager).getScheduledAlarms()) {
            // Only the alarm whose saved intent carries ACTION_ALARM counts; other scheduled
            // alarms are passed over, and null means none is pending.
            if (LibsynAlarmManager.ACTION_ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm as the system does and gives the player service intent it started. */
    private Intent fire(ScheduledAlarm alarm) {
        shadowOf(mAlarmManager).fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        Intent intent;
        // Drains the started-service queue until the player service's intent turns up; intents
        // before it are discarded, and null means the alarm started no player.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (MediaPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void alarmForChosenEpisodeFiresOnceAndPlaysIt() {
        ListView list = openAlarmPage();
        Calendar at = Calendar.getInstance();
        // Whole minutes since the epoch, two hours on: at 10:15:40 the picker gets 12:15, and a
        // trigger at 12:15:00 divides to this same minute count.
        long inTwoHours = at.getTimeInMillis() / 60000 + 120;
        at.add(Calendar.HOUR_OF_DAY, 2);
        TimePicker time = (TimePicker) row(list, 1).findViewById(R.id.alarmTimePicker);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        long itemId = pickEpisode(list, 2);
        ((Switch) row(list, 4).findViewById(R.id.alarmSwitchSelection)).setChecked(true);
        ((SeekBar) row(list, 5).findViewById(R.id.alarmVolumeSelection)).setProgress(50);
        // Row 7 submits the time, episode, snooze switch and 50% volume set above.
        row(list, 7).performClick();
        shadowOf(getMainLooper()).idle();

        ScheduledAlarm alarm = scheduledAlarm();
        assertEquals(inTwoHours, alarm.triggerAtTime / 60000);
        // A notification stays posted while the alarm is pending.
        assertNotNull(shadowOf(mNotificationManager).getNotification(R.integer.libsyn_alarm_notification_id));

        Intent play = fire(alarm);
        assertEquals("tv.wizzard.podcastapp.PLAY", play.getAction());
        // The device is kept awake while the player starts.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(itemId, play.getLongExtra("libsyn_playbackitem_itemid", 0));
        assertEquals(ItemManager.get().getItem(itemId).getPlaybackUri(), play.getParcelableExtra("libsyn_playbackitem_uri"));
        assertTrue(play.getBooleanExtra("libsyn_playback_snooze", false));
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // The volume row sets the music stream to its percent of the maximum with integer
        // division, e.g. 50 * 15 / 100 = 7 on a maximum of 15.
        assertEquals(50 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Firing clears both the alarm and its notification, so the alarm plays once.
        assertNull(scheduledAlarm());
        assertNull(shadowOf(mNotificationManager).getNotification(R.integer.libsyn_alarm_notification_id));
    }

    @Test
    public void cancelAlarmRemovesItAndItsNotification() {
        ListView list = openAlarmPage();
        // Submitting with the page's untouched settings schedules an alarm.
        row(list, 7).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(scheduledAlarm());
        View submit = row(list, 7);
        // Once an alarm is pending, the same submit row turns into the cancel action.
        assertEquals("Cancel Alarm", ((TextView) submit.findViewById(R.id.alarmSubmitText)).getText().toString());

        submit.performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(scheduledAlarm());
        assertNull(shadowOf(mNotificationManager).getNotification(R.integer.libsyn_alarm_notification_id));
        assertEquals("Set Alarm", ((TextView) row(list, 7).findViewById(R.id.alarmSubmitText)).getText().toString());
    }

    @Test
    public void alarmStillPendingFromAnEarlierDayIsCancelledWhenThePageOpens() {
        // The first activity sets an alarm with default settings; the second opening below builds
        // a fresh activity that reads the stored settings.
        row(openAlarmPage(), 7).performClick();
        shadowOf(getMainLooper()).idle();
        // The alarm's stored time is now two days back
        Utils.saveLongPreference(Utils.readLongPreference("LibsynAlarmTimeLong") - 2 * 24 * 60, "LibsynAlarmTimeLong");

        // The stored time counts minutes (2 * 24 * 60 = 2880 back); opening the page again must
        // find it stale, cancel the alarm and show all eight rows with Set Alarm.
        ListView list = openAlarmPage();
        assertNull(scheduledAlarm());
        assertEquals(8, list.getCount());
        assertEquals("Set Alarm", ((TextView) row(list, 7).findViewById(R.id.alarmSubmitText)).getText().toString());
    }

    @Test
    public void alarmPageOpensWhenTheAlarmsEpisodeWasDeleted() throws Exception {
        ListView list = openAlarmPage();
        long itemId = pickEpisode(list, 2);
        row(list, 7).performClick();
        shadowOf(getMainLooper()).idle();
        // The show deletes the episode, and a refresh removes it
        backend.writeData(backend.readData().replaceFirst("\"item_id\": " + itemId + ",", "\"item_id\": " + itemId + ", \"deleted\": true,"));
        backend.refreshShow(619);
        // The refresh has dropped the item, while the stored alarm still names its id.
        assertNull(ItemManager.get().getItem(itemId));

        list = openAlarmPage();
        // The page still opens, and the Cancel Alarm text shows that the alarm stays pending.
        assertEquals("Cancel Alarm", ((TextView) row(list, 7).findViewById(R.id.alarmSubmitText)).getText().toString());
    }

    @Test
    public void alarmAtTheShownTimeOnMostRecentEpisodePlaysNewestAudioEpisode() {
        ListView list = openAlarmPage();
        TimePicker time = (TimePicker) row(list, 1).findViewById(R.id.alarmTimePicker);
        row(list, 3).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment selector = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("Dialog Fragment");
        ((ListView) selector.getView().findViewById(R.id.mainListView)).performItemClick(null, 0, 0);
        row(list, 7).performClick();
        shadowOf(getMainLooper()).idle();

        Calendar at = Calendar.getInstance();
        // The picker is never touched, and the alarm lands on the hour and minute it shows; both
        // are compared as minutes of the day, e.g. 7:05 as 425.
        at.setTimeInMillis(scheduledAlarm().triggerAtTime);
        assertEquals(time.getHour() * 60 + time.getMinute(), at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        Intent play = fire(scheduledAlarm());
        // With Most Recent Episode chosen, the player gets item 7310001 from the backend's data.
        assertEquals(7310001, play.getLongExtra("libsyn_playbackitem_itemid", 0));
    }
}
