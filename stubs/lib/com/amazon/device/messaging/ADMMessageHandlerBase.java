// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase: the service that gets ADM intents.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Routes each intent on a worker thread: RECEIVE to onMessage; REGISTRATION with an "error" extra
 * to onRegistrationError, with an "unregistered" extra to onUnregistered (the kept id is
 * dropped), and with a "registration_id" extra to onRegistered (the id is kept for
 * ADM.getRegistrationId()).
 */
public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ADM.ACTION_RECEIVE.equals(action)) {
            onMessage(intent);
        } else if (ADM.ACTION_REGISTRATION.equals(action)) {
            if (intent.hasExtra(ADM.EXTRA_ERROR)) {
                onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
            } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
                ADM.preferences(this).edit().remove(ADM.EXTRA_REGISTRATION_ID).apply();
                onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
            } else if (intent.hasExtra(ADM.EXTRA_REGISTRATION_ID)) {
                String registrationId = intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID);
                ADM.preferences(this).edit().putString(ADM.EXTRA_REGISTRATION_ID, registrationId).apply();
                onRegistered(registrationId);
            }
        }
    }
}
