/*
 * Sends device-admin broadcasts straight to the app's admin receiver and checks what it does with
 * them. Password expiry and change toggle the PASSWORD_EXPIRED preference and the stored password
 * compliance. Profile provisioning completion writes the admin component into a preferences file
 * and starts SetupActivity. There is no shared setup method, so each test sets up the
 * DevicePolicyManager shadow itself.
 */
package com.lorretec.mobile.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.activity.SetupActivity;
import com.lorretec.mobile.database.ComplianceRepository;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device-admin events that the system sends to the app's admin receiver. */
@RunWith(RobolectricTestRunner.class)
public class MdmAdminReceiverTest
{
    @Rule
    public final AppState appState = new AppState();

    private final Context context = MdmApplication.getContext();
    private final ComponentName admin = MdmAdminReceiver.getComponentName(context);

    private void systemSends(String action)
    {
        // The explicit component means only the admin receiver gets the intent; idling the main
        // looper runs its onReceive before the method returns.
        context.sendBroadcast(new Intent(action).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean passwordCompliant()
    {
        ComplianceRepository repository = ComplianceRepository.getInstance();
        // Waits until a PASSWORD row exists, then reads its compliant value from the emitted list;
        // get would throw with no matching row, which the wait rules out.
        return Await.value(repository.observeCompliances(), list -> repository.findByFlag(ComplianceFlag.PASSWORD) != null)
                .stream().filter(row -> row.getComplianceFlag() == ComplianceFlag.PASSWORD).findFirst().get().getCompliant();
    }

    @Test
    public void anExpiringPasswordIsNotCompliantUntilItIsChanged()
    {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Active admin, device owner and a sufficient password leave the expired flag as the only
        // thing that can make the password fail.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        shadowOf(dpm).setActivePasswordSufficient(true);

        systemSends(DeviceAdminReceiver.ACTION_PASSWORD_EXPIRING);
        // The preference is already set when systemSends returns, while the compliance row updates
        // later and is polled.
        assertTrue(Settings.getBoolean(PreferenceKey.PASSWORD_EXPIRED));
        Await.until(() -> !passwordCompliant());
        // Lets the round started by expiry finish, so that its result cannot overwrite the one
        // from the change below.
        Await.backgroundWork();

        systemSends(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        // PASSWORD_CHANGED clears the flag, and the next stored result is compliant again.
        assertEquals(false, Settings.getBoolean(PreferenceKey.PASSWORD_EXPIRED));
        Await.until(MdmAdminReceiverTest::passwordCompliant);
    }

    @Test
    public void provisioningCompleteEnablesTheProxyAndOpensSetup()
    {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        // Profile owner here, whereas the expiry test uses device owner.
        shadowOf(dpm).setProfileOwner(admin);

        systemSends(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE);

        // The receiver must have stored the flattened admin component under
        // managed_configurations_admin_component in this named preferences file.
        assertEquals(admin.flattenToString(), context.getSharedPreferences(
                "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyHandler", Context.MODE_PRIVATE)
                .getString("managed_configurations_admin_component", null));
        // getNextStartedActivity shows that the receiver started SetupActivity.
        assertEquals(new ComponentName(context, SetupActivity.class),
                shadowOf((Application) context).getNextStartedActivity().getComponent());
    }
}
