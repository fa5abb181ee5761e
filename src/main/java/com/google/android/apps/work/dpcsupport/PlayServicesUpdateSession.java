/*
 * Asks the Play Store's package update service to update com.google.android.gms and reports the
 * outcome of the resulting package installer session to one EnvironmentCallback. start() registers
 * a session callback, then collects any installer sessions already open for that package. If it
 * finds any, it simply waits on them. Otherwise it binds the update service, calls updatePackage
 * on the handler thread, unbinds, and starts a session timeout. The pendingSessionIds list
 * connects these steps: the timeout fails only while the list is empty, and progress and finish
 * events count only for ids in it. The finished flag makes finishSuccess and finishWithError
 * report at most once, each unregistering the session callback first.
 */
package com.google.android.apps.work.dpcsupport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import b.a.a.c.a.PackageUpdateService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * {@link PlayServicesUpdateSession} asks the Play Store's package update
 * service to update Play Services and watches the package installer
 * sessions for the result.
 */
class PlayServicesUpdateSession {

  /**
   * Counted from the moment the updatePackage call returns (or fails), not from start().
   */
  static final long SESSION_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);
  private static final long CONNECT_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);

  private final Context context;
  private final Handler handler;
  private final PackageInstaller packageInstaller;
  /**
   * Ids of installer sessions whose app package is com.google.android.gms, filled both by the
   * catch-up scan in start and by onCreated.
   */
  private final List<Integer> pendingSessionIds = new ArrayList<Integer>();
  private final PackageInstaller.SessionCallback sessionCallback = new UpdateSessionCallback();

  private EnvironmentCallback callback;
  /**
   * Set only in onServiceBound; the connect timeout reads it to tell whether the service answered
   * within CONNECT_TIMEOUT_MS.
   */
  private boolean connected = false;
  /**
   * Guards both finish methods so that timeouts or session events that fire late are ignored.
   */
  private boolean finished = false;

  PlayServicesUpdateSession(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
    this.packageInstaller = context.getPackageManager().getPackageInstaller();
  }

  private void scheduleConnectTimeout() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // When bindService already failed, finishWithError has run; this second call is then
        // ignored because finished is set.
        if (!connected) {
          Log.e("dpcsupport", "Timed out while connecting to service.");
          finishWithError(EnvironmentCallback.EnvironmentError.PLAY_SERVICES_UPDATE_CONNECTION_FAILED);
        }
      }
    }, CONNECT_TIMEOUT_MS);
  }

  private void scheduleSessionTimeout() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Fails only if no com.google.android.gms session has appeared within 30 s; once a session
        // is pending, this session ends only through onFinished.
        if (pendingSessionIds.isEmpty()) {
          finishWithError(EnvironmentCallback.EnvironmentError.PLAY_SERVICES_SESSION_NOT_FOUND);
        }
      }
    }, SESSION_TIMEOUT_MS);
  }

  private void onServiceBound(ServiceConnection connection, IBinder binder) {
    final PackageUpdateService updateService = PackageUpdateService.Stub.asInterface(binder);
    connected = true;
    try {
      final Bundle extras = new Bundle();
      extras.putBoolean("unauthenticated", true);
      final Bundle result = updateService.updatePackage("com.google.android.gms", extras);
      // A result bundle lacking the "success" key counts as a failed start.
      final boolean success = result.getBoolean("success", false);
      if (!success) {
        Log.e("dpcsupport", "Play services update failed to start.");
        finishWithError(EnvironmentCallback.EnvironmentError.PLAY_SERVICES_UPDATE_FAILED_TO_START);
      }
    } catch (Exception e) {
      // Any exception lands here, including a null result bundle making getBoolean throw, and all
      // map to PLAY_SERVICES_UPDATE_REMOTE_FAILURE.
      Log.e("dpcsupport", "Failure in package update service.", e);
      finishWithError(EnvironmentCallback.EnvironmentError.PLAY_SERVICES_UPDATE_REMOTE_FAILURE);
    } finally {
      // Released whether the call succeeded or threw.
      context.unbindService(connection);
    }

    // Scheduled even after an error above; the timeout's finishWithError is then a no-op because
    // finished is already set.
    scheduleSessionTimeout();
  }

  private void finishWithError(EnvironmentCallback.EnvironmentError error) {
    if (finished) {
      // We already finished. Ignore signal.
      return;
    }
    finished = true;
    // Unregistering before calling back stops further installer events from reaching this object
    // once the result is decided.
    packageInstaller.unregisterSessionCallback(sessionCallback);
    callback.onError(error);
  }

  private void finishSuccess() {
    if (finished) {
      // We already finished. Ignore signal.
      return;
    }
    Log.i("dpcsupport", "Play services successfully updated.");
    finished = true;
    packageInstaller.unregisterSessionCallback(sessionCallback);
    callback.onReady();
  }

  void start(EnvironmentCallback callback) {
    this.callback = callback;

    // Registering before the catch-up scan means a session created between the two steps is still
    // caught through onCreated.
    packageInstaller.registerSessionCallback(
        sessionCallback,
        new Handler(Looper.getMainLooper()));

    // Do a catch-up to see if the update is already in progress.
    for (PackageInstaller.SessionInfo info : packageInstaller.getAllSessions()) {
      // The literal comes first in equals, so a session with a null app package name is skipped
      // instead of throwing.
      if ("com.google.android.gms".equals(info.getAppPackageName())) {
        pendingSessionIds.add(info.getSessionId());
      }
    }

    // No bind and no timeout is scheduled on this path; the result comes only from onFinished for
    // a collected session.
    if (!pendingSessionIds.isEmpty()) {
      // We found a pending session. Don't start a new one.
      return;
    }

    Intent intent = new Intent("com.google.android.finsky.BIND_PACKAGE_UPDATE_SERVICE");
    intent.setPackage("com.android.vending");
    // On bind failure the connect timeout below is still posted; it does nothing later because
    // finished is already set.
    if (!context.bindService(intent, new UpdateServiceConnection(), Context.BIND_AUTO_CREATE)) {
      Log.e("dpcsupport", "Unable to connect to service");
      finishWithError(EnvironmentCallback.EnvironmentError.PLAY_SERVICES_UPDATE_CONNECTION_FAILED);
    }
    scheduleConnectTimeout();
  }

  private class UpdateSessionCallback extends PackageInstaller.SessionCallback {
    @Override
    public void onActiveChanged(int sessionId, boolean active) {}

    @Override
    public void onBadgingChanged(int sessionId) {}

    @Override
    public void onCreated(int sessionId) {
      PackageInstaller.SessionInfo info = packageInstaller.getSessionInfo(sessionId);
      // The session may already be gone by the time its info is queried, so a null info is
      // skipped.
      if (info == null) {
        return;
      }
      if ("com.google.android.gms".equals(info.getAppPackageName())) {
        pendingSessionIds.add(sessionId);
      }
    }

    @Override
    public void onFinished(final int sessionId, final boolean success) {
      // Posting to handler runs the finish logic on the same thread as the timeouts and
      // onServiceBound.
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Only accept session success if it was determined to be a session
          // for package updates.
          if (pendingSessionIds.contains(sessionId)) {
            // Integer.valueOf selects List.remove(Object); passing the int would call remove(int)
            // and remove by index.
            pendingSessionIds.remove(Integer.valueOf(sessionId));
            if (success) {
              finishSuccess();
            } else {
              finishWithError(
                  EnvironmentCallback.EnvironmentError.PLAY_SERVICES_PACKAGE_UPDATE_FAILED);
            }
          }
        }
      });
    }

    @Override
    public void onProgressChanged(int sessionId, float progress) {
      // The installer progress is forwarded unscaled; callers map it into their own range.
      if (pendingSessionIds.contains(sessionId)) {
        Log.i("dpcsupport", "Play services update progress: " + progress);
        callback.onProgress(progress);
      }
    }
  }

  private class UpdateServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(final ComponentName cn, final IBinder binder) {
      // Handle the bound service on the handler's thread.
      final UpdateServiceConnection connection = this;
      handler.post(new Runnable() {
        @Override
        public void run() {
          onServiceBound(connection, binder);
        }
      });
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
      Log.e("dpcsupport", "Service has been disconnected");
    }

  }
}
