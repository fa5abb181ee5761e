package com.lorretec.mobile;

import android.app.PendingIntent;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The fused location provider of Play services, as the tests play it: it keeps the PendingIntent
 * to which it would deliver location fixes.
 */
@Implements(FusedLocationProviderClient.class)
public class LocationHost
{
    public static PendingIntent updates;

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent)
    {
        updates = intent;
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(PendingIntent intent)
    {
        updates = null;
        return Tasks.forResult(null);
    }
}
