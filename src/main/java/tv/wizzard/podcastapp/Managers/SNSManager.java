/*
 * Registers this device's push token with Amazon SNS and keeps per-show topic subscriptions in
 * step with it. get() builds one platform-specific subclass, whose constructor makes an SNS client
 * with Cognito credentials taken from app resources. The public entry points move off the main
 * thread through BGTask and then run the matching do* method. doRegisterWithSNS creates or checks
 * the platform endpoint, saves its ARN in a preference, and resubscribes every show when the
 * endpoint changed. The subscribe methods then read that ARN and write each show's subscription
 * ARN to the database. A token must already be saved through setRegistrationToken before
 * registration does anything.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.UnsubscribeRequest;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

@SuppressWarnings("deprecation")
public abstract class SNSManager {
    /**
     * Lazily created by get() and reused for the life of the process.
     */
    private static SNSManager sSNSManager = null;
    private static final String TAG = "SNSManager";
    /**
     * One SNS client is shared by every call; doRegisterWithSNS sets its region again each time it
     * runs.
     */
    private AmazonSNSClient SNS;

    /**
     * Only the first call picks the subclass, based on whether ADM is available; later calls
     * return that same instance.
     */
    public static SNSManager get() {
        if (sSNSManager == null) {
            if (LibsynApp.isADMAvailable()) {
                //If we are on an Amazon device
                sSNSManager = new ADMSNSManager();
            } else {
                //If we are on a Google Device
                sSNSManager = new GCMSNSManager();
            }
        }
        return sSNSManager;
    }

    public abstract void doInit(final Context cxt);

    /**
     * createEndpoint appends a fixed suffix to this value to form the platform application ARN.
     */
    public abstract String getPlatformArn();

    SNSManager() {
        //Region comes from the app resources
        String region = FacebookSdk.getApplicationContext().getResources().getString(R.string.amazon_sns_region);
        //Identity pool id comes from the app resources
        String pool_id = FacebookSdk.getApplicationContext().getResources().getString(R.string.amazon_pool_id);

        // The Cognito identity pool id is joined as "region:pool", so a region value "r1" and a
        // pool value "p1" give "r1:p1".
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                FacebookSdk.getApplicationContext(),
                region + ":" + pool_id,
                Regions.fromName(region));
        SNS = new AmazonSNSClient(credentialsProvider);

    }

    interface Closure {
        public void exec();
    }

    /**
     * Runs only the first closure it is given, on the AsyncTask worker thread, so the SNS network
     * calls stay off the UI thread.
     */
    private class BGTask extends AsyncTask<Closure, Void, Void> {
        protected Void doInBackground(Closure... closure) {
            closure[0].exec();
            return null;
        }
    }

    /**
     * On the main thread the work goes to a background task, because Android rejects network I/O
     * there; on any other thread it runs at once and blocks the caller.
     */
    public void registerWithSNS() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new BGTask().execute(new Closure() {
                @Override
                public void exec() {
                    doRegisterWithSNS();
                }
            });
        } else {
            doRegisterWithSNS();
        }
    }

    /**
     * Reads the same preference key that setRegistrationToken writes.
     */
    public static String getRegistrationToken() {
        return Utils.readStringPreference("LibsynSNSToken");
    }

    /**
     * Returns quietly when no token is saved; any exception, including one rethrown from
     * createEndpoint, is logged here and ends the attempt.
     */
    void doRegisterWithSNS() {
        try {
            String token = getRegistrationToken();
            if (!Utils.empty(token)) {
                // Check if endpoint has been already created
                String endpointArn = retrieveEndpointArn();
                // retrieveEndpointArn maps an empty preference to null, so null means no endpoint
                // has been stored yet.
                boolean createNeeded = (null == endpointArn);
                boolean updateNeeded = false, resubscribeNeeded = false;

                SNS.setRegion(Region.getRegion(Regions.fromName(
                        LibsynApp.getContext().getResources().getString(R.string.amazon_sns_region))));

                if (createNeeded) {
                    // No endpoint ARN data available on the device, so create a
                    // new
                    // platform endpoint
                    endpointArn = createEndpoint(token);
                    // Cleared so that the second create block runs only if the lookup below finds
                    // the endpoint missing.
                    createNeeded = false;
                    resubscribeNeeded = true;
                }

                Log.i(TAG, "Retrieving platform endpoint data...");
                // Look up the platform endpoint and make sure the data in it is
                // current, even if
                // it was just created
                try {
                    GetEndpointAttributesRequest geaReq = new GetEndpointAttributesRequest()
                            .withEndpointArn(endpointArn);
                    GetEndpointAttributesResult geaRes = SNS.getEndpointAttributes(geaReq);

                    // An update is needed when the stored token differs or Enabled is not "true".
                    // For example, a matching token with Enabled "false" gives updateNeeded =
                    // true.
                    updateNeeded = !(geaRes.getAttributes().get("Token").equals(token) && geaRes.getAttributes()
                            .get("Enabled").equalsIgnoreCase("true"));

                } catch (NotFoundException nfe) {
                    // We had a stored ARN, but the platform endpoint associated
                    // with it
                    // disappeared. Recreate it.
                    createNeeded = true;
                }

                // Reached only after NotFoundException. createEndpoint also saves the new ARN to
                // preferences, which later subscriptions read.
                if (createNeeded) {
                    createEndpoint(token);
                    resubscribeNeeded = true;
                }

                Log.i(TAG, "updateNeeded = " + updateNeeded);

                if (updateNeeded) {
                    // The platform endpoint is out of sync with the current data;
                    // update the token and enable it.
                    Log.i(TAG, "Updating platform endpoint " + endpointArn);
                    Map<String, String> attribs = new HashMap<String, String>();
                    attribs.put("Token", token);
                    attribs.put("Enabled", "true");
                    SetEndpointAttributesRequest saeReq = new SetEndpointAttributesRequest()
                            .withEndpointArn(endpointArn).withAttributes(attribs);
                    SNS.setEndpointAttributes(saeReq);
                    resubscribeNeeded = true;
                }

                // Runs after any create or update, because existing subscriptions are tied to the
                // endpoint as it was before.
                if( resubscribeNeeded) {
                    resubscribeExistingSubscriptions();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getLocalizedMessage());
        }
    }

    /**
     * Only saves the token; registration happens when registerWithSNS is called.
     */
    public void setRegistrationToken(String refreshedToken) {
        Utils.saveStringPreference(refreshedToken, "LibsynSNSToken");
    }

    /**
     * Returns the new endpoint ARN and always saves it to preferences first. If SNS rejects the
     * request because an endpoint with this token already exists, that endpoint's ARN is taken
     * from the error message instead. Any other parameter error is rethrown to the caller.
     */
    private String createEndpoint(String token) {
        String endpointArn;
        try {
            //Create a new endpoint with the platform manager and give it the token
            Log.i(TAG, "Creating platform endpoint with token " + token);
            CreatePlatformEndpointRequest cpeReq = new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(getPlatformArn() + "com.example.android.podcast")
                    .withToken(token);
            CreatePlatformEndpointResult cpeRes = SNS.createPlatformEndpoint(cpeReq);
            endpointArn = cpeRes.getEndpointArn();
        } catch (InvalidParameterException ipe) {
            String message = ipe.getErrorMessage();
            Log.i(TAG, "Exception message: " + message);
            // Group 1 captures the text that starts with "arn:aws:sns" and runs up to the next
            // space.
            Pattern p = Pattern
                    .compile(".*Endpoint (arn:aws:sns[^ ]+) already exists " + "with the same token.*");
            Matcher m = p.matcher(message);
            if (m.matches()) {
                // The platform endpoint already exists for this token, but with
                // additional custom data that createEndpoint doesn't want to use.
                // Get the endpoint Arn for the endpoint and it will be updated to
                // be
                // up-to-date
                endpointArn = m.group(1);
            } else {
                throw ipe;
            }
        }
        storeEndpointArn(endpointArn);
        return endpointArn;
    }

    /**
     * Each show's subscription ARN is cleared and saved before doSubscribeToShow runs, because
     * that method skips any show that still has an ARN. Shows without alerts end up with a cleared
     * ARN and no new subscription. moveToPosition(-1) places the cursor before the first row, so
     * the loop visits every row.
     */
    private void resubscribeExistingSubscriptions() {
        ShowDatabase.ShowCursor cursor = ShowManager.get().getShows();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final Show show = cursor.getShow();
            show.setSNSSubscriptionArn(null);
            ShowManager.get().updateShow(show);
            doSubscribeToShow( show);
        }
        cursor.close();
    }

    /**
     * Returns null for a missing or empty stored value.
     */
    private String retrieveEndpointArn() {
        String endpointArn = Utils.readStringPreference("LibsynSNSEndpointArn");
        if (Utils.empty(endpointArn)) {
            endpointArn = null;
        }
        return endpointArn;
    }

    private void storeEndpointArn(String endpointArn) {
        Utils.saveStringPreference(endpointArn, "LibsynSNSEndpointArn");
    }

    public void unsubscribeFromShow(final Show show) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new BGTask().execute(new Closure() {
                @Override
                public void exec() {
                    doUnsubscribeToShow(show);
                }
            });
        } else {
            doUnsubscribeToShow(show);
        }
    }

    /**
     * Acts only when the show has a subscription ARN and an endpoint ARN is stored. On success it
     * clears the show's ARN, saves it, and broadcasts DB_SHOW_UPDATED with the show's destId.
     */
    private void doUnsubscribeToShow(final Show show) {
        try {
            if (!Utils.empty(show.getSNSSubscriptionArn()))// Only if the show is currently subscribed
            {
                String endpointArn = retrieveEndpointArn();
                if( !Utils.empty(endpointArn)) {
                    UnsubscribeRequest unsubRequest = new UnsubscribeRequest(show.getSNSSubscriptionArn());
                    SNS.unsubscribe(unsubRequest);

                    show.setSNSSubscriptionArn(null);
                    ShowManager.get().updateShow(show);
                    LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
                    Bundle intentBundle = new Bundle();
                    intentBundle.putLong("destId", show.getDestId());
                    broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", intentBundle);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing for shows without alerts. doSubscribeToShow checks this again, because
     * resubscribeExistingSubscriptions calls it directly.
     */
    public void subscribeToShow(final Show show) {
        if( show.hasAlerts()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new BGTask().execute(new Closure() {
                    @Override
                    public void exec() {
                        doSubscribeToShow(show);
                    }
                });
            } else {
                doSubscribeToShow(show);
            }
        }
    }

    /**
     * The topic name "mobilepush_" plus the show id must match the last part of the topic ARN
     * built below. The topic is created first so the subscribe call has a topic to attach to.
     */
    private void doSubscribeToShow(final Show show) {
        try {
            if(show.hasAlerts() && Utils.empty(show.getSNSSubscriptionArn()))// Only if the show is not subscribed yet
            {
                // Make sure the show's topic exists before subscribing to it
                createSNSTopic(show);

                String endpointArn = retrieveEndpointArn();
                if( !Utils.empty(endpointArn)) {
                    String region = LibsynApp.getContext().getResources().getString(R.string.amazon_sns_region);
                    String account = LibsynApp.getContext().getResources().getString(R.string.amazon_account_num);
                    // The topic ARN is built from the resource region and account number, with the
                    // protocol "application" and the stored endpoint ARN as the subscriber.
                    SubscribeRequest subRequest = new SubscribeRequest("arn:aws:sns:" + region + ":" + account + ":mobilepush_" + show.getShowId(), "application", endpointArn);
                    SubscribeResult result = SNS.subscribe(subRequest);
                    String subscriptionArn = result.getSubscriptionArn();
                    // The show is saved and the broadcast sent only when SNS returns a non-empty
                    // subscription ARN.
                    if( !Utils.empty(subscriptionArn)) {
                        show.setSNSSubscriptionArn(subscriptionArn);
                        ShowManager.get().updateShow(show);
                        LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
                        Bundle intentBundle = new Bundle();
                        intentBundle.putLong("destId", show.getDestId());
                        broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", intentBundle);
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getLocalizedMessage());
        }
    }

    private void createSNSTopic(Show show) {
        CreateTopicRequest createTopicRequest = new CreateTopicRequest("mobilepush_" + show.getShowId());
        SNS.createTopic(createTopicRequest);
    }

    /**
     * Returns true when at least one relevant show has alerts. A catalog build, marked by a
     * non-empty app_catalog_id, also needs an application record with alerts; without one it
     * returns false before opening any cursor. Catalog builds scan queryMyShows(""), and other
     * builds scan all shows. The scan stops at the first show with alerts. Errors are logged, and
     * the value reached so far is returned.
     */
    public static boolean pushesEnabled() {
        boolean hasPush = false;
        try
        {
            boolean isAppCatalog = !Utils.empty(LibsynApp.getContext().getString(R.string.app_catalog_id));
            if( isAppCatalog )
            {
                Application application;
                application = ApplicationManager.get().getApplication();
                if( application == null) {
                    return hasPush;
                }
                if( !application.hasAlerts())
                {
                    return hasPush;
                }
            }

            ShowDatabase.ShowCursor cursor;
            if (isAppCatalog) {
                cursor = ShowManager.get().queryMyShows("");
            } else {
                cursor = ShowManager.get().getShows();
            }
            cursor.moveToPosition(-1);
            while(cursor.moveToNext())
            {
                Show otherShow = cursor.getShow();
                if( otherShow.hasAlerts())
                {
                    hasPush =  true;
                    break;
                }
            }
            cursor.close();
        }catch (Exception e) {
            Log.i(TAG, "Exception " + e.getLocalizedMessage());
        }
        return hasPush;
    }
}
