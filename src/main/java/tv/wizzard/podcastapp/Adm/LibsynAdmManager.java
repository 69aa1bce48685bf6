package tv.wizzard.podcastapp.Adm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Network.AlertNotificationHelper;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Amazon ADM Message Handler Class.
 * This class extends from ADMMessageHandlerBase.
 * The onMessage() method handles the ADM Messages.
 */
public class LibsynAdmManager extends ADMMessageHandlerBase {
    private static final String TAG = "ADMSampleMessenger";
    /**
     * Receiver that hands incoming ADM intents to LibsynAdmManager for handling.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {
        public MessageAlertReceiver() {
            super(LibsynAdmManager.class);
        }
    }
    public LibsynAdmManager() {
        super(LibsynAdmManager.class.getName());
    }
    public LibsynAdmManager(String className) {
        super(className);
    }

    @Override
    protected void onMessage(Intent intent) {
        Log.i(TAG, "SampleADMMessageHandler:onMessage");
        Bundle extras = intent.getExtras();
        // A checksum mismatch only broadcasts a warning; the message is still shown below.
        verifyMD5Checksum(extras);
        String msg = extras.getString("message");
        String itemToLoad = extras.getString("item_id");
        String urlToLoad = extras.getString("url");
        String title = extras.getString("title");
        AlertNotificationHelper notification = new AlertNotificationHelper();
        // A URL takes precedence over an item id; with neither, a plain title and message
        // notification is shown.
        if (!Utils.empty(urlToLoad)) {
            notification.createNotification(urlToLoad, title, msg);
        } else if (!Utils.empty(itemToLoad)) {
            // Throws NumberFormatException if item_id is not a decimal long.
            notification.createNotification(Long.parseLong(itemToLoad), title, msg);
        } else {
            notification.createNotification(title, msg);
        }
    }

    private void verifyMD5Checksum(Bundle extras) {
        //Make a data structure of all adm attributes not including the md5 checksum
        Set<String> extrasKeySet = extras.keySet();
        Map<String, String> extrasHashMap = new HashMap<String, String>();
        for (String key : extrasKeySet) {
            // ignore collapseKey as that is not part of the md5 calculation
            // ignore calculated field adm_message_md5
            if (key.equals("adm_message_md5") || key.equals("collapse_key")) {
                continue;
            }
            // Every extra is read as a String, so a non-string value enters the map as null.
            extrasHashMap.put(key, extras.getString(key));
        }

        // Use the checksum calculator to calculate the checksum based on the ADM map
        ADMChecksumCalculator checksumCalculator = new ADMChecksumCalculator();
        String md5 = checksumCalculator.calculateChecksum(extrasHashMap);

        // get the checksum computed by the ADM server and verify it is equal to calculcated check sum
        String admMd5 = extras.getString("adm_message_md5");

        // Throws NullPointerException if the message carries no adm_message_md5 extra.
        if (!admMd5.trim().equals(md5.trim())) {
            // Check sums do not match, broadcast an out of band message for the user.
            Bundle intentBundle = new Bundle();
            intentBundle.putString("title", "Message Verification Failure");
            intentBundle.putString("message", "There was an error retreiving ADM Notification.  " +
                    "Some information from the Notification may have been lost.");
            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
        }
    }

    @Override
    protected void onRegistrationError(String errorId) {
        Log.e(TAG, "SampleADMMessageHandler:onRegistrationError " + errorId);
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        Log.i(TAG, "SampleADMMessageHandler:onRegistered");
        Log.i(TAG, newRegistrationId);
        // The new token is passed on so the push service can address this device.
        SNSManager.get().setRegistrationToken(newRegistrationId);
    }

    @Override
    protected void onUnregistered(String s) {
        Log.i(TAG, "SampleADMMessageHandler:onUnregistered");
    }
}
