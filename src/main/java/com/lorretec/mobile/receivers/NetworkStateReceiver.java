/*
 * Starts MdmJobService's ON_WIFI_CONNECTED job when Wi-Fi is switched on. Other Wi-Fi states, such
 * as enabling or disabling in progress, are ignored.
 */
package com.lorretec.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.services.MdmJobService;
import com.lorretec.mobile.util.Log;

/**
 * Receiver for Wi-Fi state changes; schedules a job once Wi-Fi is enabled.
 */
public final class NetworkStateReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return intentFilter;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.debug("onReceive: %s", intent.getAction());

        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A broadcast without the state extra falls back to WIFI_STATE_DISABLED, so it never
            // schedules the job.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                // Only the Wi-Fi enabled state is tested here. No connection state is read before
                // the job is scheduled.
                MdmJobService.scheduleJob(context, JobTrigger.ON_WIFI_CONNECTED);
            }
        }
    }
}
