package tv.wizzard.podcastapp.Player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.SurfaceView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Plays one PlaybackItem at a time with android.media.MediaPlayer. Screens reach it through the
 * local binder; the notification, media buttons and the alarm reach it through started intents
 * (PLAY, STOP, NEXT, PREV, TOGGLE), the system's media buttons also through the notification
 * helper's media session, both ending in the PlayerNotificationCallbacks. Positions are in seconds. While an item plays the service is
 * started and in the foreground; at the end of an episode it goes on to the next one when
 * continuous playback is on. A sleep timer pauses playback after a while or at the end of the
 * episode.
 */
public class MediaPlayerService extends Service implements PlayerNotificationHelper.PlayerNotificationCallbacks,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerService";

    public static final String ACTION_PLAY = "tv.wizzard.podcastapp.PLAY";
    public static final String ACTION_STOP = "tv.wizzard.podcastapp.STOP";
    public static final String ACTION_TOGGLE = "tv.wizzard.podcastapp.TOGGLE";
    // Spelled as the notification and LegacyMediaButtonReceiver send them.
    public static final String ACTION_NEXT = "tv.wizzard.podcastap.NEXT";
    public static final String ACTION_PREV = "tv.wizzard.podcastap.PREV";

    /**
     * Player states, as getStateForPlaybackItem reports them.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    /**
     * Minutes of each sleep_timer_options entry: 0 is off, -1 the end of the episode.
     */
    private static final int[] SLEEP_MINUTES = {0, 5, 10, 15, 30, 45, 60, -1};
    private static final int SLEEP_END_OF_EPISODE = 7;

    private static final long SNOOZE_MS = 10 * 60 * 1000;

    private final IBinder mBinder = new LocalBinder();

    private MediaPlayer mMediaPlayer;
    private PlaybackItem mPlaybackItem;
    private Uri mPlayerUri;
    private int mState = STATE_STOPPED;
    private int mStartSec;
    private SurfaceView mSurfaceView;
    private PlayerNotificationHelper mNotificationHelper;
    /**
     * The alarm's PLAY intent while its episode plays: the notification then offers snooze, which
     * sends the intent again later.
     */
    private Intent mAlarmIntent;
    private final Handler mHandler = new Handler();
    private int mSleepSelection = 0;

    /**
     * Binder through which the app's activities reach the service in the same process.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationHelper = PlayerNotificationHelperFactory.getNotificationHelper(this, this);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mSleepTimeout);
        if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
            stopPlayback(STATE_STOPPED);
        }
        releasePlayer();
        mNotificationHelper.removeNotification();
        mNotificationHelper.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            if (action.equals(ACTION_PLAY) && intent.hasExtra("libsyn_playbackitem_uri")) {
                playAlarm(intent);
            } else if (action.equals(ACTION_PLAY)) {
                play();
            } else if (action.equals(ACTION_STOP)) {
                if (intent.getBooleanExtra("libsyn_snooze_invoked", false)) {
                    snooze();
                }
                stop();
            } else if (action.equals(ACTION_NEXT)) {
                skipToNext();
            } else if (action.equals(ACTION_PREV)) {
                skipToPrevious();
            } else if (action.equals(ACTION_TOGGLE)) {
                if (isPlaying() || isPreparing()) {
                    stop();
                } else {
                    play();
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * The alarm's episode, from the extras LibsynAlarmReceiver puts in its PLAY intent; it
     * resumes where it was left.
     */
    private void playAlarm(Intent intent) {
        Bundle extras = intent.getExtras();
        long destId = extras.getLong("libsyn_playbackitem_destid");
        PlaybackItem item = new PlaybackItem(PlaybackItem.TYPE_PRIMARY,
                extras.getParcelable("libsyn_playbackitem_uri"),
                extras.getLong("libsyn_playbackitem_itemid"),
                true,
                extras.getString("libsyn_playbackitem_show_title"),
                extras.getString("libsyn_playbackitem_item_title"),
                extras.getString("libsyn_playbackitem_item_imageurl"),
                new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, destId));
        play(item, -1);
        if (intent.getBooleanExtra("libsyn_playback_snooze", false)) {
            mAlarmIntent = new Intent(intent);
            updateNotification();
        }
    }

    /**
     * Pauses and plays the alarm's episode again in SNOOZE_MS.
     */
    private void snooze() {
        if (mAlarmIntent != null) {
            PendingIntent pi = PendingIntent.getService(this, 3, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + SNOOZE_MS, pi);
        }
    }

    /**
     * Plays the item from startSec (-1: where it was left). The item already loaded resumes in
     * place; another one stops the current item first.
     */
    public void play(PlaybackItem item, int startSec) {
        if (item == null) {
            return;
        }
        if (mPlaybackItem != null && !item.equals(mPlaybackItem)) {
            if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
                stopPlayback(STATE_STOPPED);
            }
            mAlarmIntent = null;
        }
        boolean loaded = item.equals(mPlaybackItem) && mMediaPlayer != null
                && item.getUri() != null && item.getUri().equals(mPlayerUri);
        mPlaybackItem = item;
        // Started, so playback outlives the screens bound to the service.
        startService(new Intent(this, MediaPlayerService.class));

        if (loaded && mState == STATE_PAUSED) {
            mMediaPlayer.seekTo(item.getStartPos(startSec, getDuration()) * 1000);
            startPlayer();
        } else if (loaded && mState == STATE_PLAYING) {
            seekTo(item.getStartPos(startSec, getDuration()));
        } else if (!loaded || mState != STATE_PREPARING) {
            prepare(startSec);
        }
    }

    /**
     * Resumes the current item.
     */
    @Override
    public void play() {
        if (mPlaybackItem != null && mState != STATE_PLAYING && mState != STATE_PREPARING) {
            play(mPlaybackItem, -1);
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            stopPlayback(STATE_PAUSED);
        } else if (mState == STATE_PREPARING) {
            releasePlayer();
            mState = STATE_STOPPED;
            updateNotification();
        }
    }

    /**
     * Playback halts where it is, as pause does; the notification's and media buttons' pause
     * arrive here.
     */
    @Override
    public void stop() {
        pause();
    }

    /**
     * Skips ahead by the set interval (the notification's and media buttons' next).
     */
    @Override
    public void skipToNext() {
        if (mState == STATE_PLAYING) {
            seekTo(Math.min(getProgress() + SkipManager.get().getAheadInterval(), getDuration()));
        }
    }

    /**
     * Skips back by the set interval (the notification's and media buttons' previous).
     */
    @Override
    public void skipToPrevious() {
        if (mState == STATE_PLAYING) {
            seekTo(Math.max(getProgress() - SkipManager.get().getBackInterval(), 0));
        }
    }

    public void seekTo(int sec) {
        if (mMediaPlayer != null && (mState == STATE_PLAYING || mState == STATE_PAUSED)) {
            mMediaPlayer.seekTo(sec * 1000);
        }
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isPlaying(PlaybackItem item) {
        return mState == STATE_PLAYING && item != null && item.equals(mPlaybackItem);
    }

    public boolean isPreparing() {
        return mState == STATE_PREPARING;
    }

    public boolean isPreparing(PlaybackItem item) {
        return mState == STATE_PREPARING && item != null && item.equals(mPlaybackItem);
    }

    /**
     * The player's state if the item is the one loaded, else STATE_STOPPED.
     */
    public int getStateForPlaybackItem(PlaybackItem item) {
        return item != null && item.equals(mPlaybackItem) ? mState : STATE_STOPPED;
    }

    public PlaybackItem getPlaybackItem() {
        return mPlaybackItem;
    }

    public int getProgress() {
        if (mMediaPlayer != null && (mState == STATE_PLAYING || mState == STATE_PAUSED)) {
            return mMediaPlayer.getCurrentPosition() / 1000;
        }
        return 0;
    }

    public int getDuration() {
        if (mMediaPlayer != null && (mState == STATE_PLAYING || mState == STATE_PAUSED)) {
            return mMediaPlayer.getDuration() / 1000;
        }
        return 0;
    }

    /**
     * Goes on to the next (forward) or previous episode of the current item's list, audio only
     * if asked, and tells the screens with PLAYTHROUGH.
     */
    public void doPlaythrough(boolean forward, boolean audioOnly) {
        if (mPlaybackItem == null) {
            return;
        }
        PlaybackItem next = mPlaybackItem.getNextPlaybackItem(forward, audioOnly);
        if (next != null) {
            play(next, -1);
            Bundle extras = new Bundle();
            extras.putLong("playthroughItemId", next.getAssociatedItemId());
            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.PLAYTHROUGH", extras);
        }
    }

    /**
     * Video is drawn on the given surface; null leaves it without one.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        if (surfaceView != mSurfaceView) {
            mSurfaceView = surfaceView;
            attachSurface();
        }
    }

    public void clearSurfaceView(SurfaceView surfaceView) {
        if (surfaceView == mSurfaceView) {
            setSurfaceView(null);
        }
    }

    private void attachSurface() {
        if (mMediaPlayer != null && mPlaybackItem != null && !mPlaybackItem.isAudio()) {
            mMediaPlayer.setDisplay(mSurfaceView != null ? mSurfaceView.getHolder() : null);
        }
    }

    /**
     * Index into sleep_timer_options of the running sleep timer, 0 if none.
     */
    public int getSleepTimerSelection() {
        return mSleepSelection;
    }

    /**
     * Pauses playback after the chosen sleep_timer_options entry; 0 turns the timer off.
     */
    public void setSleepTimer(int selection) {
        mHandler.removeCallbacks(mSleepTimeout);
        mSleepSelection = selection;
        if (SLEEP_MINUTES[selection] > 0) {
            mHandler.postDelayed(mSleepTimeout, SLEEP_MINUTES[selection] * 60 * 1000L);
        }
    }

    private final Runnable mSleepTimeout = new Runnable() {
        @Override
        public void run() {
            mSleepSelection = 0;
            pause();
        }
    };

    private void prepare(int startSec) {
        releasePlayer();
        mStartSec = startSec;
        mPlayerUri = mPlaybackItem.getUri();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        try {
            mMediaPlayer.setDataSource(getApplicationContext(), mPlayerUri);
        } catch (Exception e) {
            releasePlayer();
            mState = STATE_STOPPED;
            updateNotification();
            return;
        }
        attachSurface();
        mState = STATE_PREPARING;
        mMediaPlayer.prepareAsync();
        sendNowPlaying();
        updateNotification();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mState = STATE_PAUSED;
        int startPos = mPlaybackItem.getStartPos(mStartSec, getDuration());
        if (startPos > 0) {
            mediaPlayer.seekTo(startPos * 1000);
        }
        startPlayer();
    }

    private void startPlayer() {
        mMediaPlayer.start();
        mState = STATE_PLAYING;
        mPlaybackItem.playbackStarted(this);
        updateNotification();
    }

    /**
     * At the end of an episode: its position is kept at the end, then the sleep timer or
     * continuous playback (in the order set) decides what comes next.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopPlayback(STATE_STOPPED, getDuration());
        releasePlayer();

        if (mSleepSelection == SLEEP_END_OF_EPISODE) {
            mSleepSelection = 0;
        } else if (Utils.readBooleanPreference("libsynContinuousPlayback", false)) {
            doPlaythrough(Utils.readBooleanPreference("libsynPlayTopToBottom", true), mPlaybackItem.isAudio());
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mState == STATE_PLAYING) {
            stopPlayback(STATE_STOPPED);
        }
        releasePlayer();
        mState = STATE_STOPPED;
        updateNotification();
        return true;
    }

    private void stopPlayback(int newState) {
        stopPlayback(newState, getProgress());
    }

    /**
     * Leaves the playing state: an episode's position is saved, and the item told.
     */
    private void stopPlayback(int newState, int position) {
        mState = newState;
        if (mPlaybackItem.getType() == PlaybackItem.TYPE_PRIMARY && mPlaybackItem.getAssociatedItemId() != 0) {
            ItemManager.get().updateProgressField(mPlaybackItem.getAssociatedItemId(), position);
        }
        mPlaybackItem.playbackStopped();
        updateNotification();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayerUri = null;
        }
    }

    /**
     * Tells the now-playing panel what kind of item plays.
     */
    private void sendNowPlaying() {
        String fileClass = mPlaybackItem.isAudio() ? "audio" : "video";
        Utils.saveStringPreference(fileClass, "nowPlayingFileClass");
        Bundle extras = new Bundle();
        extras.putString("fileClass", fileClass);
        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.NOW_PLAYING", extras);
    }

    /**
     * The notification offers pause while playing or preparing, play otherwise.
     */
    private void updateNotification() {
        String action = (mState == STATE_PLAYING || mState == STATE_PREPARING) ? ACTION_STOP : ACTION_PLAY;
        mNotificationHelper.updatePlaybackNotification(action, mPlaybackItem, mAlarmIntent != null);
    }
}
