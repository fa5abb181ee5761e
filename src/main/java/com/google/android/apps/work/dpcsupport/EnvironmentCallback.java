package com.google.android.apps.work.dpcsupport;

/**
 * Callback for setting up the working environment. If successful, the environment will be set up
 * and {@link #onReady()} will be invoked. If an error occurs during this operation it will be
 * reported in the call to {@link #onError(EnvironmentError)}.
 */
public abstract class EnvironmentCallback {
  /** The possible errors reported while setting up the environment. */
  public enum EnvironmentError {
    /**
     * Reported when the Play Store package is not installed while the download URL is chosen.
     */
    PLAY_STORE_NOT_FOUND,
    PLAY_STORE_OUTDATED,
    PLAY_STORE_DOWNLOAD_FAILED,
    /**
     * Reported when the apk download does not finish within 10 hours.
     */
    PLAY_STORE_DOWNLOAD_TIMEOUT,
    PLAY_STORE_INSTALL_FAILED,
    /**
     * Reported when no Play Store signature equals the release or debug signature.
     */
    PLAY_STORE_SIGNATURE_MISMATCH,
    PLAY_SERVICES_NOT_FOUND,
    PLAY_SERVICES_OUTDATED,
    PLAY_SERVICES_PACKAGE_UPDATE_FAILED,
    PLAY_SERVICES_SESSION_NOT_FOUND,
    PLAY_SERVICES_UPDATE_CONNECTION_FAILED,
    PLAY_SERVICES_UPDATE_REMOTE_FAILURE,
    PLAY_SERVICES_UPDATE_TIMEOUT,
    PLAY_SERVICES_UPDATE_FAILED_TO_START,
    FAILED_TO_CONNECT_TO_WORK_ACCOUNT_API,
    /**
     * Reported when the work authenticator does not appear within 2 minutes.
     */
    ENABLE_WORK_ACCOUNT_AUTHENTICATOR_TIMEOUT,
    FAILED_TO_REMOVE_ENROLLER_ACCOUNT,
    CHECKIN_TIMEOUT,
    CHECKIN_COMPLETE_BUT_NO_ANDROID_ID_FOUND,
    FAILED_PRECONDITION,
    EXCEPTION,
  }

  /**
   * Called if an error occurred.
   *
   * @param error The error that occurred.
   */
  public abstract void onError(EnvironmentError error);

  /**
   * Called to inform of the progress for the current step.
   *
   * @param progress The completed fraction. 1.0 indicates completion.
   */
  public void onProgress(float progress) {}

  /** Called when the environment is set up and the account can be added. */
  public abstract void onReady();
}
