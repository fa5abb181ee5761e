package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/** What this app may do on the device, from its device or profile ownership. */
class DeviceState {
  private final Context context;
  private final DevicePolicyManager devicePolicyManager;

  DeviceState(Context context) {
    this.context = context;
    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
  }

  private boolean isDeviceOwner() {
    return devicePolicyManager.isDeviceOwnerApp(context.getPackageName());
  }

  boolean isDeviceOrProfileOwner() {
    return isDeviceOwner() || devicePolicyManager.isProfileOwnerApp(context.getPackageName());
  }

  /** Hiding apps and setting their restrictions needs device or profile ownership. */
  boolean canManageApps() {
    return isDeviceOrProfileOwner();
  }

  /** The Play Store asks for a Play Services update on behalf of an owner. */
  boolean canUpdatePlayServices() {
    return isDeviceOrProfileOwner();
  }

  /** Installing the Play Store apk without the user, and removing accounts, needs the device owner. */
  boolean canUpdatePlayStore() {
    return isDeviceOwner();
  }
}
