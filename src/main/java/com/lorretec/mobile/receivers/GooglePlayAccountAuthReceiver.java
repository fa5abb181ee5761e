package com.lorretec.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorretec.mobile.holders.CheckManagedGoogleAccountEvent;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a CheckManagedGoogleAccountEvent whenever the Google Play account authentication
 * broadcast is received.
 */
public final class GooglePlayAccountAuthReceiver extends BroadcastReceiver {

    /**
     * No action or extra is checked, so every broadcast delivered here yields a new CheckManagedGoogleAccountEvent
     * on the event bus.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.debug("onReceive");

        EventBus.getDefault().post(new CheckManagedGoogleAccountEvent());
    }
}
