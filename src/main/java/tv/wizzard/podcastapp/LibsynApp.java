/*
 * Holds process-wide static state for the app: the application context captured at construction, a
 * new-boot flag, a screenshot flag and whether Amazon Device Messaging exists. onCreate sets the
 * boot flag, creates the downloads manager, starts the Facebook SDK, clears two stored preference
 * flags and then checks for ADM.
 */
package tv.wizzard.podcastapp;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.facebook.FacebookSdk;

import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.Utils.Utils;

public class LibsynApp extends Application {

    private static boolean sNewBoot = false;
    private static boolean sADMAvailable = false;
    private static boolean sScreenshotting;
    private static Context mContext;

    public LibsynApp() {
        super();
        // getContext returns this instance from construction on, even before onCreate, and null
        // before one exists.
        mContext = this;
    }

    public static void setScreenshotting(boolean screenshotting) {
        sScreenshotting = screenshotting;
    }

    public static boolean isScreenshotting() {
        // The optional underscores make the pattern match any product containing "sdk", such as
        // "sdk_gphone_x86"; any other product such as "walleye" gives false.
        return Build.PRODUCT.matches(".*_?sdk_?.*") ? sScreenshotting : false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setNewBoot(true);

        DownloadsManager.get();

        FacebookSdk.sdkInitialize(getApplicationContext());

        Utils.saveBooleanPreference(false, "libsyn_offline_sent");
        Utils.saveBooleanPreference(false, "LoginActivityRunning");

        sADMAvailable = false;
        try {
            // Throws ClassNotFoundException when ADM is absent, leaving the flag false.
            Class.forName("com.amazon.device.messaging.ADM");
            sADMAvailable = true;
        } catch (ClassNotFoundException e) {
            // Amazon Device Messaging is not present on this device.
        }

    }

    public static Context getContext() {
        return mContext;
    }

    public static boolean isNewBoot() {
        return sNewBoot;
    }

    public static void setNewBoot(boolean newBoot) {
        sNewBoot = newBoot;
    }

    public static boolean isADMAvailable() {
        return sADMAvailable;
    }
}
