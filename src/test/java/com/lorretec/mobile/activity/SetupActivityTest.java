/*
 * Checks the screen the launcher opens and the three ways setup continues from it: starting work
 * profile provisioning, quitting when work profiles are unsupported, and, as device owner,
 * following progress to enrolment. launch resolves the launcher intent, asserts that it targets
 * SetupActivity and builds that activity with it, as a real launch would. What each test sets up
 * before launch decides which path the activity takes.
 */
package com.lorretec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.google.android.apps.work.dpcsupport.PlayHost;
import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.R;
import com.lorretec.mobile.databinding.AbstractSetupBinding;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.services.FcmMessageService;
import com.lorretec.mobile.util.DeviceInfo;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.class, instrumentedPackages = "com.google.android.gms.auth.account")
public class SetupActivityTest
{
    /**
     * Only app state is reset here; unlike the other activity tests, no enrolment takes place.
     */
    @Rule
    public final AppState appState = new AppState();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the activity that the launcher starts, as the host resolves it from the manifest. */
    private Activity launch()
    {
        // The package manager resolves the launcher intent from the manifest, so the test also
        // pins which activity is the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SetupActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SetupActivity.class, launch).setup().get();
    }

    @Test
    public void theLauncherOpensTheSetupScreen()
    {
        Activity activity = launch();

        // The binding is read back from the root view the activity inflated.
        AbstractSetupBinding binding = DataBindingUtil.getBinding(activity.findViewById(R.id.root_layout));
        assertEquals(context.getString(R.string.setup_start), binding.actionButton.getText().toString());
        assertTrue(binding.actionButton.isEnabled());
        assertEquals(context.getString(R.string.setup_heading_text),
                ((TextView) activity.findViewById(R.id.setup_heading)).getText().toString());
    }

    @Test
    public void theStartButtonStartsWorkProfileProvisioning()
    {
        // A provisioned device with managed-user support and a handler for the profile
        // provisioning action makes the start button take the provisioning path.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, true);
        ResolveInfo provisioning = new ResolveInfo();
        provisioning.activityInfo = new android.content.pm.ActivityInfo();
        provisioning.activityInfo.packageName = "com.android.managedprovisioning";
        provisioning.activityInfo.name = "com.android.managedprovisioning.ProvisioningActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE), provisioning);
        Activity activity = launch();

        ((Button) activity.findViewById(R.id.action_button)).performClick();

        // Provisioning is started for a result, so it is read from the for-result queue.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, started.getAction());
        assertEquals(MdmAdminReceiver.getComponentName(context),
                started.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME));
        assertEquals(context.getColor(R.color.lorretec_accent),
                started.getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MAIN_COLOR, 0));
        // The logo is passed as a resource URI pointing at the app icon.
        assertEquals("android.resource://com.lorretec.mobile/mipmap/icon_app",
                started.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_LOGO_URI).toString());

        // Once the system reports the profile as provisioned, the app disables itself and the
        // setup screen finishes.
        context.sendBroadcast(new Intent("android.app.action.MANAGED_PROFILE_PROVISIONED"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getApplicationEnabledSetting(context.getPackageName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutWorkProfileSupportTheAppQuits()
    {
        // With none of the provisioning setup above, the device lacks work profile support, so the
        // button shows an error and quits.
        Activity activity = launch();

        ((Button) activity.findViewById(R.id.action_button)).performClick();

        assertEquals(context.getString(R.string.error_message_device_does_not_support_work_profile),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asOwnerTheProgressIsFollowedAndEnrolmentOpens() throws Exception
    {
        DevicePolicyManager dpm = Host.deviceOwner();
        PlayHost.upToDate();
        // The push token arrives before launch; it is later checked as stored.
        Robolectric.buildService(FcmMessageService.class).create().get().onNewToken("push-token-1");

        Activity activity = launch();
        // Waits until setup has started its next activity; the checks below read the finished
        // state.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        // Progress ends at 100, shown as "100%" under the last stage's title.
        assertEquals(100, progress.getProgress());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.message_text)).getText().toString());
        assertEquals(context.getString(R.string.setup_progress_stage7),
                ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // Enrolment is both started and enabled as a component.
        assertEquals(new ComponentName(context, EnrolActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, EnrolActivity.class)));
        assertEquals("push-token-1", DeviceInfo.getPushToken());
        assertTrue(activity.isFinishing());
        // Setup also grants work account admin to Google Play services through application
        // restrictions.
        assertTrue(dpm.getApplicationRestrictions(MdmAdminReceiver.getComponentName(context), "com.google.android.gms")
                .getBoolean("enableWorkAccountAdmin"));
    }
}
