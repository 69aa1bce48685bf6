/*
 * Robolectric tests of episode downloads: the download button on an episode's detail page,
 * Android's DownloadManager, the Downloads tab, playback from the file and deletion, plus
 * auto-download after a refresh. The TestBackend rule serves show 619, which is refreshed before
 * each test, and Screens starts the activities. Download requests are queued off the main thread,
 * so awaitQueued waits on AsyncTask's serial executor. complete then does DownloadManager's part
 * by creating a file of the given size and broadcasting completion. Request ids are numbered from
 * 0 in the order the app queued them, and requestedUrls and the tests' complete calls rely on
 * that.
 */
package tv.wizzard.podcastapp.Views;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.MainViews.SettingsFragmentTest;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Where the backend's media redirects end up; expected download URLs are built from this
     * prefix.
     */
    private static final String FILES = "http://127.0.0.1:" + TestBackend.PORT + "/files/619/";

    @Rule
    public TestBackend backend = new TestBackend();
    @Rule
    public Screens screens = new Screens();

    @Before
    public void setUp() {
        backend.refreshShow(619);
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static List<String> requestedUrls() {
        List<String> urls = new ArrayList<String>();
        // Relies on the shadow numbering requests 0, 1, 2 and so on in request order, so the list
        // keeps the app's queueing order.
        for (long id = 0; id < downloads().getRequestCount(); id++) {
            urls.add(shadowOf(downloads().getRequest(id)).getUri().toString());
        }
        return urls;
    }

    private static void idle(int seconds) {
        // Runs main-looper tasks that fall due within the given seconds. idle(0) runs only what is
        // already due, while idle(1) also runs tasks posted with delays of up to a second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Opens the episode's screen and taps its download button.
     */
    private ItemDetailFragment download(long itemId, int position) throws InterruptedException {
        // The position is the episode's index in the pager, which ItemDetailTest.pagerIntent needs
        // along with the id; the tests use 10 for 7310011 and 5 for 7310006.
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, ItemDetailTest.pagerIntent(itemId, position)).get();
        ItemDetailFragment page = ItemDetailTest.currentPage(activity);
        page.getView().findViewById(R.id.downloadButton).performClick();
        // The click queues requests in the background. Waiting here ensures requestedUrls is
        // complete when the caller reads it.
        awaitQueued();
        return page;
    }

    /**
     * The requests are queued off the main thread, in order.
     */
    private static void awaitQueued() throws InterruptedException {
        CountDownLatch queued = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after the
        // download tasks submitted before it. The idle that follows then delivers their results on
        // the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        queued.await();
        idle(0);
    }

    /**
     * Does the system DownloadManager's part: writes the request's file where it says and reports
     * it complete.
     */
    private static File complete(long id, long bytes) throws IOException {
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        // Uses the path the app chose for the request, so the file appears where the app will look
        // for it.
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives a file of exactly that many bytes without writing them. The size
            // matters, because files under 30000 bytes are reported as errors.
            out.setLength(bytes);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setTotalSize(bytes);
        request.setBytesSoFar(bytes);
        // The app learns of the finished download from this broadcast, which carries the request
        // id.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(0);
        return file;
    }

    /**
     * Titles of the rows of the Downloads tab, page 2 of the Episodes pager.
     */
    private static List<String> downloadsTab(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Lets the pager create its page fragment before the list is read.
        idle(0);
        List<String> titles = new ArrayList<String>();
        // The Episodes pager is the fragment tagged "0". Among its child pages, only those whose
        // ListDescriptor type is 2 are read.
        for (Fragment page : activity.getFragmentManager().findFragmentByTag("0").getChildFragmentManager().getFragments()) {
            if (((ListDescriptor) page.getArguments().getParcelable(MainMenuManager.FRAGMENT_USER_OBJECT)).getType() == 2) {
                ListView list = (ListView) page.getView().findViewById(R.id.elemList);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Each row view is built from the adapter, and its itemRowTitle text is
                    // collected.
                    titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemRowTitle)).getText().toString());
                }
            }
        }
        return titles;
    }

    @Test
    public void downloadQueuesTheEpisodesFilesAndShowsProgress() throws Exception {
        // The button view is kept so its label can be read again as progress changes.
        TextView button = (TextView) download(7310011, 10).getView().findViewById(R.id.downloadButton);
        download(7310006, 5);
        // The URLs the media redirect gives, the files where the episode is read from.
        assertEquals(Arrays.asList(FILES + "7310011-high.mp3", FILES + "7310011-bonus.mp3",
                FILES + "7310006-high.mp3", FILES + "7310006-wallpaper.png"), requestedUrls());
        // Request 1 is 7310011's bonus file, stored in the item's directory under the bonus_
        // prefix that Utils gives.
        assertEquals(new File(Utils.getExternalDir("619", "7310011", false), "bonus_7310011-bonus.mp3").getPath(),
                shadowOf(downloads().getRequest(1)).getDestination().getPath());

        idle(1);
        // Until DownloadManager reports progress, the label reads Queued.
        assertEquals("Queued", button.getText().toString());
        ShadowDownloadManager.ShadowRequest primary = shadowOf(downloads().getRequest(0));
        primary.setStatus(DownloadManager.STATUS_RUNNING);
        primary.setTotalSize(45280000);
        primary.setBytesSoFar(11320000);
        // 11320000 of 45280000 bytes is exactly one quarter, shown as 25%.
        idle(1);
        assertEquals("Downloading 25%", button.getText().toString());
    }

    @Test
    public void completedDownloadIsListedPlaysFromItsFileAndIsDeleted() throws Exception {
        // MainActivity is started first so its Downloads tab exists; runBackendService then runs
        // the refresh that its start queued.
        MainActivity main = screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        backend.runBackendService();
        MediaItemDetailFragment page = (MediaItemDetailFragment) download(7310011, 10);
        // Completes both of 7310011's requests, the audio at 45280000 bytes and the bonus at
        // 7200000, both above the 30000-byte limit.
        File file = complete(0, 45280000);
        complete(1, 7200000);
        // The Downloads tab reads through the downloaded playlist, worked out a second later.
        backend.runPlaylistPass();
        // Downloaded holds the path relative to the external files dir: appId/itemId/file name.
        assertEquals("619/7310011/7310011-high.mp3", ItemManager.get().getItem(7310011).getDownloaded());
        assertEquals(Arrays.asList(ItemManager.get().getItem(7310011).getTitle()), downloadsTab(main));

        // The decoder knows only the downloaded file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), new ShadowMediaPlayer.MediaInfo(2830000, 0));
        // Playback can start only if the player opens the local file, since no media info is
        // registered for any remote URL.
        page.getView().findViewById(R.id.playImageButton).performClick();
        idle(1);
        assertTrue(page.mMediaPlayerService.isPlaying(page.mPlaybackItem));

        // Tapping the download button of a downloaded episode asks to delete it, and the dialog's
        // positive button confirms.
        page.getView().findViewById(R.id.downloadButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(file.exists());
        assertTrue(downloadsTab(main).isEmpty());
    }

    @Test
    public void fileUnder30000BytesIsReportedAsAnError() throws Exception {
        download(7310011, 10);
        // 29999 bytes is one below the 30000 limit, so the completion is treated as a failed
        // download.
        complete(0, 29999);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Download Error", dialog.getTitle().toString());
        assertEquals("Error Downloading \"" + ItemManager.get().getItem(7310011).getTitle() + "\"", dialog.getMessage().toString());
        // The failed file is not recorded as downloaded.
        assertTrue(Utils.empty(ItemManager.get().getItem(7310011).getDownloaded()));
    }

    @Test
    public void premiumEpisodeSignedOutIsNotQueuedAndReportsTheDownloadError() throws Exception {
        // Episode 7310003 is premium. With no user signed in, no request is queued and an error
        // dialog appears at once.
        TextView button = (TextView) download(7310003, 2).getView().findViewById(R.id.downloadButton);
        assertTrue(requestedUrls().isEmpty());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Unable to download", dialog.getTitle().toString());
        assertEquals("Download Error", dialog.getMessage().toString());
        idle(1);
        // After a second the button still offers Download, as nothing was queued.
        assertEquals("Download", button.getText().toString());
    }

    @Test
    public void refreshAutoDownloadsTheNewestThreeNewEpisodes() throws Exception {
        MainActivity main = screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        ListView settings = SettingsFragmentTest.openSettings(backend, main);
        // Sets auto download to keep three episodes before any new episode appears.
        SettingsFragmentTest.tap(settings, SettingsFragmentTest.row(settings, "NEW EPISODE AUTO DOWNLOAD", "Keep 3 Episodes"));

        // Four episodes are published after the last refresh, a minute apart, made from 7310025.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(backend.dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray episodes = data.getAsJsonObject("shows").getAsJsonObject("619").getAsJsonArray("episodes");
        // Index 24 is the last of the 25 episodes. Each copy replaces every occurrence of its id,
        // so n = 1 gives 7310031, whose file URLs then name 7310031 too.
        String model = episodes.get(24).toString();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int n = 1; n <= 4; n++) {
            JsonObject episode = new JsonParser().parse(model.replace("7310025", "731003" + n)).getAsJsonObject();
            // Release times are 1 to 4 minutes after now, so all four are newer than the last
            // refresh and 7310034 is the newest.
            String published = utc.format(new Date(System.currentTimeMillis() + n * 60000L));
            episode.addProperty("release_date", published);
            episode.addProperty("last_updated", published);
            episodes.add(episode);
        }
        Files.write(backend.dataFile().toPath(), data.toString().getBytes(StandardCharsets.UTF_8));

        backend.refreshShow(619);
        awaitQueued();
        // On mobile data, "Auto Download Wifi Only" (on unless turned off) holds them back.
        assertEquals(0, downloads().getRequestCount());

        // Makes a connected Wi-Fi network the active one, so the next refresh may auto-download.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        backend.refreshShow(619);
        awaitQueued();
        // Only the three newest are queued, newest first: 7310034, 7310033, 7310032. 7310031 is
        // left out by the limit of three.
        assertEquals(Arrays.asList(FILES + "7310034-high.mp3", FILES + "7310033-high.mp3", FILES + "7310032-high.mp3"), requestedUrls());

        // With five kept a fourth is downloaded; back to three, a refresh deletes the oldest.
        for (long id = 0; id < 3; id++) {
            // Each file is exactly 30000 bytes, the smallest size not reported as an error.
            complete(id, 30000);
        }
        SettingsFragmentTest.tap(settings, SettingsFragmentTest.row(settings, "NEW EPISODE AUTO DOWNLOAD", "Keep 5 Episodes"));
        backend.refreshShow(619);
        awaitQueued();
        // With the limit raised to five, the next request, number 3, is the remaining new episode
        // 7310031.
        assertEquals(FILES + "7310031-high.mp3", requestedUrls().get(3));
        complete(3, 30000);
        SettingsFragmentTest.tap(settings, SettingsFragmentTest.row(settings, "NEW EPISODE AUTO DOWNLOAD", "Keep 3 Episodes"));
        backend.refreshShow(619);
        // Lowering the limit back to three removes the download of the oldest of the four,
        // 7310031, while 7310032 keeps its file.
        assertTrue(Utils.empty(ItemManager.get().getItem(7310031).getDownloaded()));
        assertFalse(Utils.empty(ItemManager.get().getItem(7310032).getDownloaded()));
    }

    @Test
    public void directFileLinkIsQueuedAtItsOwnUrl() throws Exception {
        // The episode, updated now, links its best role to a file (its medium one) with no media
        // redirect before it.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject data = new JsonParser().parse(backend.readData()).getAsJsonObject();
        for (JsonElement episode : data.getAsJsonObject("shows").getAsJsonObject("619").getAsJsonArray("episodes")) {
            // The new last_updated marks 7310011 as changed since the setUp refresh, so the next
            // refresh reads its new URL.
            if (episode.getAsJsonObject().get("item_id").getAsLong() == 7310011) {
                episode.getAsJsonObject().addProperty("last_updated", utc.format(new Date()));
            }
        }
        // The media path is swapped for a files path, so the episode links straight to the file
        // with no redirect to follow.
        backend.writeData(data.toString().replace("/media/619/7310011-high.mp3", "/files/619/7310011-medium.mp3"));
        backend.refreshShow(619);

        download(7310011, 10);
        // The audio is requested at the medium file's own URL, while the bonus still comes from
        // its usual file.
        assertEquals(Arrays.asList(FILES + "7310011-medium.mp3", FILES + "7310011-bonus.mp3"), requestedUrls());
    }
}
