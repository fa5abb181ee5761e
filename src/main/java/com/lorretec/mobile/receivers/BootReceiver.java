/*
 * Reacts to exactly one broadcast action and leaves the actual scheduling to MdmJobService.
 */
package com.lorretec.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.services.MdmJobService;

/**
 * Schedules the ON_DEVICE_BOOT job once the device has booted.
 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and comparing from the constant side avoids a
        // NullPointerException when the intent carries no action.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MdmJobService.scheduleJob(context, JobTrigger.ON_DEVICE_BOOT);
        }
    }
}
