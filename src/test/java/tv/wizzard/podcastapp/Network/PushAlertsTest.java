/*
 * Robolectric tests that a push message becomes a single posted notification whose tap opens the
 * right screen. Firebase messages are delivered through the library's receiver and then
 * LibsynMessageService, while ADM messages go straight to LibsynAdmManager. The helpers posted,
 * tapOpens and front read the notification's content PendingIntent back as the stack of activities
 * it starts. setUp refreshes show 619 first so that the episode ids named in the messages exist in
 * the database. warned looks for the verification-failure system message that a wrong ADM checksum
 * broadcasts.
 */
package tv.wizzard.podcastapp.Network;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.wizzard.podcastapp.Adm.ADMChecksumCalculator;
import tv.wizzard.podcastapp.Adm.LibsynAdmManager;
import tv.wizzard.podcastapp.Firebase.LibsynMessageService;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.AlertsDescriptor;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Views.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push alerts from Firebase and ADM become notifications whose tap opens their target (job 29).
 */
@RunWith(RobolectricTestRunner.class)
public class PushAlertsTest {
    /**
     * Target URL for page-opening messages. The tests compare it to the data string of the intent
     * that the tap brings to the front.
     */
    private static final String LIVE = "https://www.example.com/tidewater/live";

    @Rule public TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        // Stores show 619 and its episodes, so item_id 7310001 in a message refers to a known
        // episode.
        backend.refreshShow(619);
    }

    private static Notification posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Asserts exactly one notification, so a second delivery in the same test must leave one
        // notification, not add a second.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    /** The activities a tap on the notification starts, the last one in front. */
    private static Intent[] tapOpens() {
        return shadowOf(posted().contentIntent).getSavedIntents();
    }

    private static Intent front(Intent[] stack) {
        // The last intent of the stack, the activity the user sees. It throws on an empty array.
        return stack[stack.length - 1];
    }

    /**
     * Delivers a Firebase message as the system does: the push broadcast to the library's receiver,
     * then its MESSAGING_EVENT intent to the service, which handles it on its own thread.
     */
    private static void firebaseDeliver(String key, String value) throws InterruptedException {
        // The gcm.n.* extras carry the notification part of the message. The key and value passed
        // in are the data the app reads to pick the tap target.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("gcm.n.e", "1");
        push.putExtra("gcm.n.title", "Tidewater Tales");
        push.putExtra("gcm.n.body", "New episode: The Last Ferry of the Season");
        push.putExtra(key, value);
        new FirebaseInstanceIdReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        // The receiver does not handle the message itself; it starts the messaging service. That
        // started intent is taken from Robolectric's queue and checked.
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.google.firebase.MESSAGING_EVENT", event.getAction());
        LibsynMessageService service = Robolectric.buildService(LibsynMessageService.class, event).create().startCommand(0, 1).get();
        // startCommand returns while the service still works on its own thread. Polling every 10
        // ms until stopSelfResult(1) is seen waits for it, and stops after 500 tries (about five
        // seconds) so a stuck handler fails the asserts instead of hanging.
        for (int i = 0; i < 500 && shadowOf(service).getStopSelfResultId() != 1; i++) {
            Thread.sleep(10);
        }
    }

    private static void admDeliver(Intent intent) {
        // Runs LibsynAdmManager's onHandleIntent synchronously on the test thread, unlike the
        // Firebase path.
        Robolectric.buildIntentService(LibsynAdmManager.class, intent).create().handleIntent();
    }

    private static boolean warned() {
        // Only the first SYSTEM_MESSAGE broadcast is checked: its title decides the result and any
        // later ones are ignored.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("tv.wizzard.podcastapp.SYSTEM_MESSAGE".equals(broadcast.getAction())) {
                return "Message Verification Failure".equals(broadcast.getStringExtra("title"));
            }
        }
        return false;
    }

    @Test
    public void firebaseMessageOpensItsEpisodeOrPageOverTheAlertsPage() throws InterruptedException {
        firebaseDeliver("item_id", "7310001");
        assertEquals("Tidewater Tales", posted().extras.getString(Notification.EXTRA_TITLE));
        Intent[] stack = tapOpens();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        // The bottom activity opens MainActivity on an AlertsDescriptor page, so the alerts list
        // sits beneath the episode in the started stack.
        assertTrue(stack[0].getParcelableExtra("pageDescriptor") instanceof AlertsDescriptor);
        assertEquals(ItemPagerActivity.class.getName(), front(stack).getComponent().getClassName());
        // The pager learns which episode to show from its list_element_id long extra.
        assertEquals(7310001, front(stack).getLongExtra("tv.wizzard.podcastapp.list_element_id", 0));

        // A second message, with url instead of item_id, must still leave a single notification,
        // and its tap opens the page in WebViewActivity.
        firebaseDeliver("url", LIVE);
        assertEquals(WebViewActivity.class.getName(), front(tapOpens()).getComponent().getClassName());
        assertEquals(LIVE, front(tapOpens()).getDataString());
    }

    @Test
    public void admMessageWithAWrongChecksumWarnsAndIsStillShown() {
        Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE");
        Map<String, String> data = new HashMap<>();
        data.put("title", "Tidewater Tales");
        data.put("message", "Tickets for our live show are on sale");
        data.put("url", LIVE);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        // The checksum is computed over exactly the map that was copied into the extras, so it
        // matches on the first delivery and no warning is sent.
        message.putExtra("adm_message_md5", new ADMChecksumCalculator().calculateChecksum(data));
        admDeliver(message);
        assertFalse(warned());
        assertEquals(LIVE, front(tapOpens()).getDataString());

        // Changing url after the checksum was taken makes it mismatch. The message is still posted
        // with the new url, and the warning is broadcast as well.
        message.putExtra("url", "https://www.example.com/tidewater/changed");
        admDeliver(message);
        assertTrue(warned());
        assertEquals("https://www.example.com/tidewater/changed", front(tapOpens()).getDataString());
    }

    @Test
    public void admRegistrationKeepsTheTokenAndSnsFailsQuietlyOffline() {
        Intent registration = new Intent("com.amazon.device.messaging.intent.REGISTRATION");
        registration.putExtra("registration_id", "amzn1.adm-registration.v3.tidewater");
        admDeliver(registration);
        // The registration id is kept as the SNS registration token.
        assertEquals("amzn1.adm-registration.v3.tidewater", SNSManager.getRegistrationToken());

        // AWS cannot be reached here: no endpoint is stored and nothing is thrown.
        SNSManager.get().registerWithSNS();
        // An empty string is what readStringPreference returns for a key that was never written,
        // as UtilsTest checks, so no endpoint ARN was saved.
        assertEquals("", Utils.readStringPreference("LibsynSNSEndpointArn"));
    }
}
