package com.google.android.apps.work.dpcsupport;

import static com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError.PLAY_STORE_INSTALL_FAILED;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageInstaller.Session;
import android.content.pm.PackageInstaller.SessionParams;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.util.Log;

import com.google.android.apps.work.dpcsupport.EnvironmentCallback.EnvironmentError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Updates the Play Store using the package installer. */
class PlayStoreInstaller extends BroadcastReceiver {
  private static final String TAG = "dpcsupport";
  /**
   * Broadcast sent when the session commit finishes. The receiver registered in start listens for
   * it.
   */
  private static final String UPDATE_COMPLETE_ACTION = "PLAY_STORE_UPDATE_COMPLETE";
  /**
   * A signature permission that the app declares and holds. The installer's result is sent as this
   * app, through its PendingIntent, so it passes; another app's broadcast of the action does not.
   */
  private static final String RECEIVER_PERMISSION_SUFFIX = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  private final DevicePolicyManager devicePolicyManager;
  private final PackageInstaller packageInstaller;
  private final UserManager userManager;
  private final Context context;
  private final Handler handler;
  private EnvironmentCallback callback;
  private final ComponentName adminComponent;
  /**
   * Records whether ENSURE_VERIFY_APPS was set before start. If it was, it is left in place when
   * the install finishes.
   */
  private boolean verifyAppsWasRestricted;

  PlayStoreInstaller(Context context, ComponentName adminComponent, Handler handler) {
    this.context = context;
    this.adminComponent = adminComponent;
    this.handler = handler;
    devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    packageInstaller = context.getPackageManager().getPackageInstaller();
    userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
  }

  private IntentSender createCallbackIntentSender(Context context, int sessionId) {
    // Named to this package, so no other app hears the result.
    Intent callbackIntent = new Intent(UPDATE_COMPLETE_ACTION).setPackage(context.getPackageName());
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context, sessionId, callbackIntent, /* flags= */ 0);
    return pendingIntent.getIntentSender();
  }

  void start(InputStream apkStream, EnvironmentCallback callback) {
    this.callback = callback;
    // Registered before the commit so the result broadcast is not missed.
    context.registerReceiver(this, new IntentFilter(UPDATE_COMPLETE_ACTION),
        context.getPackageName() + RECEIVER_PERMISSION_SUFFIX, null);
    // App verification is forced on for the install. Both finish paths restore it.
    restrictVerifyApps();
    try {
      installApk(apkStream);
    } catch (IOException e) {
      Log.e(TAG, "Failed to install play store apk", e);
      finishWithError(PLAY_STORE_INSTALL_FAILED);
    }
  }

  /**
   * Like finishSuccessfully, it unregisters the receiver and restores the restriction before
   * calling back.
   */
  private void finishWithError(EnvironmentError error) {
    context.unregisterReceiver(this);
    restoreVerifyApps();
    callback.onError(error);
  }

  private void restrictVerifyApps() {
    Bundle restrictions = userManager.getUserRestrictions();
    verifyAppsWasRestricted = restrictions.getBoolean(UserManager.ENSURE_VERIFY_APPS);
    if (!verifyAppsWasRestricted) {
      devicePolicyManager.addUserRestriction(adminComponent, UserManager.ENSURE_VERIFY_APPS);
    }
  }

  /**
   * Takes ownership of apkStream and closes it after copying, in 64 KiB chunks. A length of -1
   * means the size is not known in advance. The streams and the session are closed either way,
   * and a session that fails before its commit is abandoned.
   */
  private void installApk(InputStream apkStream) throws IOException {
    SessionParams sessionParams = new SessionParams(SessionParams.MODE_FULL_INSTALL);
    sessionParams.setAppPackageName("com.android.vending");
    int sessionId = packageInstaller.createSession(sessionParams);
    Session session = packageInstaller.openSession(sessionId);
    try {
      try (InputStream apk = apkStream;
           OutputStream packageStream = session.openWrite("dpcsupport", 0, -1)) {
        byte[] buffer = new byte[1024 * 64];
        int nRead;
        while ((nRead = apk.read(buffer)) != -1) {
          packageStream.write(buffer, 0, nRead);
        }
        // fsync runs before the streams close so the written data is persisted before commit.
        session.fsync(packageStream);
      }
      // The result arrives later as UPDATE_COMPLETE_ACTION.
      session.commit(createCallbackIntentSender(context, sessionId));
    } catch (IOException e) {
      session.abandon();
      throw e;
    } finally {
      session.close();
    }
  }

  private void restoreVerifyApps() {
    // Clears only a restriction that this class added itself.
    if (!verifyAppsWasRestricted) {
      devicePolicyManager.clearUserRestriction(adminComponent, UserManager.ENSURE_VERIFY_APPS);
    }
  }

  private void finishSuccessfully() {
    Log.i(TAG, "Successfully updated Play Store.");
    context.unregisterReceiver(this);
    restoreVerifyApps();
    callback.onReady();
  }

  /** The installer puts the session's outcome in EXTRA_STATUS; only STATUS_SUCCESS is success. */
  @Override
  public void onReceive(Context context, Intent intent) {
    final int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            if (status == PackageInstaller.STATUS_SUCCESS) {
              finishSuccessfully();
            } else {
              Log.e(TAG, "Play Store install failed with status " + status);
              finishWithError(PLAY_STORE_INSTALL_FAILED);
            }
          }
        });
  }
}
