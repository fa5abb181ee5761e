/*
 * Turns on the work account authenticator and waits until the system reports it. When the app is
 * device or profile owner, enable() first writes an application restriction for the Play services
 * package. It then asks WorkAccountHelper to enable the authenticator and polls
 * isAuthenticatorEnabled() once a second until the work account type appears or two minutes of
 * uptime pass. The whole call blocks its thread.
 */
package com.google.android.apps.work.dpcsupport;

import static com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError.ENABLE_WORK_ACCOUNT_AUTHENTICATOR_TIMEOUT;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError;

import java.util.concurrent.TimeUnit;

/** Enables the work account authenticator. */
class AuthenticatorEnabler {
  private static final String TAG = "dpcsupport";
  /**
   * 2 minutes = 120,000 ms; with the 1,000 ms poll interval below that is at most about 120
   * checks.
   */
  static final int timeoutMillis =
      (int) TimeUnit.MILLISECONDS.convert(/* duration= */ 2, TimeUnit.MINUTES);
  static final int pollIntervalMillis =
      (int) TimeUnit.MILLISECONDS.convert(/* duration= */ 1, TimeUnit.SECONDS);
  private final Context context;
  private final ComponentName adminComponent;
  private final DeviceState deviceState;
  private final WorkAccountHelper accountHelper;

  AuthenticatorEnabler(
      Context context,
      ComponentName adminComponent,
      DeviceState deviceState,
      WorkAccountHelper accountHelper) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.deviceState = deviceState;
    this.accountHelper = accountHelper;
  }

  /** Returns null once the authenticator is enabled, or the timeout error. */
  EnvironmentError enable() {
    if (isAuthenticatorEnabled()) {
      Log.i(TAG, "Work account authenticator is already enabled.");
    }
    if (deviceState.isDeviceOrProfileOwner()) {
      DevicePolicyManager dpm =
          (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
      // Existing restrictions for the package are carried over and only the one key is added,
      // because the bundle passed back replaces the package's whole restriction set.
      Bundle restrictions = dpm.getApplicationRestrictions(adminComponent, "com.google.android.gms");
      // Work on a copy of the current restrictions.
      restrictions = new Bundle(restrictions);
      restrictions.putBoolean("enableWorkAccountAdmin", true);
      dpm.setApplicationRestrictions(adminComponent, "com.google.android.gms", restrictions);
    }
    Log.i(TAG, "Enabling work authenticator.");
    accountHelper.enableAuthenticator();
    Log.i(TAG, "Ensuring work authenticator is enabled.");
    // The deadline is taken after enableAuthenticator returns, so its own retries (up to about 30
    // s) come on top of the 2 minute wait.
    final long endTime = SystemClock.uptimeMillis() + timeoutMillis;
    while (SystemClock.uptimeMillis() < endTime) {
      if (isAuthenticatorEnabled()) {
        Log.i(TAG, "Work authenticator enabled.");
        return null;
      }
      SystemClock.sleep(pollIntervalMillis);
    }
    return ENABLE_WORK_ACCOUNT_AUTHENTICATOR_TIMEOUT;
  }

  /**
   * True when any registered authenticator has the type used for work accounts; an empty list
   * gives false.
   */
  boolean isAuthenticatorEnabled() {
    AccountManager accountManager = AccountManager.get(context);
    AuthenticatorDescription[] authenticatorDescriptions =
        accountManager.getAuthenticatorTypes();
    for (AuthenticatorDescription description : authenticatorDescriptions) {
      if ("com.google.work".equals(description.type)) {
        return true;
      }
    }
    return false;
  }
}
