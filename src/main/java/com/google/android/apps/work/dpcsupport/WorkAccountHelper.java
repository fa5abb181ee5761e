/*
 * Wraps the Play services work account client in blocking retry loops. Both public methods issue a
 * task, wait for it with Tasks.await through waitForTask, and retry up to five times with a
 * one-second pause. They block the calling thread for up to about 105 s and 30 s respectively.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.auth.account.WorkAccount;
import com.google.android.gms.auth.account.WorkAccountClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Adds work accounts and enables the work account authenticator. */
class WorkAccountHelper {
  private static final String TAG = "dpcsupport";
  private static final long retryDelayMillis = TimeUnit.SECONDS.toMillis(1);
  private final WorkAccountClient accountClient;
  private AccountManager accountManager;

  WorkAccountHelper(Context context) {
    accountClient = WorkAccount.getClient(context);
    this.accountManager = AccountManager.get(context);
  }

  /**
   * Failures and timeouts are only logged, with the interrupt flag restored. Callers learn the
   * outcome from task.isSuccessful(), which is false for a task still running at the timeout.
   */
  private void waitForTask(Task<?> task, int timeoutSeconds) {
    try {
      Tasks.await(task, timeoutSeconds, TimeUnit.SECONDS);
    } catch (ExecutionException | InterruptedException | TimeoutException e) {
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      Log.e(TAG, "Attempt failed with ", e);
    }
  }

  private Account findWorkAccount() {
    Account[] accounts = accountManager.getAccountsByType("com.google.work");
    // Only the first account of the work type is returned; a null or empty array gives null.
    return accounts == null || accounts.length == 0 ? null : accounts[0];
  }

  Account addWorkAccount(String accessToken) {
    if (findWorkAccount() != null) {
      throw new IllegalStateException("Trying to add another Managed Google Play Account");
    }
    // 5 × (20 s wait + 1 s pause) = 105 s at most. A failed task is followed by a lookup, so an
    // account that exists despite the failure is still returned.
    for (int attempt = 0; attempt < 5; attempt++) {
      Log.i(TAG, String.format("Adding work account, attempt %d", attempt));
      Task<Account> task = accountClient.addWorkAccount(accessToken);
      waitForTask(task, 20);
      if (task.isSuccessful()) {
        return task.getResult();
      } else {
        Account workAccount = findWorkAccount();
        if (workAccount == null) {
          SystemClock.sleep(retryDelayMillis);
        } else {
          Log.i(TAG, "Work account is found: " + workAccount);
          return workAccount;
        }
      }
    }
    return null;
  }

  void enableAuthenticator() {
    for (int attempt = 0; attempt < 5; attempt++) {
      Log.i(TAG, String.format("Enabling work authenticator, attempt %d", attempt));
      Task<Void> task = accountClient.setWorkAuthenticatorEnabled(true);
      waitForTask(task, 5);
      if (task.isSuccessful()) {
        return;
      }
      // No error is returned after the last attempt; callers such as AuthenticatorEnabler must
      // check the authenticator themselves.
      SystemClock.sleep(retryDelayMillis);
    }
  }
}
