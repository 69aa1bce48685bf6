/*
 * Robolectric tests of episode playback through the player service, driven from the episode pager,
 * notification actions, the headset button, alarms, the sleep timer, car mode, full-screen video
 * and a bonus popup. Before each test, show 619 is refreshed from the test backend, and decoder
 * primes ShadowMediaPlayer for three episodes, with a duration or with an error when the URL does
 * not answer 200. Screens are started through the Screens rule so they are closed after the test.
 * idle advances the main looper in simulated seconds so playback progresses. Service intents are
 * pulled from the shadows of notifications, started services and scheduled alarms, then fed to
 * onStartCommand by hand.
 */
package tv.wizzard.podcastapp.Views;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.session.MediaSession;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import tv.wizzard.podcastapp.Alarm.LibsynAlarmManager;
import tv.wizzard.podcastapp.Alarm.LibsynAlarmReceiver;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.Player.LegacyMediaButtonReceiver;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.Player.NowPlayingPanel;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynPlayButton;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TestBackend backend = new TestBackend();
    @Rule
    public Screens screens = new Screens();

    @Before
    public void setUp() throws IOException {
        backend.refreshShow(619);
        // Pairs of item id and length in seconds; tests that need another episode, such as the
        // premium 7310003, prime it themselves.
        long[][] durations = {{7310001, 1260}, {7310002, 241}, {7310006, 3245}};
        for (long[] media : durations) {
            decoder(media[0], (int) media[1]);
        }
    }

    /**
     * What a device's decoder finds at the episode's playback URL on the stand-in: the file, of
     * that duration, when it is served, else an IOException.
     */
    private static void decoder(long itemId, int seconds) throws IOException {
        String uri = ItemManager.get().getItem(itemId).getPlaybackUri().toString();
        // Opens a real HTTP connection to the backend only to learn whether the file is served, so
        // an episode that is withheld fails when the player prepares it.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status == HttpURLConnection.HTTP_OK) {
            // MediaInfo takes milliseconds, so 1260 seconds is registered as 1260000.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        } else {
            // Any status other than 200 makes preparing that source throw an IOException that
            // carries the status code.
            ShadowMediaPlayer.addException(DataSource.toDataSource(uri), new IOException("HTTP " + status));
        }
    }

    /**
     * The pager opened on an episode, playing it.
     */
    private MediaItemDetailFragment play(ActivityController<ItemPagerActivity> pager) {
        MediaItemDetailFragment page = (MediaItemDetailFragment) ItemDetailTest.currentPage(pager.get());
        page.getView().findViewById(R.id.playImageButton).performClick();
        // One simulated second lets the player prepare and start before isPlaying is checked.
        idle(1);
        assertTrue(page.mMediaPlayerService.isPlaying(page.mPlaybackItem));
        return page;
    }

    private static void idle(int seconds) {
        // idleFor moves the main looper's clock forward and runs everything due in that span, so
        // playback positions and timers advance by exactly that many seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playPauseResumeAndSkip() {
        // Selects the SKIP_10 increment, so the forward button below moves from 20 to 30 seconds.
        Utils.saveIntPreference(SkipManager.SKIP_10, SkipManager.skipAheadIncrementSetting);
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310001, 0)).get();
        MediaItemDetailFragment page = (MediaItemDetailFragment) ItemDetailTest.currentPage(activity);
        LibsynPlayButton playButton = (LibsynPlayButton) page.getView().findViewById(R.id.playImageButton);

        playButton.performClick();
        idle(1);
        MediaPlayerService service = page.mMediaPlayerService;
        assertTrue(service.isPlaying(page.mPlaybackItem));
        // Pressing play must start MediaPlayerService as a started service, which the application
        // shadow records.
        assertEquals(MediaPlayerService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_pause_hires, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        // Once something plays, the now-playing panel has a nonzero height.
        assertTrue(((NowPlayingPanel) activity.findViewById(R.id.sliding_layout)).getPanelHeight() > 0);
        assertEquals("The Last Ferry of the Season", ((TextView) activity.findViewById(R.id.nowPlayingTitle)).getText().toString());

        // After 1 + 19 seconds of play, pausing stores 20 as the item's last-played position.
        idle(19);
        playButton.performClick();
        idle(0);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        assertEquals(20, ItemManager.get().getItem(7310001).getLastPlayed());

        playButton.performClick();
        idle(0);
        assertTrue(service.isPlaying());
        // Resuming continues from the stored 20 seconds rather than from the start.
        assertEquals(20, service.getProgress());

        page.getView().findViewById(R.id.mediaForward30).performClick();
        idle(0);
        assertEquals(30, service.getProgress());
    }

    /**
     * Finds the action with this title on the first notification posted, returning null when no
     * title matches.
     */
    private static Notification.Action notificationAction(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification.Action action : shadowOf(manager).getAllNotifications().get(0).actions) {
            if (title.equals(action.title.toString())) {
                return action;
            }
        }
        return null;
    }

    @Test
    public void notificationPauseAndHeadsetPlayPause() {
        MediaPlayerService service = play(screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310001, 0))).mMediaPlayerService;

        // PendingIntents are not fired here, so the saved intent inside the Pause action is handed
        // to onStartCommand directly.
        service.onStartCommand(shadowOf(notificationAction("Pause").actionIntent).getSavedIntent(), 0, 1);
        idle(0);
        assertFalse(service.isPlaying());

        headsetPlayPause(service);
        assertTrue(service.isPlaying());
    }

    private static void headsetPlayPause(MediaPlayerService service) {
        // Builds a play/pause key-down as a headset sends it, passes it through
        // LegacyMediaButtonReceiver, then delivers the resulting toggle intent to the service.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        new LegacyMediaButtonReceiver().onReceive(RuntimeEnvironment.getApplication(), button);
        Intent toggle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started-service intents queued before the toggle are skipped until the first one that
        // carries the TOGGLE action.
        while (!"tv.wizzard.podcastapp.TOGGLE".equals(toggle.getAction())) {
            toggle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        service.onStartCommand(toggle, 0, 2);
        idle(0);
    }

    /**
     * Rings an alarm of show 619 set on the episode (0: the most recent one), as the system
     * delivers it, and runs the player service it starts.
     */
    private static MediaPlayerService ringAlarm(long episodeId) {
        Intent alarm = new Intent(LibsynAlarmManager.ACTION_ALARM);
        // The episode id, the destination show 619 and the snooze flag travel as extras of the
        // alarm intent.
        alarm.putExtra("libsyn_alarm_episode", episodeId);
        alarm.putExtra("libsyn_alarm_destination", 619L);
        alarm.putExtra("libsyn_alarm_snooze", true);
        new LibsynAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        Intent playIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The receiver only starts the service, so the test creates it from that intent, calls
        // onStartCommand and gives it a second to begin playing.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, playIntent).create().get();
        service.onStartCommand(playIntent, 0, 1);
        idle(1);
        return service;
    }

    @Test
    public void alarmPlaysItsEpisodeAndSnoozeRepeatsIt() {
        MediaPlayerService service = ringAlarm(7310001);
        // The playing item is matched to the alarm's episode by its associated item id.
        assertEquals(7310001, service.getPlaybackItem().getAssociatedItemId());
        assertTrue(service.isPlaying());

        // Snooze is delivered the same way as Pause and must stop playback.
        service.onStartCommand(shadowOf(notificationAction("Snooze").actionIntent).getSavedIntent(), 0, 2);
        idle(0);
        assertFalse(service.isPlaying());
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Snoozing scheduled an alarm; delivering that alarm's saved intent rings it again, and
        // playback resumes after a second.
        service.onStartCommand(shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent(), 0, 3);
        idle(1);
        assertTrue(service.isPlaying());
        service.onDestroy();
    }

    @Test
    public void alarmOnTheMostRecentEpisodeDoesNotPlayItWhenPremiumSignedOut() throws IOException {
        // The premium 7310003 is published last.
        backend.writeData(backend.readData().replace("\"2026-11-30 14:", "\"2026-12-20 14:"));
        // Reloads the show so the edited release time takes effect before the alarm asks for the
        // most recent episode.
        backend.refreshShow(619);
        // setUp does not prime 7310003, so its media is registered here after the reload.
        decoder(7310003, 2054);
        MediaPlayerService service = ringAlarm(0);
        assertEquals(7310003, service.getPlaybackItem().getAssociatedItemId());
        // The premium episode is chosen but does not play while no account is signed in.
        assertFalse(service.isPlaying());
        service.onDestroy();
    }

    @Test
    public void premiumEpisodePlaysWithTheTokenTheShowsDataGrants() throws IOException {
        // Show 619's init gives the app this token, which signs it in.
        backend.writeData(backend.readData().replaceFirst("\"autologin_token\": \"\"", "\"autologin_token\": \"tok-619\""));
        // Reloads the show so the edited token reaches the app before playback starts.
        backend.refreshShow(619);
        decoder(7310003, 2054);
        MediaItemDetailFragment page = play(screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310003, 2)));
        // The token is appended to the medium-quality file's path as an auth_token segment.
        assertTrue(page.mPlaybackItem.getUri().toString().endsWith("/7310003-medium.mp3/auth_token/tok-619"));
    }

    @Test
    public void nowPlayingPanelRedrawsWhenExpandedAfterTheScreenIsMadeAgain() {
        ActivityController<ItemPagerActivity> pager = screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310001, 0));
        MediaPlayerService service = play(pager).mMediaPlayerService;
        // recreate destroys the pager and builds it again, as after a configuration change, while
        // the service keeps running.
        pager.recreate();
        idle(0);

        // Choice 1 of the sleep timer, which the label below shows as 5 minutes, set after the
        // screen was rebuilt.
        service.setSleepTimer(1);
        NowPlayingPanel panel = (NowPlayingPanel) pager.get().findViewById(R.id.sliding_layout);
        // The panel reports that it has opened, as it does when its slide ends.
        ReflectionHelpers.callInstanceMethod(SlidingUpPanelLayout.class, panel, "dispatchOnPanelExpanded",
                ReflectionHelpers.ClassParameter.from(View.class, panel.getChildAt(1)));
        // The rebuilt panel must show the timer that was set after recreation once it reports
        // being expanded.
        assertEquals("Sleep Timer: 5 minutes", ((TextView) pager.get().findViewById(R.id.nowPlayingSleepButton)).getText().toString());
    }

    @Test
    public void bonusPlayButtonShowsPlaybackWhenItsTabComesBack() throws IOException {
        // The episode's audio bonus gets an image beside it, so the popup has two tabs.
        backend.writeData(backend.readData().replace("\"2026-10-05 14:25:00\"", "\"2026-12-21 14:25:00\"")
                .replaceFirst("(\"/media/619/7310011-bonus.mp3\"[^}]*\\})", "$1, {\"content_type\": \"wallpaper\", "
                        + "\"content_url\": \"/media/619/7310006-wallpaper.png\", \"file_class\": \"\", \"content_title\": \"Wallpaper\"}"));
        // Reloads the show so the moved release time and the added wallpaper entry take effect.
        backend.refreshShow(619);
        // The bonus audio is primed under its bonus playback URI, at 600000 ms, which is ten
        // minutes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ItemManager.get().getItem(7310011).getBonusPlaybackUri().toString()),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BonusActivity.class);
        intent.putExtra("tv.wizzard.podcastapp.info_item_id", 7310011L);
        BonusActivity bonus = screens.start(BonusActivity.class, intent).get();
        idle(0);
        // The popup sits in the activity's platform fragment manager, so the framework Fragment
        // class is used.
        android.app.Fragment popup = bonus.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        TabHost tabs = (TabHost) popup.getView().findViewById(android.R.id.tabhost);
        // The media tab's fragment is a child of the popup, found by its tag.
        MediaItemDetailFragment media = (MediaItemDetailFragment) popup.getChildFragmentManager().findFragmentByTag("media");
        media.getView().findViewById(R.id.playImageButton).performClick();
        idle(1);
        MediaPlayerService service = media.mMediaPlayerService;
        assertTrue(service.isPlaying());

        // The image tab pauses the bonus; the headset button plays it on.
        tabs.setCurrentTabByTag("image");
        idle(0);
        assertFalse(service.isPlaying());
        headsetPlayPause(service);
        assertTrue(service.isPlaying());

        tabs.setCurrentTabByTag("media");
        idle(0);
        LibsynPlayButton playButton = (LibsynPlayButton) media.getView().findViewById(R.id.playImageButton);
        // Back on the media tab, the button must be drawn as pause because the service is playing
        // again.
        assertEquals(R.drawable.ic_pause_hires, shadowOf(playButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playerServiceReleasesItsMediaSession() {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // Reaches the service's MediaSession through two private fields by reflection.
        MediaSession session = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mNotificationHelper"), "mSession");
        service.onDestroy();
        // A released session has dropped its callbacks.
        assertNull(ReflectionHelpers.getField(session, "mCallback"));
    }

    @Test
    public void nextPlaysTheNextEpisodeAndThePagerFollows() {
        ActivityController<ItemPagerActivity> pager = screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310001, 0));
        MediaItemDetailFragment page = play(pager);

        page.getView().findViewById(R.id.mediaNext).performClick();
        idle(1);
        // Next moves playback to 7310002, the episode after 7310001, and keeps playing.
        assertEquals(7310002, page.mMediaPlayerService.getPlaybackItem().getAssociatedItemId());
        assertTrue(page.mMediaPlayerService.isPlaying());
        // PLAYTHROUGH turned the pager to it.
        assertEquals(1, ((ViewPager) pager.get().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void endOfEpisodeGoesOnOnlyWithContinuousPlayback() {
        MediaItemDetailFragment page = play(screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310001, 0)));
        MediaPlayerService service = page.mMediaPlayerService;

        // Seeks to 1258 of the 1260-second episode, so three seconds later it has ended.
        service.seekTo(1258);
        idle(3);
        // Without continuous playback, the service stops and stays on the same episode.
        assertFalse(service.isPlaying());
        assertEquals(7310001, service.getPlaybackItem().getAssociatedItemId());
        // Played past 75 %.
        assertTrue(ItemManager.get().getItem(7310001).isPlayed());

        // Turns on continuous playback through its preference key.
        Utils.saveBooleanPreference(true, "libsynContinuousPlayback");
        page.getView().findViewById(R.id.playImageButton).performClick();
        idle(1);
        // Playing the finished episode again restarts it, so one second in the progress is 1.
        assertEquals(1, service.getProgress());
        service.seekTo(1258);
        idle(3);
        // Audio goes on with audio, past the video and the locked premium episode.
        assertTrue(service.isPlaying());
        // The next audio episode picked is 7310006, the 3245-second one primed in setUp.
        assertEquals(7310006, service.getPlaybackItem().getAssociatedItemId());

        // The sleep timer set to the end of the episode ends it there.
        service.setSleepTimer(7);
        // Two seconds before the 3245-second end; idling three seconds reaches it, and the timer
        // stops playback there instead of moving on.
        service.seekTo(3243);
        idle(3);
        assertFalse(service.isPlaying());
        assertEquals(7310006, service.getPlaybackItem().getAssociatedItemId());
    }

    @Test
    public void sleepTimerPauses() {
        ActivityController<ItemPagerActivity> pager = screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310001, 0));
        MediaPlayerService service = play(pager).mMediaPlayerService;

        pager.get().findViewById(R.id.nowPlayingSleepButton).performClick();
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks list item 1 in the sleep dialog and confirms it with the positive button.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With five minutes set, playback is still running at 299 seconds and has stopped by 301.
        idle(299);
        assertTrue(service.isPlaying());
        idle(2);
        assertFalse(service.isPlaying());
    }

    @Test
    public void videoFullscreenOpensAndKeepsPlaying() {
        ActivityController<ItemPagerActivity> pager = screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310002, 1));
        MediaItemDetailFragment page = play(pager);

        // The fullscreen button only starts an intent, so its target is checked and the activity
        // is then started from it.
        page.getView().findViewById(R.id.fullscreenButton).performClick();
        Intent intent = shadowOf(pager.get()).getNextStartedActivity();
        assertEquals(VideoFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        // Pauses and stops the pager first, in the order an activity goes through when another
        // covers it.
        pager.pause().stop();
        VideoFullscreenActivity fullscreen = screens.start(VideoFullscreenActivity.class, intent).get();
        idle(1);

        VideoFullscreenFragment fragment = (VideoFullscreenFragment) fullscreen.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(7310002, fragment.getItemId());
        // The full-screen fragment sees the same episode still playing.
        assertTrue(fragment.mMediaPlayerService.isPlaying(fragment.mPlaybackItem));
    }

    @Test
    public void carModeTakesDayOrNightFromThePresentTime() {
        // Sun times fetched an hour ago, before a sunset half an hour ago
        long now = System.currentTimeMillis() / 1000;
        // Sunrise ten hours ago, sunset half an hour ago and an update an hour ago put the present
        // time after sunset.
        Utils.saveLongPreference(now - 36000, "libsyn_sunrise");
        Utils.saveLongPreference(now - 1800, "libsyn_sunrset");
        Utils.saveLongPreference(now - 3600, "libsyn_sunriseset_update_time");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarModeActivity.class);
        intent.putExtra("tv.wizzard.podcastapp.list_element_id", Long.valueOf(7310001));
        CarModeActivity carMode = screens.start(CarModeActivity.class, intent).get();
        idle(0);
        View car = carMode.getFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        // Night mode gives the car view a black background.
        assertEquals(Color.BLACK, ((ColorDrawable) car.getBackground()).getColor());
    }

    @Test
    public void carModeFollowsThePlayingEpisode() {
        MediaPlayerService service = play(screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(7310001, 0))).mMediaPlayerService;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarModeActivity.class);
        intent.putExtra("tv.wizzard.podcastapp.list_element_id", Long.valueOf(7310001));
        CarModeActivity carMode = screens.start(CarModeActivity.class, intent).get();
        View car = carMode.getFragmentManager().findFragmentById(R.id.fragmentContainer).getView();

        // The car screen's next button moves the same service that the pager started.
        car.findViewById(R.id.mediaNext).performClick();
        idle(1);
        // Car mode skips video and the locked premium episode.
        assertEquals(7310006, service.getPlaybackItem().getAssociatedItemId());
        // The car screen's title follows the new episode.
        assertEquals(ItemManager.get().getItem(7310006).getTitle(), ((TextView) car.findViewById(R.id.itemTitle)).getText().toString());
    }
}
