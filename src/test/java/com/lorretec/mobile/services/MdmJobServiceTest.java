/*
 * Checks the work done after a reboot. First a stored geofence is set up and a DO_CHECK_COMPLIANCE
 * job computes compliance. Then all notifications are cleared, ACTION_BOOT_COMPLETED is broadcast,
 * and the scheduled jobs are run. Afterwards notification 1 must be posted again and
 * GEOFENCING_AVAILABLE must end up false.
 */
package com.lorretec.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.database.ComplianceRepository;
import com.lorretec.mobile.database.GeofenceRepository;
import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.models.Geofence;
import com.lorretec.mobile.settings.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of JobTrigger, as the system's job scheduler starts them. */
@RunWith(RobolectricTestRunner.class)
public class MdmJobServiceTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    private final Context context = MdmApplication.getContext();

    @Before
    public void enrolledDeviceOwner()
    {
        Host.deviceOwner();
        standIn.enrol("jo@example.com", "2468");
    }

    @Test
    public void afterBootTheNotificationAndTheGeofencesAreRestored() throws PackageManager.NameNotFoundException
    {
        // JobScheduler runs a job service only if the manifest protects it with BIND_JOB_SERVICE,
        // so this is checked first.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE,
                context.getPackageManager().getServiceInfo(new ComponentName(context, MdmJobService.class), 0).permission);
        Geofence office = new Geofence();
        office.setGeofenceId(5);
        office.setLatitude(51.5);
        office.setLongitude(-0.12);
        office.setRadius(150f);
        GeofenceRepository.getInstance().insert(new Geofence[] {office});
        MdmJobService.scheduleJob(context, JobTrigger.DO_CHECK_COMPLIANCE);
        Host.runScheduledJobs();
        // Four compliance rows mark the check as finished. backgroundWork then drains it, so
        // nothing from this first run can post after cancelAll.
        Await.value(ComplianceRepository.getInstance().observeCompliances(), list -> list.size() == 4);
        Await.backgroundWork();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // With every notification cancelled, a notification 1 found later must come from the boot
        // path.
        notifications.cancelAll();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Jobs scheduled from the boot broadcast run only when the test runs them, hence this call
        // after idling.
        Host.runScheduledJobs();

        Await.until(() -> shadowOf(notifications).getNotification(1) != null);
        // The flag is read with default true, so the wait ends only once false has been stored.
        Await.until(() -> !Settings.getBooleanOr(PreferenceKey.GEOFENCING_AVAILABLE, true));
    }
}
