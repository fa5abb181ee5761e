/*
 * Adds a work account from a token once the environment is ready, reporting through the stored
 * WorkAccountCallback. addAccount rejects an empty token, then checks Play Store and Play services
 * presence and versions and then the authenticator, in that order. The first failing check is
 * logged and reported as FAILED_PRECONDITION, and only when all pass does WorkAccountHelper add
 * the account.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.WorkAccountCallback.AddAccountError;

/** Adds a work account using the work Authenticator. */
class WorkAccountAdder {
  private static final String TAG = "dpcsupport";
  private final Context context;
  private final ComponentName adminComponent;
  private final DeviceState deviceState;
  private final WorkAccountHelper accountHelper;
  private WorkAccountCallback callback;

  WorkAccountAdder(Context context, ComponentName adminComponent) {
    this(context, adminComponent, new WorkAccountHelper(context));
  }

  WorkAccountAdder(Context context, ComponentName adminComponent, WorkAccountHelper accountHelper) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.accountHelper = accountHelper;
    this.deviceState = new DeviceState(context);
  }

  private void reportError(AddAccountError error) {
    callback.onError(error);
  }

  private void reportAccount(Account account) {
    // The access token argument is always an empty string here.
    callback.onAccountAdded(account, "");
  }

  /**
   * Each path ends in one callback, except that an IllegalStateException from addWorkAccount,
   * thrown when a work account already exists, reaches the caller with no callback.
   */
  void addAccount(String token, WorkAccountCallback callback) {
    this.callback = callback;
    if (TextUtils.isEmpty(token)) {
      Log.e(TAG, "Token may not be empty");
      reportError(AddAccountError.EMPTY_TOKEN);
      return;
    }
    PlayVersionChecker versionChecker = new PlayVersionChecker(context);
    String errorMessage;
    if (!versionChecker.isPlayStoreInstalled()) {
      errorMessage = "Play Store not installed.";
    } else if (!versionChecker.isPlayServicesInstalled()) {
      errorMessage = "Play Services not installed.";
    } else if (!versionChecker.isPlayStoreVersionRequired()) {
      errorMessage =
          "Play Store not up to date. Call ensureWorkingEnvironment before adding an account.";
    } else if (!versionChecker.isPlayServicesVersionRequired()) {
      errorMessage =
          "Play Services not up to date. Call ensureWorkingEnvironment before adding an account.";
    } else {
      // Only checks the authenticator; enable() is not called here.
      if (!new AuthenticatorEnabler(context, adminComponent, deviceState, accountHelper)
          .isAuthenticatorEnabled()) {
        errorMessage =
            "Work account authenticator has not been enabled. "
                + "Call ensureWorkingEnvironment before adding an account.";
      } else {
        Account account = accountHelper.addWorkAccount(token);
        if (account != null) {
          Log.i(TAG, "Work account added.");
          reportAccount(account);
        } else {
          // Null means the helper's five attempts failed and no work account appeared.
          reportError(AddAccountError.EXCEPTION_ADDING_ACCOUNT);
        }
        return;
      }
    }
    Log.e(TAG, errorMessage);
    reportError(AddAccountError.FAILED_PRECONDITION);
  }
}
