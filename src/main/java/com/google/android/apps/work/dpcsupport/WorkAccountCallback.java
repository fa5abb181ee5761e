package com.google.android.apps.work.dpcsupport;

import android.accounts.Account;

/**
 * Callback for adding a work account. If successful, an account will be added and returned through
 * {@link #onAccountAdded(Account, String)}. If an error occurs during this operation it will be
 * reported in the call to {@link #onError(AddAccountError)}.
 */
public abstract class WorkAccountCallback {
  /**
   * The possible errors reported when adding an account.
   */
  public enum AddAccountError {
    /**
     * Reported when the token is null or empty.
     */
    EMPTY_TOKEN,
    /**
     * Reported when no work account exists after every attempt to add one.
     */
    EXCEPTION_ADDING_ACCOUNT,
    /**
     * Reported when Play Store or Play Services is missing or outdated, or the work authenticator
     * is not enabled.
     */
    FAILED_PRECONDITION,
  }

  /**
   * Called if an account is successfully added.
   *
   * @param account The new work account.
   * @param accessToken The access token.
   */
  public abstract void onAccountAdded(Account account, String accessToken);

  /**
   * Called if an error occurred.
   *
   * @param error The error that occurred.
   */
  public abstract void onError(AddAccountError error);
}
