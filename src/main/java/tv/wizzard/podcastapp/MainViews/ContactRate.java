/*
 * Offers a rate-the-app entry and a periodic rate prompt, both of which open the store listing for
 * this package. rateValid gates both on a known installer and a non-private app. checkRate shows
 * the prompt only when more than RATE_TIMEOUT seconds have passed since the last install or
 * update. When a nonzero prompt time is stored, the wait counts from that time instead. Each
 * dialog button rewrites that stored time in seconds.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class ContactRate extends ContactItem {
    /**
     * Five days in seconds: 5*24*60*60 = 432000.
     */
    private static int RATE_TIMEOUT = 5 * 24 * 60 * 60;

    public ContactRate(String title, BaseContactElem contactElem) {
        super(title, TYPE_RATE, contactElem);
    }

    public static boolean rateValid() {
        // No rate option when the installer is unknown or the app is private
        return !((Utils.empty(Utils.getPackageInstaller())) || (LibsynApp.getContext().getResources().getString(R.string.is_private)).equals("1"));
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_rate;
    }

    @Override
    void contactSelected(Activity act) {
        openStore(act);
    }

    private static void openStore(Activity act) {
        // The installer name decides the store: a name containing the checked substring gets the
        // amzn scheme and any other gets the market scheme, both keyed by package name.
        if (Utils.getPackageInstaller().contains("amazon")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("amzn://apps/android?p=" + Utils.getPackageName()));
            act.startActivity(intent);
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + Utils.getPackageName()));
            act.startActivity(intent);
        }
    }

    @Override
    public String getDescription() {
        return "Rate the App";
    }

    public static void checkRate(final Activity act, String showName) {
        long timeout = getLastUpdateOrAskTime();

        // A result of 0 or anything up to 432000 means no prompt, and so does a negative result
        // from a future prompt time.
        if (!rateValid() || timeout <= RATE_TIMEOUT) {
            return;
        }

        new AlertDialog.Builder(act)
                .setTitle("Rate " + showName)
                .setMessage("If you enjoy using " + showName + ", would you mind taking a moment to rate it? It won’t take more than a minute. " +
                        "Thanks for your support!")
                .setPositiveButton("Rate It Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openStore(act);
                        // make this one year from now
                        Utils.saveLongPreference(System.currentTimeMillis() / 1000L + 31536000L, "LibsynLastRatePromptTime");
                    }
                })
                .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // make this one year from now
                        Utils.saveLongPreference(System.currentTimeMillis() / 1000L + 31536000L, "LibsynLastRatePromptTime");
                    }
                })
                .setNeutralButton("Remind Me Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // make this current time
                        Utils.saveLongPreference(System.currentTimeMillis() / 1000, "LibsynLastRatePromptTime");
                    }
                })
                .show();
    }

    /**
     * Returns a count of seconds. It is 0 when no update time exists. Otherwise it is the time
     * since the stored prompt time if that is nonzero, else the time since the last install or
     * update. Example: the app was updated 2 days ago and the prompt time lies a year ahead. The
     * prompt time is reset to now, and 0 is returned.
     */
    private static long getLastUpdateOrAskTime() {
        long timeout;
        long lastRatePrompt = 0;
        if (Utils.apkUpdateTime() == 0) {
            // no update time available
            timeout = 0;
        } else {
            // last time the rate prompt was answered
            lastRatePrompt = Utils.readLongPreference("LibsynLastRatePromptTime");
            // time of the last install or update
            long lastUpdate = (Utils.apkUpdateTime() / 1000);
            long currentTime = (System.currentTimeMillis() / 1000);
            timeout = currentTime - lastUpdate;
            if ((lastRatePrompt > currentTime) && (timeout < RATE_TIMEOUT)) {
                // prompt time lies in the future but the update is recent: reset it
                Utils.saveLongPreference(currentTime, "LibsynLastRatePromptTime");
                lastRatePrompt = currentTime;
            }
            if (lastRatePrompt != 0) {
                timeout = currentTime - lastRatePrompt;
            }
        }

        return timeout;
    }
}
