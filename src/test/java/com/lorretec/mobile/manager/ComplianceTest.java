/*
 * Checks compliance rounds: each test changes one device condition through Robolectric shadows,
 * Settings or Enrolment, then calls check, which posts RefreshComplianceEvent and waits for one
 * flag's stored Compliance row to match. Setup makes the app an enrolled device owner with a
 * sufficient password and Wi-Fi on, so the password flag starts compliant. Besides the stored
 * result, tests check what a round sets off: suspended packages, the ongoing notification, and the
 * complianceStatus sent in the next Sync.
 */
package com.lorretec.mobile.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.DeviceRoot;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.activity.MainActivity;
import com.lorretec.mobile.database.ComplianceRepository;
import com.lorretec.mobile.database.WifiNetworkRepository;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.models.WifiNetwork;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.settings.Settings;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Predicate;

/** A RefreshComplianceEvent re-checks every flag; the results are stored, notified and reported. */
@RunWith(RobolectricTestRunner.class)
public class ComplianceTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    private final Context context = MdmApplication.getContext();
    private final ComponentName admin = MdmAdminReceiver.getComponentName(context);
    private DevicePolicyManager dpm;

    @Before
    public void enrolledDeviceOwnerWithASufficientPassword()
    {
        dpm = Host.deviceOwner();
        // The password starts sufficient, so tests that want a failure must set it false
        // themselves.
        shadowOf(dpm).setActivePasswordSufficient(true);
        context.getSystemService(WifiManager.class).setWifiEnabled(true);
        standIn.enrol("jo@example.com", "2468");
    }

    /**
     * Posts RefreshComplianceEvent, as the app does, once earlier work has finished, and waits until the
     * flag's stored result passes and the round is over.
     */
    private static Compliance check(ComplianceFlag flag, Predicate<Compliance> expected)
    {
        // Waiting for earlier background work first keeps a round that is still running from an
        // earlier change from being mistaken for the new one.
        Await.backgroundWork();
        EventBus.getDefault().post(new RefreshComplianceEvent());
        ComplianceRepository repository = ComplianceRepository.getInstance();
        // The predicate must tell the new result from the old stored one: the row is re-read each
        // time the observed list emits, until findByFlag returns one that passes expected.
        Await.value(repository.observeCompliances(), list -> repository.findByFlag(flag) != null && expected.test(repository.findByFlag(flag)));
        // Waiting again lets the rest of the round, such as notifications and suspensions, finish
        // before the caller asserts.
        Await.backgroundWork();
        return repository.findByFlag(flag);
    }

    @Test
    public void aRootedDeviceIsNotCompliantAndItsAppsAreSuspendedFromTheFirstRound()
    {
        // Both suspension tests use this setup: a managed Google account and one installed package
        // whose suspension is then checked.
        Host.managedGoogleAccount();
        Host.installApp("com.example.notes", "Notes");
        // Setting the flag before the first check means the very first round already sees a rooted
        // device.
        DeviceRoot.rooted = true;

        check(ComplianceFlag.ROOTED, compliance -> !compliance.getCompliant());

        // Suspension is polled after the round, because it follows the non-compliant result.
        Await.until(() -> dpm.isPackageSuspended(admin, "com.example.notes"));
    }

    @Test
    public void thePasswordMustBeSufficientAndNotExpired()
    {
        check(ComplianceFlag.PASSWORD, Compliance::getCompliant);
        // Without a DevicePolicyManager no password is required.
        assertTrue(new PasswordPolicy(context, null).checkCompliance().getCompliant());

        shadowOf(dpm).setActivePasswordSufficient(false);
        // An insufficient password is reported with reason code 2.
        assertEquals(2, check(ComplianceFlag.PASSWORD, compliance -> !compliance.getCompliant()).getReasonCode());

        shadowOf(dpm).setActivePasswordSufficient(true);
        // A sufficient password still fails once PASSWORD_EXPIRED is set, so expiry is checked on
        // its own.
        Settings.putBoolean(PreferenceKey.PASSWORD_EXPIRED, true);
        check(ComplianceFlag.PASSWORD, compliance -> !compliance.getCompliant());
    }

    @Test
    public void theStoredWifiNetworksMustBeOnTheDevice()
    {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        WifiConfiguration configuration = new WifiConfiguration();
        // Android keeps SSIDs wrapped in double quotes while the stored row holds the bare name,
        // so the WIFI check must match Office against "\"Office\"".
        configuration.SSID = "\"Office\"";
        int id = wifi.addNetwork(configuration);
        WifiNetwork network = new WifiNetwork();
        network.setWifiProfileId(1);
        network.setSsid("Office");
        WifiNetworkRepository.getInstance().insert(network);
        // The insert completes off the calling thread, so the list is polled before the round
        // starts.
        Await.value(WifiNetworkRepository.getInstance().getAllNetworks(), list -> list.size() == 1);

        check(ComplianceFlag.WIFI, Compliance::getCompliant);

        // Removing the device's copy while the stored row stays makes the WIFI flag fail.
        wifi.removeNetwork(id);
        check(ComplianceFlag.WIFI, compliance -> !compliance.getCompliant());
    }

    @Test
    public void withLocationSyncTheLocationPermissionAndServicesMustBeOn()
    {
        // Location sync is turned on while location services are off and fine location is not
        // granted, so both conditions start out failing.
        Enrolment.setSyncDeviceLocation(true);
        android.provider.Settings.Secure.putInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_OFF);

        // Reason code 1 is reported while the permission is missing.
        assertEquals(1, check(ComplianceFlag.LOCATION, compliance -> !compliance.getCompliant()).getReasonCode());

        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The predicate waits for reason 2 rather than for non-compliance, because the row from
        // the earlier round is already non-compliant and would match at once; with the permission
        // granted but services still off, the reason becomes 2.
        assertEquals(2, check(ComplianceFlag.LOCATION, compliance -> compliance.getReasonCode() == 2).getReasonCode());

        android.provider.Settings.Secure.putInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // With high-accuracy mode and the permission both in place, the flag passes.
        check(ComplianceFlag.LOCATION, Compliance::getCompliant);
    }

    @Test
    public void losingComplianceIsNotifiedWithItsFixAndReportedToTheServer()
    {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        check(ComplianceFlag.PASSWORD, Compliance::getCompliant);
        // A compliant round leaves no notification posted.
        Await.until(() -> shadowOf(notifications).getAllNotifications().isEmpty());

        shadowOf(dpm).setActivePasswordSufficient(false);
        check(ComplianceFlag.PASSWORD, compliance -> !compliance.getCompliant());
        // Losing compliance posts notification id 1.
        Await.until(() -> shadowOf(notifications).getNotification(1) != null);

        Notification notification = shadowOf(notifications).getNotification(1);
        // The notification is ongoing, so it stays in place while the device is non-compliant.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(context.getString(R.string.notification_caption_enrolled_non_compliant),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The expanded text is a heading line followed by one line per failing check, each
        // prefixed with " – "; here only the password check fails.
        assertEquals(Arrays.asList(context.getString(R.string.notification_expanded_caption_non_compliant),
                " – " + context.getString(R.string.compliance_details_device_password_not_compliant)),
                Arrays.asList(Arrays.stream(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(String::valueOf).toArray()));
        assertEquals(context.getString(R.string.notification_ticker_text_not_compliant), notification.tickerText.toString());
        // The single action's PendingIntent opens MainActivity with the boolean extra checked
        // below set to true.
        Intent fix = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(context.getString(R.string.fix_issues), notification.actions[0].title.toString());
        assertEquals(new ComponentName(context, MainActivity.class), fix.getComponent());
        assertTrue(fix.getBooleanExtra("fix", false));

        // A sync started by hand carries the state to the server; with only PASSWORD failing,
        // complianceStatus equals that flag's value.
        SyncManager.getInstance().sync();
        Await.until(() -> !standIn.server.received("Sync").isEmpty());
        assertEquals(ComplianceFlag.PASSWORD.getValue(), standIn.server.received("Sync").get(0).get("complianceStatus").asInt());
    }

    @Test
    public void losingThePasswordSuspendsTheUnmanagedApps() throws Exception
    {
        Host.managedGoogleAccount();
        Host.installApp("com.example.notes", "Notes");
        check(ComplianceFlag.PASSWORD, Compliance::getCompliant);
        // While the password is compliant, the installed app is not suspended.
        assertFalse(dpm.isPackageSuspended(admin, "com.example.notes"));

        shadowOf(dpm).setActivePasswordSufficient(false);
        check(ComplianceFlag.PASSWORD, compliance -> !compliance.getCompliant());

        Await.until(() -> dpm.isPackageSuspended(admin, "com.example.notes"));
        // The app's own package stays unsuspended while the other app is suspended, so it keeps
        // running.
        assertFalse(dpm.isPackageSuspended(admin, context.getPackageName()));
    }
}
