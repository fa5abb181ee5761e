/*
 * Exercises the broadcast receivers behind MdmAdminService. Each test starts as device owner and
 * enrolled, creates the service once, sends a system broadcast, and checks the result. The results
 * checked are permission grants and suspension for a newly installed app, a token request after an
 * account is removed, and jobs and the geofencing flag for location, Wi-Fi and geofence
 * broadcasts.
 */
package com.lorretec.mobile.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.activity.MainActivity;
import com.lorretec.mobile.database.AppPermissionRepository;
import com.lorretec.mobile.database.ComplianceRepository;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.models.AppPermission;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.settings.Settings;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

/** The receivers that the device admin service registers, as the system's broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class MdmAdminServiceTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    private final Context context = MdmApplication.getContext();
    /**
     * Every grant-state and suspension check below is made against this admin component.
     */
    private final ComponentName admin = MdmAdminReceiver.getComponentName(context);
    private DevicePolicyManager dpm;

    @Before
    public void theSystemBindsTheAdminService()
    {
        // dpm is the manager that Host.deviceOwner hands back; it is used later to read grant
        // state and suspension.
        dpm = Host.deviceOwner();
        standIn.enrol("jo@example.com", "2468");
        // Only create() is called; no start command is sent.
        Robolectric.buildService(MdmAdminService.class).create();
    }

    private void systemSends(Intent intent)
    {
        context.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receivers before the
        // test continues; without this, the checks after a broadcast would see no effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean scheduled(JobTrigger trigger)
    {
        // A trigger counts as scheduled when some pending job's id equals trigger.getValue().
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs())
        {
            if (job.getId() == trigger.getValue())
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anInstalledAppGetsItsGrantsAndIsSuspendedWhileTheDeviceIsNotCompliant() throws Exception
    {
        Host.managedGoogleAccount();
        AppPermission grant = new AppPermission();
        grant.setPackageName("com.example.notes");
        grant.setPermissionId("android.permission.CAMERA");
        grant.setGrantState(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        // get() blocks until the background insert finishes, so the grant exists before the app is
        // installed.
        Executors.newSingleThreadExecutor().submit(() -> AppPermissionRepository.getInstance().insert(new AppPermission[] {grant})).get();
        EventBus.getDefault().post(new RefreshComplianceEvent());
        ComplianceRepository compliance = ComplianceRepository.getInstance();
        // Waits until a PASSWORD compliance row exists after the refresh, then drains background
        // work, so compliance is settled before the install.
        Await.value(compliance.observeCompliances(), list -> compliance.findByFlag(ComplianceFlag.PASSWORD) != null);
        Await.backgroundWork();

        Host.installApp("com.example.notes", "Notes");
        // Host.installApp makes the package exist first; the package: URI names it in the form the
        // system uses for ACTION_PACKAGE_ADDED.
        systemSends(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));

        // Both checks poll, since the grant and the suspension may land after the broadcast has
        // been handled.
        Await.until(() -> dpm.getPermissionGrantState(admin, "com.example.notes", "android.permission.CAMERA")
                == DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        Await.until(() -> dpm.isPackageSuspended(admin, "com.example.notes"));
    }

    @Test
    public void aRemovedAccountMakesTheMainScreenCheckTheManagedGoogleAccount()
    {
        Host.managedGoogleAccount();
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.backgroundWork();
        // No token request exists yet, so the single one awaited below can only be due to the
        // account removal.
        assertTrue(standIn.server.received("GenerateAuthenticationToken").isEmpty());

        // The accounts are removed before the broadcast, so the app's check finds no managed
        // account.
        shadowOf(AccountManager.get(context)).removeAllAccounts();
        systemSends(new Intent(AccountManager.ACTION_ACCOUNT_REMOVED));

        Await.until(() -> standIn.server.received("GenerateAuthenticationToken").size() == 1);
    }

    @Test
    public void locationWifiAndGeofenceEventsScheduleTheirJobs()
    {
        systemSends(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // This is checked right after idle, so the receiver itself must have scheduled the job
        // while handling the broadcast.
        assertTrue(scheduled(JobTrigger.DO_CHECK_COMPLIANCE));

        systemSends(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertTrue(scheduled(JobTrigger.ON_WIFI_CONNECTED));

        // An intent carrying only gms_error_code must leave GEOFENCING_AVAILABLE false and
        // schedule no DO_SYNC. getBooleanOr with default true returns false only if false was
        // stored.
        systemSends(new Intent("com.android.geofence.ACTION_RECEIVE_GEOFENCE").putExtra("gms_error_code", 1000));
        assertFalse(Settings.getBooleanOr(PreferenceKey.GEOFENCING_AVAILABLE, true));
        assertFalse(scheduled(JobTrigger.DO_SYNC));

        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId("5").setCircularRegion(51.5, -0.12, 150f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build())
                .writeToParcel(parcel, 0);
        // The geofence is marshalled to bytes through a Parcel, and that single byte array becomes
        // the one entry of the geofence_list extra.
        ArrayList<byte[]> fences = new ArrayList<>(Arrays.asList(parcel.marshall()));
        systemSends(new Intent("com.android.geofence.ACTION_RECEIVE_GEOFENCE")
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences));
        // After an ENTER transition with one fence, the flag is true again and DO_SYNC is
        // scheduled, which shows the flag follows each event.
        assertTrue(Settings.getBoolean(PreferenceKey.GEOFENCING_AVAILABLE));
        assertTrue(scheduled(JobTrigger.DO_SYNC));
    }
}
