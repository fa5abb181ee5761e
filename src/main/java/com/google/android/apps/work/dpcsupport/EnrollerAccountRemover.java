package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Removes the Google accounts that were added while the device was set up, before the work
 * account takes their place. Blocks, so it runs off the main thread.
 */
class EnrollerAccountRemover {
  private final AccountManager accountManager;

  EnrollerAccountRemover(Context context) {
    this.accountManager = AccountManager.get(context);
  }

  /** Returns false as soon as one account could not be removed. */
  boolean removeAccounts() {
    for (Account account : accountManager.getAccountsByType("com.google")) {
      try {
        Bundle result =
            accountManager.removeAccount(account, null, null, null).getResult(30, TimeUnit.SECONDS);
        if (!result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
          Log.e("dpcsupport", "Enroller account was not removed.");
          return false;
        }
      } catch (Exception e) {
        Log.e("dpcsupport", "Failed to remove enroller account.", e);
        return false;
      }
    }
    return true;
  }
}
