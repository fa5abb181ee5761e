package com.lorretec.mobile.manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.AppInstalledEvent;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manager for the <code>DevicePolicyManager</code>.
 */
public final class DeviceAdminManager {

    private static DeviceAdminManager instance;

    private final DevicePolicyManager devicePolicyManager =
            (DevicePolicyManager) MdmApplication.getContext().getSystemService(
                    Context.DEVICE_POLICY_SERVICE);

    private final ComplianceManager complianceManager = ComplianceManager.getInstance();

    private DeviceAdminManager() {
        // Registered for the lifetime of the process; the singleton is never unregistered.
        EventBus.getDefault().register(this);
    }

    public static DeviceAdminManager getInstance() {
        if (instance == null) {
            instance = new DeviceAdminManager();
        }
        return instance;
    }

    /**
     * Checks whether the stored managed Google account is present on this device.
     *
     * @return flag indicating whether this device has a Google account set up
     */
    public boolean hasManagedGoogleAccount() {

        Context appContext = MdmApplication.getContext();
        // Read the stored Google account name
        String googleAccountName = Settings.getStringOr(
                PreferenceKey.MANAGED_GOOGLE_ACCOUNT_NAME,
                null);

        if (googleAccountName == null) {
            // No Google account set up
            Log.debug("No value stored for MANAGED_GOOGLE_ACCOUNT_NAME");
            return false;
        }

        AccountManager accountManager = AccountManager.get(appContext);
        Account[] accounts = accountManager.getAccounts();

        Log.debug("%d accounts found", accounts.length);

        for (Account account : accounts) {

            Log.debug("Account name: %s", account.name);
            // Matching is by account name only, with case taken into account; the account type is
            // not compared.
            if (account.name.equals(googleAccountName)) {
                // Found matching Google account
                Log.debug("Found managed Google account");
                return true;
            }
        }

        // A stale account name is removed, so later calls return false early until a new name is
        // stored.
        Log.warning("Didn't find a matching managed Google account; clearing storage key");
        Settings.removeAll(PreferenceKey.MANAGED_GOOGLE_ACCOUNT_NAME);
        return false;
    }

    /**
     * Suspends (or hides) launchable, non-system packages while the device is non-compliant, and
     * restores them once it is compliant again.
     */
    @SuppressWarnings("deprecation")
    void suspendUnmanagedPackages() {

        // Without the managed account nothing is suspended or restored, so packages keep their
        // current state.
        if (!hasManagedGoogleAccount()) {
            // Only suspend packages once a Google account is set up.
            return;
        }

        // Only the ROOTED and PASSWORD flags decide suspension; LOCATION and WIFI results have no
        // effect here. A flag with no stored record counts as compliant and starts a full recheck.
        boolean compliant = complianceManager.isFlagCompliant(ComplianceFlag.ROOTED)
                            && complianceManager.isFlagCompliant(ComplianceFlag.PASSWORD);
        Context context = MdmApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        // Below API 24 apps are hidden instead of suspended, and a hidden app is listed only with
        // GET_UNINSTALLED_PACKAGES.
        List<PackageInfo> packages = packageManager.getInstalledPackages(
                PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES);
        ComponentName adminComponent = MdmAdminReceiver.getComponentName(context);
        Set<String> managedPackage = new HashSet<>();

        // Loop through packages that are launchable/visible to the user
        for (PackageInfo packageInfo : packages) {

            // Skip ourself, so we can still run for non-compliant devices
            if (packageInfo.packageName.equals(context.getPackageName())) {
                continue;
            }

            // Check for a launch Intent
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);

            // Only suspend packages which can be launched; below API 24 an app hidden here has no
            // launch intent until it is unhidden.
            if (launchIntent != null || (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    && devicePolicyManager.isApplicationHidden(adminComponent, packageInfo.packageName))) {

                // Skip system apps
                if ((packageInfo.applicationInfo.flags
                     & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))
                    != 0) {
                    continue;
                }

                managedPackage.add(packageInfo.packageName);
            }
        }

        // setPackagesSuspended exists from API 24 (N); older releases hide the apps instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String[] managedPackageArray = managedPackage.toArray(new String[managedPackage.size()]);
            // The same call both suspends and restores: true while non-compliant, false once
            // compliant.
            devicePolicyManager.setPackagesSuspended(adminComponent, managedPackageArray, !compliant);
        } else {
            for (String managedPackageName : managedPackage) {
                devicePolicyManager.setApplicationHidden(adminComponent, managedPackageName, !compliant);
            }
        }
    }

    /**
     * Any posted AppInstalledEvent triggers a full re-evaluation of which packages to suspend, off the
     * main thread, as it reads the stored compliance.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppInstalled(AppInstalledEvent event) {
        suspendUnmanagedPackages();
    }

}
