/*
 * Handles incoming messages that ask to set application restrictions for a package on behalf of a
 * stored device-admin component. The static enable() saves that admin to private shared
 * preferences, and that saved value is the only state shared between the static path and handler
 * instances. Each handleMessage() reads the admin back and drops the message if none is saved. It
 * also drops the message unless the sending uid belongs to the Play Store, checked by package name
 * and signature. Otherwise it passes the message's packageName and applicationRestrictions extras
 * to DevicePolicyManager.setApplicationRestrictions. Restrictions are applied only after enable()
 * has run at least once.
 */
package com.google.android.apps.work.dpcsupport;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ManagedConfigProxyHandler extends Handler {
  private final Context context;

  ManagedConfigProxyHandler(Context context) {
    this.context = context;
  }

  /**
   * The preferences file name and key must stay identical to those in getProxyAdmin, or the saved
   * admin is never found and the proxy stays disabled.
   */
  private static void saveProxyAdmin(Context context,
      String adminComponentString) {
    SharedPreferences sharedPrefs = context.getSharedPreferences(
        "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyHandler",
        Context.MODE_PRIVATE);

    sharedPrefs.edit().putString(
          "managed_configurations_admin_component",
          adminComponentString).commit();
  }

  private ComponentName getProxyAdmin() {
    SharedPreferences sharedPrefs = context.getSharedPreferences(
        "com.google.android.apps.work.dpcsupport.ManagedConfigurationsProxyHandler",
        Context.MODE_PRIVATE);
    String adminComponentString = sharedPrefs.getString(
        "managed_configurations_admin_component", null);
    // A missing value and a string that unflattenFromString cannot parse (it returns null) both
    // yield null, which handleMessage treats as a disabled proxy; a value written by enable
    // round-trips, e.g. package com.example.dpc with class com.example.dpc.Admin is stored as
    // "com.example.dpc/.Admin".
    return adminComponentString == null ? null : ComponentName
        .unflattenFromString(adminComponentString);
  }

  private void applyRestrictions(ComponentName adminComponent,
      String packageName, Bundle applicationRestrictions) {
    if (packageName == null) {
      throw new IllegalArgumentException("packageName cannot be null.");
    }

    if (applicationRestrictions == null) {
      throw new IllegalArgumentException(
          "applicationRestrictions bundle cannot be null.");
    }

    DevicePolicyManager devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(
            Context.DEVICE_POLICY_SERVICE);
    devicePolicyManager.setApplicationRestrictions(adminComponent,
        packageName, applicationRestrictions);
    Log.i("dpcsupport", "Application restrictions set for package " + packageName);
  }

  private boolean isCallerPlayStore(int callerUid) {
    PackageManager packageManager = context.getPackageManager();

    // Checking by package name to verify the package name belongs to the caller
    // uid.
    boolean isPackageNameMatch = false;
    // getPackagesForUid returns null for an unknown uid; the loop is then skipped, the name check
    // fails, and the caller is rejected.
    String[] packageNames = packageManager.getPackagesForUid(callerUid);
    if (packageNames != null) {
      for (String packageName : packageNames) {
        if (packageName.equals("com.android.vending")) {
          isPackageNameMatch = true;
        }
      }
    }

    if (!isPackageNameMatch) {
      Log.w("dpcsupport", "Proxy caller " + Arrays.toString(packageNames) + " is not Play Store.");
      return false;
    }

    // Checking by package signatures to verify the package belongs to Play
    // Store.
    boolean isSignatureMatch = false;
    Signature[] signatures;
    try {
      // The signatures come from the installed com.android.vending package rather than from the
      // uid; the name check above is what ties the caller's uid to that package.
      PackageInfo packageInfo = packageManager.getPackageInfo(
          "com.android.vending", PackageManager.GET_SIGNATURES);
      signatures = packageInfo.signatures;
    } catch (PackageManager.NameNotFoundException e) {
      // Unlike the other rejections, a missing Play Store package here throws out of handleMessage
      // instead of returning false.
      throw new IllegalStateException("Play Store signature not found.");
    }

    for (Signature signature : signatures) {
      // Either constant is accepted; one matching signature is enough, and the loop stops at the
      // first match.
      if (signature.equals(PlayStoreSignatures.debugSignature)
          || signature.equals(PlayStoreSignatures.releaseSignature)) {
        isSignatureMatch = true;
        break;
      }
    }
    if (!isSignatureMatch) {
      Log.w("dpcsupport", "Play Store signature doesn't match.");
      return false;
    }

    return true;
  }

  @Override
  public void handleMessage(Message msg) {
    // The cheap preference lookup runs first, so messages are ignored without any package queries
    // while the proxy is disabled.
    ComponentName adminComponent = getProxyAdmin();
    if (adminComponent == null) {
      Log.w("dpcsupport", "Application restrictions proxy is disabled.");
      return;
    }

    if (!isCallerPlayStore(msg.sendingUid)) {
      return;
    }

    // A message without a packageName string or an applicationRestrictions bundle makes
    // applyRestrictions throw IllegalArgumentException.
    applyRestrictions(adminComponent, msg.getData().getString("packageName"),
        msg.getData().getBundle("applicationRestrictions"));
  }


  static void enable(Context context, ComponentName adminComponent) {
    saveProxyAdmin(context, adminComponent.flattenToString());
    Log.i("dpcsupport", "Enabled application restrictions proxy.");
  }
}
