package com.lorretec.mobile.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.settings.Settings2;

/**
 * Stores a location delivered by a location update and schedules a sync job.
 */
public final class LocationService extends IntentService {
    private static final String serviceName = LocationService.class.getName();

    public LocationService() {
        super(serviceName);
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
        Settings2.putString(PreferenceKey.LOCATION_LATITUDE, String.valueOf(location.getLatitude()));
        // String.valueOf keeps full double precision for the coordinates. The time is stored in
        // milliseconds since the epoch, as Location.getTime returns it.
        Settings2.putString(PreferenceKey.LOCATION_LONGITUDE, String.valueOf(location.getLongitude()));
        Settings2.putLong(PreferenceKey.LOCATION_TIME, location.getTime());
        Settings2.putFloat(PreferenceKey.LOCATION_ACCURACY, location.getAccuracy());

        // run the sync job
        MdmJobService.scheduleJob(this, JobTrigger.DO_SYNC);
    }
}
