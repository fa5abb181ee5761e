/*
 * Turns a change in the device's location providers into a compliance check. The filter matches
 * only PROVIDERS_CHANGED_ACTION, and onReceive hands each such broadcast to MdmJobService as a
 * DO_CHECK_COMPLIANCE job rather than checking inline.
 */
package com.lorretec.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.services.MdmJobService;
import com.lorretec.mobile.util.Log;

public class ComplianceChangeReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        return intentFilter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.debug("onReceive()");

        // Location providers changed
        String action = intent.getAction();
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            // Repeated broadcasts reuse the same job id, so a pending check is replaced instead of
            // being queued twice.
            MdmJobService.scheduleJob(context, JobTrigger.DO_CHECK_COMPLIANCE);
        }
    }
}
