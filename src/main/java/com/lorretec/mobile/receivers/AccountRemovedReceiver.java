package com.lorretec.mobile.receivers;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorretec.mobile.holders.CheckManagedGoogleAccountEvent;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Receiver class for "account removed" broadcast notification. It is registered in the Java code
 * by MdmAdminService.
 */
public final class AccountRemovedReceiver extends BroadcastReceiver {

    /**
     * Only ACTION_ACCOUNT_REMOVED is added here, and onReceive checks for that same action, so any
     * new action needs a matching branch there.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AccountManager.ACTION_ACCOUNT_REMOVED);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug("onReceive()");

        String action = intent.getAction();
        if (AccountManager.ACTION_ACCOUNT_REMOVED.equals(action)) {
            // Each removal hands a new CheckManagedGoogleAccountEvent to the event bus; nothing about the removed
            // account is read from the intent.
            EventBus.getDefault().post(new CheckManagedGoogleAccountEvent());
        }
    }
}
