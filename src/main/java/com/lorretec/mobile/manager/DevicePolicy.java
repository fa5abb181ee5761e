/*
 * Wraps the Android DevicePolicyManager and UserManager behind one lazily created instance that
 * reads and applies admin policies for the app's admin component: camera, lock-screen features,
 * user restrictions, lock timeout, lock-task packages, app permission grants and system update
 * policy. Every call passes the same adminComponent, so the app must be an active device admin.
 * Several setters also check device or profile ownership and the SDK level, and return quietly
 * when those checks fail. Getters read the state back from the framework rather than caching it;
 * only the restrictions-enforced flag comes from the app's Settings.
 */
package com.lorretec.mobile.manager;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.app.admin.FreezePeriod;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.enums.PermissionPolicy;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.models.AppPermission;
import com.lorretec.mobile.models.Restrictions;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.util.EnumUtils;
import com.lorretec.mobile.util.DeviceOwnerUtils;
import com.lorretec.mobile.util.Log;

import java.time.MonthDay;
import java.util.ArrayList;
import java.util.List;

public final class DevicePolicy {

    /**
     * Singleton created on the first getInstance call and kept for the life of the process.
     */
    private static DevicePolicy instance;

    /**
     * Admin receiver component that identifies this app in every DevicePolicyManager call made
     * here.
     */
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * Built once with the same DevicePolicyManager and handed out by getPasswordPolicy, so all
     * callers share one instance.
     */
    private final PasswordPolicy passwordPolicy;
    private final UserManager userManager;

    /**
     * Reads MdmApplication.getContext, so the application context must already exist when
     * getInstance is first called.
     */
    private DevicePolicy() {
        Context context = MdmApplication.getContext();
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        adminComponent = MdmAdminReceiver.getComponentName(context);
        passwordPolicy = new PasswordPolicy(context, devicePolicyManager);
    }

