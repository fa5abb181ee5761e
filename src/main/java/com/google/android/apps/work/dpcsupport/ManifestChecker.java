/*
 * Checks this app's own manifest for the services and permissions it needs, fixing what it can
 * along the way. Both checks read the app's PackageInfo with the matching flag. checkService
 * enables a declared, exported service that is marked disabled. checkRequiredPermissions grants
 * each listed dangerous permission through DevicePolicyManager when running on API 23 or later as
 * device or profile owner and the permission is not already granted.
 */
package com.google.android.apps.work.dpcsupport;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/** Provides utilities to check manifest values. */
class ManifestChecker {
  private static final String TAG = "dpcsupport";
  private final ComponentName adminComponent;
  private final Context context;
  private final DeviceState deviceState;

  ManifestChecker(Context context, ComponentName adminComponent, DeviceState deviceState) {
    this.adminComponent = adminComponent;
    this.context = context;
    this.deviceState = deviceState;
  }

  /**
   * Returns null if the package manager cannot find this app; both public checks treat that as a
   * failed check.
   */
  private PackageInfo getOwnPackageInfo(int flags) {
    PackageInfo packageInfo;
    try {
      packageInfo =
          context
              .getPackageManager()
              .getPackageInfo(context.getPackageName(), flags);
    } catch (NameNotFoundException e) {
      Log.e(TAG, "Could not find own package.", e);
      return null;
    }
    return packageInfo;
  }

  /**
   * Returns true if the given service is declared in the manifest and exported. Enables the
   * service if it is disabled.
   */
  boolean checkService(String serviceClassName) {
    // The first service whose class name equals serviceClassName decides the result. No match, no
    // services or no package info gives false, and an unexported match returns false without being
    // enabled.
    PackageInfo packageInfo = getOwnPackageInfo(PackageManager.GET_SERVICES);
    if (packageInfo != null && packageInfo.services != null) {
      for (ServiceInfo serviceInfo : packageInfo.services) {
        if (serviceInfo.name.equals(serviceClassName)) {
          if (!serviceInfo.exported) {
            Log.e(TAG, String.format("Service %s not exported.", serviceInfo.name));
            return false;
          }
          enableService(serviceInfo);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * DONT_KILL_APP keeps the running app alive while the component state changes; services already
   * marked enabled are left as they are.
   */
  private void enableService(ServiceInfo serviceInfo) {
    if (serviceInfo.enabled) {
      return;
    }
    Log.i(TAG, String.format("Enabling service %s.", serviceInfo.name));
    PackageManager packageManager = context.getPackageManager();
    packageManager.setComponentEnabledSetting(
        new ComponentName(context, serviceInfo.name),
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        PackageManager.DONT_KILL_APP);
  }

  /**
   * Returns true if all of the given permissions are included in the manifest. Grants the runtime
   * permissions among them to this app where possible.
   */
  boolean checkRequiredPermissions(String[] permissions) {
    // Permissions are granted one by one as they pass, so a missing permission partway through
    // returns false with the earlier ones already granted; an empty array returns true.
    PackageInfo packageInfo = getOwnPackageInfo(PackageManager.GET_PERMISSIONS);
    if (packageInfo == null) {
      return false;
    }
    List<String> permissionsList = Arrays.asList(packageInfo.requestedPermissions);
    for (String permission : permissions) {
      if (!permissionsList.contains(permission)) {
        Log.e(TAG, "Missing required permission from manifest: " + permission);
        return false;
      }
      grantPermission(permission);
    }
    return true;
  }

  /**
   * Each guard returns quietly, so a permission that is not granted here is not reported as a
   * failure.
   */
  private void grantPermission(String permission) {
    // Check the API
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    // Check if we are profile/device owner.
    if (!deviceState.isDeviceOrProfileOwner()) {
      return;
    }
    // Only grant runtime permissions.
    if (!isRuntimePermission(permission)) {
      return;
    }
    // If the permission is already grant state, then don't need to call the setPermissionGrantState.
    if (isPermissionGranted(adminComponent, context.getPackageName(), permission)) {
      return;
    }
    DevicePolicyManager dpm =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    dpm.setPermissionGrantState(
        adminComponent,
        context.getPackageName(),
        permission,
        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
  }

  private boolean isRuntimePermission(String permissionName) {
    PermissionInfo permissionInfo;
    try {
      permissionInfo = context.getPackageManager().getPermissionInfo(permissionName, 0);
    } catch (NameNotFoundException e) {
      Log.e(TAG, "Failed to look up permission.", e);
      return false;
    }
    if (permissionInfo == null) {
      return false;
    }
    // The mask drops flag bits, so a level of dangerous with extra flags still counts as a runtime
    // permission.
    int basePermissionType = permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
    return basePermissionType == PermissionInfo.PROTECTION_DANGEROUS;
  }

  /**
   * Only reached after grantPermission has checked for API 23, where getPermissionGrantState
   * exists.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private boolean isPermissionGranted(ComponentName admin, String packageName, String permission) {
    DevicePolicyManager dpm =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    int state = dpm.getPermissionGrantState(admin, packageName, permission);
    return state == DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED;
  }
}
