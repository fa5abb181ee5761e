/*
 * Follows a location fix from the provider to the server. With syncDeviceLocation on in the server
 * config, a sync makes the app ask for updates. The fix is then sent through the pending intent
 * that LocationHost captured. That delivery starts LocationService, which stores the fix in
 * Settings and schedules a job. Running that job sends a second Sync carrying the coordinates and
 * the fix time.
 */
package com.lorretec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.LocationHost;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.manager.SyncManager;
import com.lorretec.mobile.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** When the server asks for the device's location, each fix is stored and synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHost.class, instrumentedPackages = "com.google.android.gms.location")
public class LocationServiceTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    private final Context context = MdmApplication.getContext();

    @Test
    public void aFixFromTheLocationProviderIsStoredAndSynced() throws Exception
    {
        Host.deviceOwner();
        standIn.enrol("jo@example.com", "2468");
        // The server reads this flag from config on each request, so setting it after enrolment
        // still takes effect in the reply to the sync below.
        standIn.server.config().put("syncDeviceLocation", true);
        // Fine-location permission and high-accuracy mode are set before the sync; these are the
        // conditions under which the test expects the app to request updates.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.provider.Settings.Secure.putInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        SyncManager.getInstance().sync();
        // LocationHost.updates stays null until the app has asked for updates after handling the
        // sync reply.
        Await.until(() -> LocationHost.updates != null);

        Location fix = new Location("fused");
        fix.setLatitude(51.5007);
        fix.setLongitude(-0.1246);
        fix.setAccuracy(12f);
        fix.setTime(1797500000000L);
        // Sending the pending intent starts a service, which Robolectric records instead of
        // running, so the next line can fetch and check that intent.
        LocationHost.updates.send(context, 0, new Intent().putExtra("com.google.android.location.LOCATION", fix));
        Intent delivered = shadowOf((Application) context).getNextStartedService();
        assertEquals(new ComponentName(context, LocationService.class), delivered.getComponent());
        // The service is built with the delivered intent and started by hand; startCommand(0, 1)
        // passes flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, delivered).create().startCommand(0, 1);
        // The stored latitude is checked only once a pending job appears, which the test takes as
        // the sign that the fix has been handled.
        Await.until(() -> !context.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        assertEquals("51.5007", Settings.getString(PreferenceKey.LOCATION_LATITUDE));

        Host.runScheduledJobs();
        // Two Syncs are expected: the explicit sync above and the one from the job. received lists
        // oldest first, so get(1) is the job's Sync.
        Await.until(() -> standIn.server.received("Sync").size() == 2);
        JsonNode sync = standIn.server.received("Sync").get(1);
        assertEquals(51.5007, sync.get("locationLatitude").asDouble(), 0);
        assertEquals(-0.1246, sync.get("locationLongitude").asDouble(), 0);
        // The fix time passes through unchanged, in milliseconds since the epoch.
        assertEquals(1797500000000L, sync.get("locationFixTimeMsSinceEpoch").asLong());
    }
}
