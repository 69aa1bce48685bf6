/*
 * Handles the fired alarm broadcast: it cancels the alarm so it fires only once, picks the episode
 * to play, sets the music volume and starts playback in MediaPlayerService. The settings come from
 * the extras setAlarm put in the intent, with defaults of episode 0, destination 0, volume 100 and
 * no snooze.
 */
package tv.wizzard.podcastapp.Alarm;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Player.MediaPlayerService;

public class LibsynAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Cancel the alarm so that it only gets fired once
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if(extras.containsKey("libsyn_alarm_episode")) {
                LibsynAlarmManager alarmManager = new LibsynAlarmManager();
                // Cancelling before playback clears the stored active flag and the notification,
                // so the settings screen shows no pending alarm.
                alarmManager.cancelAlarm(context);
                long episodeId = intent.getLongExtra("libsyn_alarm_episode", 0);
                long destId = intent.getLongExtra("libsyn_alarm_destination", 0);
                int volume = intent.getIntExtra("libsyn_alarm_volume", 100);
                boolean snooze = intent.getBooleanExtra("libsyn_alarm_snooze", false);
                Show show  = ShowManager.get().getShow(destId);
                Item epItem;
                // Episode id 0 or below means no episode was chosen, so the newest audio item of
                // the destination is played; if none is found, nothing plays.
                if(episodeId <= 0) {
                    epItem = ItemManager.get().getNewestAudioItem(destId);
                }
                else {
                    epItem = ItemManager.get().getItem(episodeId);
                }
                if(epItem != null) {
                    // Set the volume
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Percent of the stream maximum, rounded down: volume 50 with a maximum of 15
                    // gives 7.
                    int volumeSetting = volume * max / 100;
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSetting, 0);

                    // Fire up the playback
                    Intent playIntent = new Intent(LibsynApp.getContext(), MediaPlayerService.class);
                    playIntent.setAction("tv.wizzard.podcastapp.PLAY");
                    playIntent.putExtra("libsyn_playbackitem_uri", epItem.getPlaybackUri());
                    playIntent.putExtra("libsyn_playbackitem_itemid", epItem.getItemId());
                    playIntent.putExtra("libsyn_playbackitem_show_title", show.getTitle());
                    playIntent.putExtra("libsyn_playbackitem_item_title", epItem.getTitle());
                    playIntent.putExtra("libsyn_playbackitem_item_imageurl", epItem.getThumb());
                    playIntent.putExtra("libsyn_playbackitem_destid", destId);
                    playIntent.putExtra("libsyn_playback_snooze", snooze);
                    // A wake lock keeps the device awake while the service starts.
                    startWakefulService(LibsynApp.getContext(), playIntent);
                }

            }
        }
    }
}