    public static DevicePolicy getInstance() {
        if (instance == null) {
            instance = new DevicePolicy();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isKeyguardFeatureDisabled(int feature) {
        // True only when every bit of feature is set in the current mask; with
        // KEYGUARD_DISABLE_SECURE_CAMERA | KEYGUARD_DISABLE_WIDGETS_ALL set, asking for
        // KEYGUARD_DISABLE_WIDGETS_ALL gives true, while with only the camera bit set it gives
        // false.
        return (devicePolicyManager.getKeyguardDisabledFeatures(adminComponent) & feature) == feature;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public void applySystemUpdatePolicy(Restrictions restrictions) {
        // Returns without any change unless the app is device owner on Android O or later.
        if (!DeviceOwnerUtils.isDeviceOwner() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Stays null when restrictions are null or the update-policy code is not 1, 2 or 3;
        // passing null to setSystemUpdatePolicy clears any policy set before.
        SystemUpdatePolicy policy = null;
        try {
            if (restrictions != null) {
                Log.debug("Setting update policy %d", restrictions.getUpdatePolicy());
                switch (restrictions.getUpdatePolicy()) {
                    case 1:
                        policy = SystemUpdatePolicy.createAutomaticInstallPolicy();
                        break;
                    case 2:
                        // The window start and end are passed straight through as minutes after
                        // midnight, as the framework expects.
                        policy = SystemUpdatePolicy.createWindowedInstallPolicy(restrictions.getWindowStart(), restrictions.getWindowEnd());
                        break;
                    case 3:
                        policy = SystemUpdatePolicy.createPostponeInstallPolicy();
                        break;
                }
                if (policy != null) {
                    // Freeze periods exist only from Android P, so on O the chosen policy is set
                    // without them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        List<FreezePeriod> freezePeriods = new ArrayList<>();
                        // A start day of 0 marks an unused slot; each of the five slots is added
                        // only when its start day is non-zero, so with slots 1 and 3 filled the
                        // list holds two periods.
                        if (restrictions.getFreeze1StartDay() != 0) {
                            freezePeriods.add(new FreezePeriod(MonthDay.of(restrictions.getFreeze1StartMonth(), restrictions.getFreeze1StartDay()), MonthDay.of(restrictions.getFreeze1EndMonth(), restrictions.getFreeze1EndDay())));
                        }
                        if (restrictions.getFreeze2StartDay() != 0) {
                            freezePeriods.add(new FreezePeriod(MonthDay.of(restrictions.getFreeze2StartMonth(), restrictions.getFreeze2StartDay()), MonthDay.of(restrictions.getFreeze2EndMonth(), restrictions.getFreeze2EndDay())));
                        }
                        if (restrictions.getFreeze3StartDay() != 0) {
                            freezePeriods.add(new FreezePeriod(MonthDay.of(restrictions.getFreeze3StartMonth(), restrictions.getFreeze3StartDay()), MonthDay.of(restrictions.getFreeze3EndMonth(), restrictions.getFreeze3EndDay())));
                        }
                        if (restrictions.getFreeze4StartDay() != 0) {
                            freezePeriods.add(new FreezePeriod(MonthDay.of(restrictions.getFreeze4StartMonth(), restrictions.getFreeze4StartDay()), MonthDay.of(restrictions.getFreeze4EndMonth(), restrictions.getFreeze4EndDay())));
                        }
                        if (restrictions.getFreeze5StartDay() != 0) {
                            freezePeriods.add(new FreezePeriod(MonthDay.of(restrictions.getFreeze5StartMonth(), restrictions.getFreeze5StartDay()), MonthDay.of(restrictions.getFreeze5EndMonth(), restrictions.getFreeze5EndDay())));
                        }
                        // An empty list is still set here, which leaves the policy with no freeze
                        // periods.
                        policy.setFreezePeriods(freezePeriods);
                    }
                }
            }
            devicePolicyManager.setSystemUpdatePolicy(adminComponent, policy);
        } catch (SystemUpdatePolicy.ValidationFailedException ignore) {
            Log.debug("Update policy failed validation");
        }
    }

    public void wipeDevice() {
        Log.debug("Wiping device");
        // WIPE_EXTERNAL_STORAGE makes the wipe erase external storage as well as the user data.
        devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
    }

    /**
     * A null packageName asks PermissionHelper for the stored grants of all apps, otherwise only
     * those of one package; below Android M the method does nothing.
     */
    public void applyAppPermissions(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (packageName == null) {
            Log.debug("Applying app permissions for all apps");
        } else {
            Log.debug("Applying app permissions for %s", packageName);
        }
        for (AppPermission appPermission : PermissionHelper.getAppPermissions(packageName)) {
            Log.debug("Attempting to apply grant state: %s, %s: %d", appPermission.getPackageName(), appPermission.getPermissionId(), appPermission.getGrantState());
            // setPermissionGrantState returns false when the grant cannot be applied; such entries
            // are skipped without a log and the loop goes on.
            if (devicePolicyManager.setPermissionGrantState(adminComponent, appPermission.getPackageName(), appPermission.getPermissionId(), appPermission.getGrantState())) {
                Log.debug("Grant state applied: %s, %s: %d", appPermission.getPackageName(), appPermission.getPermissionId(), appPermission.getGrantState());
            }
        }
    }

    public boolean isRestrictionsEnforced() {
        // Read from the app's Settings, not from the framework, and false when the key was never
        // written.
        return Settings.getBooleanOr(PreferenceKey.RESTRICTIONS_ENFORCED, false);
    }

    public void clearLockTaskPackages() {
        // An empty array removes every package from the lock-task list; setLockTaskPackages with
        // no arguments does the same.
        devicePolicyManager.setLockTaskPackages(adminComponent, new String[0]);
    }

    public void enableWorkProfile() {
        // Only a profile owner names and enables its profile; on any other device nothing happens.
        if (DeviceOwnerUtils.isProfileOwner()) {
            devicePolicyManager.setProfileName(adminComponent, MdmApplication.getContext().getString(R.string.work_profile_name));
            devicePolicyManager.setProfileEnabled(adminComponent);
        }
    }

    public PermissionPolicy getPermissionPolicy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Maps the framework's integer policy to the PermissionPolicy enum through
            // EnumUtils.fromValue; before Android M the API is absent, so NOT_SUPPORTED is
            // returned.
            return EnumUtils.fromValue(PermissionPolicy.class, devicePolicyManager.getPermissionPolicy(adminComponent));
        }
        return PermissionPolicy.NOT_SUPPORTED;
    }

    public boolean isCameraDisabled() {
        return devicePolicyManager.getCameraDisabled(adminComponent);
    }

    public boolean isDataRoamingDisabled() {
        // Unlike the debugging and unknown-sources getters, this asks UserManager whether the
        // restriction applies to the user at all, not only whether this admin set it, and gives
        // false unless the app is device owner on Android N or later.
        return DeviceOwnerUtils.isDeviceOwner() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && userManager.hasUserRestriction(UserManager.DISALLOW_DATA_ROAMING);
    }

    public boolean isDebuggingDisabled() {
        // Reads only the restrictions this admin has set, so the same restriction coming from
        // another source is not seen here.
        return devicePolicyManager.getUserRestrictions(adminComponent).getBoolean(UserManager.DISALLOW_DEBUGGING_FEATURES);
    }

    public boolean isUnknownSourcesDisabled() {
        return devicePolicyManager.getUserRestrictions(adminComponent).getBoolean(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isSecureCameraDisabled() {
        return isKeyguardFeatureDisabled(DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isKeyguardWidgetsDisabled() {
        return isKeyguardFeatureDisabled(DevicePolicyManager.KEYGUARD_DISABLE_WIDGETS_ALL);
    }

    /**
     * Get the maximum time to lock
     *
     * @return The maximum time, in seconds
     */
    public int getMaximumTimeToLock() {
        // The framework stores milliseconds; integer division truncates, so 90500 ms gives 90
        // seconds, and 0, meaning no limit, stays 0.
        return (int) (devicePolicyManager.getMaximumTimeToLock(adminComponent) / 1000L);
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public SystemUpdatePolicy getSystemUpdatePolicy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below Android O the API does not exist, so null is returned, the same value as when
            // no policy is set.
            return devicePolicyManager.getSystemUpdatePolicy();
        } else {
            return null;
        }
    }

    public void lockDevice() {
        Log.debug("Locking device");
        devicePolicyManager.lockNow();
    }

    /**
     * Set the policy for app permissions
     *
     * @param permissionPolicy the policy to apply
     */
    public void setPermissionPolicy(PermissionPolicy permissionPolicy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.debug("Setting app permissions policy to %s", permissionPolicy);
            // Sends the enum's integer value, so permissionPolicy must not be null on Android M
            // and later.
            devicePolicyManager.setPermissionPolicy(adminComponent, permissionPolicy.getValue());
        }
    }

    /**
     * Disable (or enable) the camera
     *
     * @param disable if true, the camera will be disabled
     */
    public void setCameraDisabled(boolean disable) {
        Log.debug("Camera disabled: %s", disable);
        devicePolicyManager.setCameraDisabled(adminComponent, disable);
    }

    /**
     * Disable (or enable) data roaming
     *
     * @param disable if true, data roaming will be disabled
     */
    public void setDataRoamingDisabled(boolean disable) {
        // Ignored unless the app is device owner on Android N or later, the same check
        // isDataRoamingDisabled uses when reading it back.
        if (DeviceOwnerUtils.isDeviceOwner() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (disable) {
                devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_DATA_ROAMING);
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_DATA_ROAMING);
            }
        }
    }

    /**
     * Disable debugging features
     *
     * @param disable if true, debugging features will be disabled
     */
    public void setDebuggingDisabled(boolean disable) {
        Log.debug("Debugging disabled: %s", disable);
        if (disable) {
            // The restriction is added or cleared through this admin, which is exactly what
            // isDebuggingDisabled reads back.
            devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_DEBUGGING_FEATURES);
        } else {
            devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_DEBUGGING_FEATURES);
        }
    }

    /**
     * Disable install from unknown sources
     *
     * @param disable if true, install from unknown sources will be disabled
     */
    public void setUnknownSourcesDisabled(boolean disable) {
        Log.debug("Install from unknown sources disabled: %s", disable);
        if (disable) {
            // Set through this admin, so isUnknownSourcesDisabled reports the state chosen here.
            devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        } else {
            devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        }
    }

    /**
     * Disable the secure camera and/or all widgets from displaying from the lock screen
     *
     * @param disableSecureCamera if true, secure camera will be disabled
     * @param disableWidgets      if true, all widgets will be disabled
     */
    public void setKeyguardDisabledFeatures(boolean disableSecureCamera, boolean disableWidgets) {
        int feature;
        String keyguardOption;
        // The mask replaces the previous one, so clearing one option here also re-enables it. When
        // both options are true, the two flags are combined and no other feature is disabled.
        if (disableSecureCamera) {
            if (disableWidgets) {
                feature = DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA | DevicePolicyManager.KEYGUARD_DISABLE_WIDGETS_ALL;
                keyguardOption = "KEYGUARD_DISABLE_SECURE_CAMERA | KEYGUARD_DISABLE_WIDGETS_ALL";
            } else {
                feature = DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA;
                keyguardOption = "KEYGUARD_DISABLE_SECURE_CAMERA";
            }
        } else if (disableWidgets) {
            feature = DevicePolicyManager.KEYGUARD_DISABLE_WIDGETS_ALL;
            keyguardOption = "KEYGUARD_DISABLE_WIDGETS_ALL";
        } else {
            feature = DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_NONE;
            keyguardOption = "KEYGUARD_DISABLE_FEATURES_NONE";
        }
        Log.debug("Keyguard disabled features: %s", keyguardOption);
        try {
            // A SecurityException, such as when the app is not an active admin, is logged and
            // swallowed so the caller carries on.
            devicePolicyManager.setKeyguardDisabledFeatures(adminComponent, feature);
        } catch (SecurityException securityException) {
            Log.debug("Security exception - " + securityException.getMessage());
        }
    }

    /**
     * Set the message to display on the lock screen
     *
     * @param message to display on the lock screen
     */
    public void setLockScreenMessage(String message) {
        Log.debug("setLockScreenMessage: \"%s\"", message);
        if (DeviceOwnerUtils.isDeviceOwner() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.debug("setting message");
            // The message is set only for a device owner on Android N or later; otherwise the call
            // is just logged.
            devicePolicyManager.setDeviceOwnerLockScreenInfo(adminComponent, message);
        }
    }

    /**
     * Set list of app's permitted for lock-task mode
     *
     * @param packages that app can run in lock-task mode
     */
    public void setLockTaskPackages(String... packages) {
        // Replaces the whole list rather than adding to it; only listed packages can enter
        // lock-task mode.
        devicePolicyManager.setLockTaskPackages(adminComponent, packages);
    }

    /**
     * Set the maximum time to lock
     *
     * @param lockTimeSeconds The maximum number of seconds a user can leave the device idle
     */
    public void setMaximumTimeToLock(int lockTimeSeconds) {
        // Multiplying by 1000L makes the product a long, so large second counts don't overflow
        // int; 300 seconds becomes 300000 ms.
        long lockTimeMs = lockTimeSeconds * 1000L;
        Log.debug("Maximum time to lock: %dms (%ds)", lockTimeMs, lockTimeSeconds);
        devicePolicyManager.setMaximumTimeToLock(adminComponent, lockTimeMs);
    }
}
