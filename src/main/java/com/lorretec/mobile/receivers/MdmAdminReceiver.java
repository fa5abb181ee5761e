package com.lorretec.mobile.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.lorretec.mobile.activity.SetupActivity;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.manager.DevicePolicy;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.Log;
import com.google.android.apps.work.dpcsupport.ManagedConfigProxyEnabler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

/**
 * This is a device admin class to be registered with Android device manager
 */
public final class MdmAdminReceiver extends DeviceAdminReceiver {

    /**
     * Always names this receiver class. It is passed to the ManagedConfigProxyEnabler during provisioning.
     */
    @SuppressWarnings("WeakerAccess")
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, MdmAdminReceiver.class);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        // A completed change clears the flag that onPasswordExpiring sets to true. Both callbacks
        // then pass a RefreshComplianceEvent to the event bus.
        Settings.putBoolean(PreferenceKey.PASSWORD_EXPIRED, false);
        EventBus.getDefault().post(new RefreshComplianceEvent());
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {
        super.onPasswordExpiring(context, intent);
        Settings.putBoolean(PreferenceKey.PASSWORD_EXPIRED, true);
        EventBus.getDefault().post(new RefreshComplianceEvent());
    }

    /**
     * The work profile is enabled before any credentials are read. The setup screen is launched
     * even when no credentials bundle arrived.
     */
    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        Log.debug("onProfileProvisioningComplete called");

        // Report to Crashlytics if a new work profile has successfully been provisioned
        FirebaseCrashlytics.getInstance().setCustomKey("WorkProfileProvisioned", true);
        // Enable the work profile
        DevicePolicy.getInstance().enableWorkProfile();

        new ManagedConfigProxyEnabler(context, getComponentName(context)).enableProxy();

        // Enrolment is written only for this action and only when all three strings are present. A
        // partial or missing bundle leaves the stored enrolment data and status unchanged.
        if (DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE.equals(intent.getAction())) {
            // Retrieve bundle from intent
            PersistableBundle bundleFromIntent = intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

            if (bundleFromIntent != null) {
                // Get values using the proper key
                String emailAddress = bundleFromIntent.getString("emailAddress");
                String serverName = bundleFromIntent.getString("serverName");
                String password = bundleFromIntent.getString("password");

                // Check if not null
                if (emailAddress != null && serverName != null && password != null) {
                    Enrolment.setEmailAddress(emailAddress);
                    Enrolment.setServer(serverName);
                    Enrolment.setPassword(password);
                    // The status is set last, after the three values it relies on have been
                    // stored.
                    Enrolment.setEnrolmentStatus(EnrolmentStatus.QR_CONFIGURATION);
                }
            }
        }

        // send the user to the setup screen
        Intent launch = new Intent(context, SetupActivity.class);
        // A receiver has no activity task of its own, so starting an activity from its context
        // needs FLAG_ACTIVITY_NEW_TASK.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
