/*
 * Registers the device with Amazon Device Messaging when that service is available and supported.
 * It also builds the SNS platform application ARN prefix from the region and account string
 * resources.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Context;

import com.amazon.device.messaging.ADM;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class ADMSNSManager extends SNSManager {
    @Override
    public void doInit(Context ctx) {
        if (LibsynApp.isADMAvailable()) {
            ADM adm = new ADM(ctx);
            if(adm.isSupported()) {
                // Registration starts only when no registration id exists yet, so repeated init
                // calls don't register again.
                if (adm.getRegistrationId() == null) {
                    adm.startRegister();
                }
            }
        }
    }

    @Override
    public String getPlatformArn() {
        String region = LibsynApp.getContext().getResources().getString(R.string.amazon_sns_region);
        String accountNum = LibsynApp.getContext().getResources().getString(R.string.amazon_account_num);
        return "arn:aws:sns:" + region + ":" + accountNum + ":app/ADM/";
    }
}
