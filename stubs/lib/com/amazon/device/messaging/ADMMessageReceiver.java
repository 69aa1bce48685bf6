// Stand-in for Amazon Device Messaging's ADMMessageReceiver: hands ADM intents to the app's handler.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the given ADMMessageHandlerBase service with each RECEIVE or REGISTRATION intent it gets.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        mHandlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent handlerIntent = new Intent(intent);
        handlerIntent.setClass(context, mHandlerClass);
        context.startService(handlerIntent);
    }
}
