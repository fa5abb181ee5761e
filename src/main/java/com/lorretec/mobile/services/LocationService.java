package com.lorretec.mobile.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.settings.Settings;

/**
 * Stores a location delivered by a location update and schedules a sync job.
 */
public final class LocationService extends IntentService {
    private static final String serviceName = LocationService.class.getName();

    public LocationService() {
        super(serviceName);
    }

    /**
     * While the server asks for the device's location, the fused location provider hands each fix
     * to this service; otherwise its updates are removed. Needs the fine-location permission to
     * request them.
     */
    @SuppressLint("MissingPermission")
    public static void requestUpdates(boolean enabled) {
        Context context = MdmApplication.getContext();
        PendingIntent intent = PendingIntent.getService(context, 0, new Intent(context, LocationService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        if (enabled) {
            client.requestLocationUpdates(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY), intent);
        } else {
            client.removeLocationUpdates(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system can hand IntentService a null intent, so this check cannot be dropped.
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // If there is no location under this key, the stored values stay as they were and no sync
        // is scheduled.
        Location location = extras.getParcelable("com.google.android.location.LOCATION");
        if (location == null) {
            return;
        }

        // stores the location in the preferences
        Settings.putString(PreferenceKey.LOCATION_LATITUDE, String.valueOf(location.getLatitude()));
        // String.valueOf keeps full double precision for the coordinates. The time is stored in
        // milliseconds since the epoch, as Location.getTime returns it.
        Settings.putString(PreferenceKey.LOCATION_LONGITUDE, String.valueOf(location.getLongitude()));
        Settings.putLong(PreferenceKey.LOCATION_TIME, location.getTime());
        Settings.putFloat(PreferenceKey.LOCATION_ACCURACY, location.getAccuracy());

        // run the sync job
        MdmJobService.scheduleJob(this, JobTrigger.DO_SYNC);
    }
}
