/*
 * Supplies the Amazon SNS platform application ARN prefix for GCM, built from the region and
 * account string resources; the returned string stops at app/GCM/ with no application name after
 * it, and doInit does nothing.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Context;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class GCMSNSManager extends SNSManager {
    @Override
    public void doInit(Context ctx) { }

    @Override
    public String getPlatformArn() {
        final String amazonSnsRegion = LibsynApp.getContext().getResources().getString(R.string.amazon_sns_region);
        final String amazonAccountNum = LibsynApp.getContext().getResources().getString(R.string.amazon_account_num);
        return "arn:aws:sns:" + amazonSnsRegion + ":" + amazonAccountNum + ":app/GCM/";
    }
}
