/*
 * Records whether geofencing works and starts a sync when a fence is crossed. Each broadcast is
 * parsed into a GeofencingEvent. An error sets GEOFENCING_AVAILABLE to false and stops there. An
 * error-free event sets it to true, and for any transition other than dwell on at least one fence
 * it schedules a DO_SYNC job through MdmJobService.
 */
package com.lorretec.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.services.MdmJobService;
import com.lorretec.mobile.util.Log;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Only this literal action string is matched, so geofence alerts reach this receiver only
        // if they are broadcast with exactly this action.
        intentFilter.addAction("com.android.geofence.ACTION_RECEIVE_GEOFENCE");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug("onReceive");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            // The flag is rewritten on every event, so it always reflects the outcome of the
            // latest event.
            Settings.putBoolean(PreferenceKey.GEOFENCING_AVAILABLE, false);
            return;
        }

        Settings.putBoolean(PreferenceKey.GEOFENCING_AVAILABLE, true);

        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // A sync is scheduled only when at least one fence triggered and the transition is not a
        // dwell.
        if (!triggeringGeofences.isEmpty() && geofenceTransition != Geofence.GEOFENCE_TRANSITION_DWELL) {
            MdmJobService.scheduleJob(context, JobTrigger.DO_SYNC);
        }
    }
}
