/*
 * Unhides each listed package for this user through DevicePolicyManager, acting as the given admin
 * component.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/** Makes the given apps available to this user. */
class AppPolicyApplier {
  private final DevicePolicyManager devicePolicyManager;
  private final ComponentName adminComponent;

  AppPolicyApplier(Context context, ComponentName adminComponent) {
    this.devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    this.adminComponent = adminComponent;
  }

  void apply(List<String> packageNames) {
    for (String packageName : packageNames) {
      // Passing false to setApplicationHidden makes the package visible again, and an empty list
      // changes nothing.
      devicePolicyManager.setApplicationHidden(adminComponent, packageName, false);
    }
  }
}
