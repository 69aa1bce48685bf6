// Stand-in for Amazon Device Messaging's ADM: the app's handle on the device messaging service.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * No device messaging service exists here. startRegister() asks nothing and no id arrives from
 * it: a registration id exists only once a REGISTRATION intent carrying one has been delivered
 * to the app's ADMMessageReceiver, whose handler keeps it for getRegistrationId().
 */
public class ADM {
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    /** REGISTRATION extras: the new id, an error, or the id that was unregistered. */
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_UNREGISTERED = "unregistered";

    static final String PREFERENCES = "com.amazon.device.messaging";
    private static final String TAG = "ADM";

    private final Context mContext;

    public ADM(Context context) {
        mContext = context;
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * This stand-in takes its messages as intents on any device.
     */
    public boolean isSupported() {
        return true;
    }

    /**
     * The id last delivered by a REGISTRATION intent, null if none.
     */
    public String getRegistrationId() {
        return preferences(mContext).getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        Log.i(TAG, "startRegister: no device messaging service here, no registration id will come from it");
    }
}
